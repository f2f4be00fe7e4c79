/*
 * Stores a mode through the repository, launches MainActivity and checks that the radios show that
 * mode. It then clicks each radio and reads the stored mode back.
 */
package com.lanrerix.ring.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.lanrerix.ring.R;
import com.lanrerix.ring.RingTestBase;
import com.lanrerix.ring.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J6: the ring mode radios on the main screen.
 */
public class RingModeFragmentTest extends RingTestBase {

    @Test
    public void radiosShowTheStoredModeAndStoreTheClickedOne() {
        repository.updateRingStyle(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The radio ids do not follow the modes: ring_mode is keep (1), vibrate_mode is in order
        // (3) and silent_mode is random (0), as the stored values below show.
        RadioButton keep = (RadioButton) activity.findViewById(R.id.ring_mode);
        RadioButton inOrder = (RadioButton) activity.findViewById(R.id.vibrate_mode);
        RadioButton random = (RadioButton) activity.findViewById(R.id.silent_mode);
        assertEquals(app.getString(R.string.mode_keep), keep.getText().toString());
        assertTrue(keep.isChecked());
        assertFalse(inOrder.isChecked());

        random.performClick();
        assertEquals(0, repository.getRingStyle());
        // Each click must uncheck the radio picked before it, since only one mode is stored.
        assertFalse(keep.isChecked());
        inOrder.performClick();
        assertEquals(3, repository.getRingStyle());
        assertFalse(random.isChecked());
        keep.performClick();
        assertEquals(1, repository.getRingStyle());
        assertFalse(inOrder.isChecked());
    }
}
