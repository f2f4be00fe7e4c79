/*
 * Drives the add-ring screens end to end: the main screen's add popup starts them, rows are
 * previewed and checked, and confirming writes to the ring repository. The system-ringtone screen
 * lists only internal ringtone rows not yet saved. The storage screen lists external rows whose
 * files open and that are not saved. Each test seeds the MediaStore provider first, then checks
 * list contents, mm:ss lengths, preview sources, released players, closed handles and the saved
 * rows in order.
 */
package com.lanrerix.ring.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrerix.ring.R;
import com.lanrerix.ring.RingTestBase;
import com.lanrerix.ring.model.RingItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * J4 and J5: adding rings from the system's ringtones and from storage, through the add popup.
 */
public class AddRingActivityTest extends RingTestBase {
    /**
     * Kept so the first test can pause and resume the same main screen after the add screen saves.
     */
    private ActivityController<MainActivity> main;

    /**
     * Opens the add popup on the main screen and taps one of its entries; returns the intent it
     * starts.
     */
    private Intent tapAddEntry(int entry) {
        // setup runs create, start and resume, so the add button is laid out and clickable.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.fab_addButton).performClick();
        // The popup is not in the activity's view tree, so its entry is found through the
        // application's latest popup window.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        // Lets anything the tap started off the main thread finish before the started intent is
        // read.
        settle();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private static TextView view(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    private static View row(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Asks the adapter for a fresh row view, so its text and check box can be read without the
        // list being laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Previews the first row, lets it play to its end and previews it again; returns whether the
     * finished player was released.
     */
    private static boolean finishedPreviewIsReleased(Activity activity) {
        List<ShadowMediaPlayer> players = recordPlayers();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        list.performItemClick(row(activity, 0), 0, 0);
        // With recordPlayback's 1000 ms duration, the preview completes within these two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        list.performItemClick(row(activity, 0), 0, 0);
        // The second click must release the finished player, which puts the first recorded shadow
        // into END.
        return players.get(0).getState() == ShadowMediaPlayer.State.END;
    }

    @Test
    public void systemRingtonesNotYetSavedArePreviewedSelectedAndSaved() {
        // Id 1 is a ringtone already saved, id 2 is not a ringtone, and ids 3 and 4 are new
        // ringtones, so only 3 and 4 are listed, in insertion order.
        Uri saved = saveRing("已添加", "25000", true);
        media.add(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "通知", "2000", false, new byte[]{1});
        media.add(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "海浪", "25000", true, new byte[]{1});
        Uri bird = media.add(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "鸟鸣", "61000", true, new byte[]{1});
        List<DataSource> played = recordPlayback();

        Intent intent = tapAddEntry(R.id.button_add_ring);
        assertEquals(AddRingActivity.class.getName(), intent.getComponent().getClassName());
        AddRingActivity add = Robolectric.buildActivity(AddRingActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.local_ring_tone), view(add, R.id.tv_title).getText().toString());
        ListView list = (ListView) add.findViewById(R.id.listview);
        assertEquals(2, list.getCount());
        View birdRow = row(add, 1);
        assertEquals("鸟鸣", ((TextView) birdRow.findViewById(R.id.text1_2)).getText().toString());
        // 61000 ms is 61 seconds, shown as 01:01, and it must stay so under the offset zone.
        assertEquals("01:01", ((TextView) birdRow.findViewById(R.id.text2_2)).getText().toString());

        list.performItemClick(birdRow, 1, 1);
        assertEquals(DataSource.toDataSource(add, bird), played.get(0));
        assertTrue(finishedPreviewIsReleased(add));
        // Zero means the query cursors and the descriptor opened for the preview were all closed.
        assertEquals(0, media.openHandles());

        birdRow.findViewById(R.id.checkbox2).performClick();
        // The confirm label ends with the number of checked rows.
        assertEquals(app.getString(R.string.confirm_add) + 1, view(add, R.id.tv_confirm_add).getText().toString());
        add.findViewById(R.id.tv_confirm_add).performClick();
        settle();
        assertTrue(add.isFinishing());
        List<RingItem> rings = repository.getRingsByType(1);
        assertEquals(2, rings.size());
        // The row saved earlier stays first, and the new one is appended with its raw millisecond
        // length, not the mm:ss text.
        assertEquals(saved.toString(), rings.get(0).getUri());
        assertEquals("鸟鸣", rings.get(1).getTitle());
        assertEquals("61000", rings.get(1).getLength());
        assertEquals(bird.toString(), rings.get(1).getUri());

        // Pausing and resuming the main screen must reload its list so that it includes the new
        // row.
        main.pause().resume();
        assertEquals(2, ((ListView) main.get().findViewById(R.id.listView)).getCount());
    }

    @Test
    public void selectAllTogglesAndConfirmWithNothingSelectedOnlyToasts() {
        media.add(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "海浪", "25000", true, new byte[]{1});
        media.add(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "鸟鸣", "61000", true, new byte[]{1});
        // Starts the screen directly with type_key 1, without going through the popup.
        Intent intent = new Intent(app, AddRingActivity.class).putExtra("type_key", 1);
        AddRingActivity add = Robolectric.buildActivity(AddRingActivity.class, intent).setup().get();
        TextView toggle = view(add, R.id.tv_select_all_rings);
        TextView confirm = view(add, R.id.tv_confirm_add);

        toggle.performClick();
        assertEquals(app.getString(R.string.deselect_all_ring), toggle.getText().toString());
        // Select all checks both rows, so the count becomes 2 and the label switches to deselect.
        assertEquals(app.getString(R.string.confirm_add) + 2, confirm.getText().toString());
        assertTrue(((CheckBox) row(add, 0).findViewById(R.id.checkbox2)).isChecked());
        toggle.performClick();
        assertEquals(app.getString(R.string.select_all_ring), toggle.getText().toString());
        assertEquals(app.getString(R.string.confirm_add) + 0, confirm.getText().toString());

        // With nothing checked, confirm only shows a toast; the screen neither finishes nor saves.
        confirm.performClick();
        settle();
        assertEquals(app.getString(R.string.not_select_ring), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, repository.getRingsByType(1).size());
    }

    @Test
    public void storageRingsThatOpenAndAreNotSavedAreListedAndSaved() {
        // External rows: id 1 is already saved, id 2 has no file and id 3 opens, so only id 3 is
        // listed.
        Uri saved = media.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "已添加", "25000", false, new byte[]{1});
        saveRow("已添加", "25000", saved);
        media.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "已删除", "25000", false, null);
        Uri song = media.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "下载的歌", "185000", false, new byte[]{1});

        Intent intent = tapAddEntry(R.id.button_local_add);
        assertEquals(AddRingFromStorageActivity.class.getName(), intent.getComponent().getClassName());
        AddRingFromStorageActivity add =
                Robolectric.buildActivity(AddRingFromStorageActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.all_system_rings), view(add, R.id.tv_title).getText().toString());
        assertEquals(1, ((ListView) add.findViewById(R.id.listview)).getCount());
        View songRow = row(add, 0);
        assertEquals("下载的歌", ((TextView) songRow.findViewById(R.id.text1_2)).getText().toString());
        // 185000 ms is 185 seconds, three minutes and five, shown as 03:05.
        assertEquals("03:05", ((TextView) songRow.findViewById(R.id.text2_2)).getText().toString());
        // Playback is recorded here too, so the preview's player gets a duration and can complete.
        recordPlayback();
        assertTrue(finishedPreviewIsReleased(add));

        add.findViewById(R.id.tv_select_all_rings).performClick();
        add.findViewById(R.id.tv_confirm_add).performClick();
        settle();
        assertTrue(add.isFinishing());
        // Index 1, because the row saved earlier keeps index 0.
        assertEquals(song.toString(), repository.getRingsByType(1).get(1).getUri());
    }
}
