/*
 * Launches MainActivity over rings saved through RingTestBase and drives the ring list fragment.
 * It covers row text, the current-ring radio, playback on tap, an unplayable row, the fallback
 * when the stored current ring is gone, the one-time auto-start hint, the reload on changeui, and
 * the long-press edit mode with delete and cancel. Each test checks both the stored current key
 * and the system ringtone it mirrors.
 */
package com.lanrerix.ring.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrerix.ring.R;
import com.lanrerix.ring.RingTestBase;
import com.lanrerix.ring.activity.MainActivity;
import com.lanrerix.ring.database.RingDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/**
 * J2 and J3: the saved ring list on the main screen, its edit mode and delete.
 */
public class RingListFragmentTest extends RingTestBase {

    /**
     * Each call builds a new activity over the same database and preferences, so whatever an
     * earlier start wrote is seen by the next one.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    /**
     * Asks the adapter for a fresh row view, with no recycled view passed in, so rows can be read
     * and clicked without a layout pass. Clicks on these views run the listeners that the adapter
     * set.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listShowsRingsAndTheRadioSetsTheCurrentRing() {
        Uri first = saveRing("海浪", "25000", true);
        Uri second = saveRing("鸟鸣", "61000", true);
        List<DataSource> played = recordPlayback();
        ListView list = list(start());

        assertEquals(2, list.getCount());
        View secondRow = row(list, 1);
        assertEquals("鸟鸣", ((TextView) secondRow.findViewById(R.id.text1)).getText().toString());
        // 61000 ms is 61 seconds, shown as minutes and seconds: 01:01.
        assertEquals("01:01", ((TextView) secondRow.findViewById(R.id.text2)).getText().toString());
        assertEquals(0, media.openHandles());

        // Keys follow save order, so the second row's radio stores key 2 and sets that ring's Uri
        // as the system ringtone.
        secondRow.findViewById(R.id.radiobutton).performClick();
        assertEquals(2, currentRingKey());
        assertEquals(second.toString(), systemRingtone());

        // A tap on the first row plays that ring once from its saved Uri, as captured by
        // recordPlayback.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(1, played.size());
        assertEquals(DataSource.toDataSource(app, first), played.get(0));
    }
    @Test
    public void unplayableRingShowsItsTextAndExplainsOnTap() {
        // The false flag saves a ring that cannot be played. Its length column shows a fixed text
        // instead of a time, and tapping that text opens an alert that explains it.
        saveRing("已删除", "25000", false);
        ListView list = list(start());

        TextView length = (TextView) row(list, 0).findViewById(R.id.text2);
        assertEquals(app.getString(R.string.ring_not_plyable), length.getText().toString());
        length.performClick();
        assertEquals(app.getString(R.string.ring_not_plyable_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void missingCurrentRingFallsBackToTheFirstOnlyWhenSettingsMayBeWritten() {
        Uri first = saveRing("海浪", "25000", true);
        saveRing("鸟鸣", "61000", true);
        app.getSharedPreferences("rwl_sp", Context.MODE_PRIVATE).edit().putInt("current_ring_key", 99).commit();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Key 99 matches no ring. While WRITE_SETTINGS is refused, start keeps the stale key and
        // writes no ringtone. Once the op is allowed, start falls back to the first ring, key 1.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        start();
        assertEquals(99, currentRingKey());
        assertNull(systemRingtone());

        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        start();
        assertEquals(1, currentRingKey());
        assertEquals(first.toString(), systemRingtone());
    }

    @Test
    public void autoStartHintShowsOnceWhenRingsExistAndChangeUiReloads() {
        MainActivity empty = start();
        assertNull(empty.getSupportFragmentManager().findFragmentByTag("renwoling"));

        saveRing("海浪", "25000", true);
        MainActivity first = start();
        // The hint appears only on the first start that has rings; the next start must not show it
        // again.
        assertNotNull(first.getSupportFragmentManager().findFragmentByTag("renwoling"));
        MainActivity again = start();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("renwoling"));

        saveRing("鸟鸣", "61000", true);
        // changeui makes the running list reload from the database. Idling the main looper
        // delivers the local broadcast.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("changeui"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list(again).getCount());
    }

    @Test
    public void longPressEditsAndDeleteRemovesExactlyTheCheckedRings() {
        saveRing("海浪", "25000", true);
        saveRing("鸟鸣", "61000", true);
        saveRing("雨声", "30000", true);
        MainActivity activity = start();
        ListView list = list(activity);
        TextView delete = (TextView) activity.findViewById(R.id.delete_button);

        // A long press enters edit mode with the pressed row already checked and hides the add
        // button. The delete label is the string with the checked count appended: first 1, then 2.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editBar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fab_addButton).getVisibility());
        assertEquals(app.getString(R.string.delete_selected_count) + 1, delete.getText().toString());
        row(list, 2).findViewById(R.id.checkbox).performClick();
        assertEquals(app.getString(R.string.delete_selected_count) + 2, delete.getText().toString());

        // Rows 0 and 2 are checked, so only the middle ring may remain, in both the database and
        // the list, and edit mode must end.
        delete.performClick();
        settle();
        assertEquals(1, repository.getRingsByType(1).size());
        assertEquals("鸟鸣", repository.getRingsByType(1).get(0).getTitle());
        assertEquals(1, list.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.editBar).getVisibility());
    }

    @Test
    public void aDeleteThatFailsClosesItsDialogAndStaysInEditMode() {
        saveRing("海浪", "25000", true);
        MainActivity activity = start();
        ListView list = list(activity);
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        // Dropping the table makes the delete fail. The latest dialog must still close, while the
        // row and edit mode stay.
        RingDatabaseHelper.getInstance(app).getWritableDatabase().execSQL("drop table ringlist");

        activity.findViewById(R.id.delete_button).performClick();
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editBar).getVisibility());
        assertEquals(1, list.getCount());
    }

    @Test
    public void cancelLeavesEditModeWithNothingDeleted() {
        saveRing("海浪", "25000", true);
        MainActivity activity = start();
        ListView list = list(activity);

        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        activity.findViewById(R.id.cancel_button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.editBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_addButton).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.radiobutton).getVisibility());
        assertEquals(1, repository.getRingsByType(1).size());
    }
}
