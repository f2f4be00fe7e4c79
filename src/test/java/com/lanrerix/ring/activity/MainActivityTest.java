/*
 * Starts MainActivity and checks what a first launch shows: the title button, both fragments, the
 * checked vibrate_mode radio and an empty ring list with its empty view. It also checks that the
 * install time preference is written on the first launch and kept by the next one.
 */
package com.lanrerix.ring.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lanrerix.ring.R;
import com.lanrerix.ring.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J1: the launcher starts MyApplication and MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTitleModeAndEmptyListAndRecordsInstallTimeOnce() {
        // setup() takes the activity through create, start, resume and visible, so the fragments
        // and the list adapter exist before the asserts.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_right_btn1).getVisibility());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.ring_mode_fragment));
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.ring_list_fragment));
        // the database seeds mode 3
        assertTrue(((RadioButton) activity.findViewById(R.id.vibrate_mode)).isChecked());
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());

        // The default "0" means nothing was stored. The second launch below must leave the stored
        // value unchanged, because the trial check in the ring change reads it.
        String installTime = PreferenceUtil.getPreference(activity, "installTime", "0").toString();
        assertNotEquals("0", installTime);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(installTime, PreferenceUtil.getPreference(activity, "installTime", "0").toString());
    }
}
