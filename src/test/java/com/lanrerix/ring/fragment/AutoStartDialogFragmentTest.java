/*
 * Shows the auto-start hint by launching MainActivity with one saved ring and a chosen device
 * brand, then clicks the hint's buttons. For the brand the code recognises, the settings button is
 * visible and opens that brand's auto-start manager. For any other brand the button is hidden, and
 * its click opens the app's details page instead. Ignore dismisses the dialog.
 */
package com.lanrerix.ring.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.lanrerix.ring.R;
import com.lanrerix.ring.RingTestBase;
import com.lanrerix.ring.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * J12: the auto-start hint that the ring list shows the first time rings exist.
 */
public class AutoStartDialogFragmentTest extends RingTestBase {
    private MainActivity activity;

    /**
     * The brand must be set before the activity starts, and a ring must already be saved, because
     * the list fragment shows the hint, under the tag "renwoling", only when rings exist.
     */
    private Dialog showHint(String brand) {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        saveRing("海浪", "25000", true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("renwoling")).getDialog();
    }

    @Test
    public void ignoreClosesAndSettingsOpenTheBrandsAutoStartPage() {
        Dialog dialog = showHint("Xiaomi");
        View settings = dialog.findViewById(R.id.btnOpenSettings);
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.miui.securitycenter", opened.getComponent().getPackageName());
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity",
                opened.getComponent().getClassName());

        dialog.findViewById(R.id.btnIgnore).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void otherBrandsGetNoSettingsButtonAndTheirPageIsTheAppDetails() {
        Dialog dialog = showHint("Pixel");
        View settings = dialog.findViewById(R.id.btnOpenSettings);
        assertEquals(View.GONE, settings.getVisibility());
        // performClick on a GONE view still runs its listener, which is how the hidden button's
        // target is read here.
        settings.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), opened.getData());
    }
}
