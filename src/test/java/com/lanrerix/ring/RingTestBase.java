/*
 * Base for the Robolectric tests. Before each test it clears the database helper singleton,
 * registers the in-memory MediaStore provider, builds a RingRepository and switches the default
 * time zone, which it restores afterwards. Helpers seed ring rows and media files, read the
 * current ring key and the system ringtone, and hook MediaPlayer creation and playback. settle
 * lets worker threads and the main looper catch up, so async saves and list loads are done before
 * assertions run.
 */
package com.lanrerix.ring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.lanrerix.ring.database.RingDatabaseHelper;
import com.lanrerix.ring.database.RingRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * What the jobs' tests share: a fresh database and the host's MediaStore for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RingTestBase {
    protected Application app;
    protected TestMediaProvider media;
    protected RingRepository repository;
    private TimeZone zone;

    @Before
    public void setUpHost() {
        // the helper is a static singleton; each test has a new application and database
        ReflectionHelpers.setStaticField(RingDatabaseHelper.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        // Registered before the app's code runs, so its MediaStore queries and file opens reach
        // this provider.
        media = TestMediaProvider.register();
        repository = new RingRepository(app);
        // a zone whose offset is not a whole hour, which the mm:ss lengths must not depend on
        zone = TimeZone.getDefault();
        // Asia/Kolkata is UTC+5:30, so formatting 61000 ms as a clock time there would show 05:31
        // instead of 01:01.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Saves a ring of type 1 whose internal audio file opens when playable; returns its uri.
     */
    protected Uri saveRing(String title, String length, boolean playable) {
        // playable true writes a one-byte file so the uri opens; false writes none, so opening it
        // throws FileNotFoundException.
        Uri uri = media.add(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, title, length, true,
                playable ? new byte[]{1} : null);
        saveRow(title, length, uri);
        return uri;
    }

    /**
     * Saves a row of type 1 into "ringlist", as the add screens do.
     */
    protected void saveRow(String title, String length, Uri uri) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("length", length);
        values.put("uri", uri.toString());
        values.put("ring_type", 1);
        // Goes through the repository, so the row lands in the same fresh database the screens
        // read.
        repository.insertRow(values, "ringlist");
    }

    protected int currentRingKey() {
        // Reads the file directly rather than through PreferenceUtil, with 0 when the key is
        // unset.
        return app.getSharedPreferences("rwl_sp", Context.MODE_PRIVATE).getInt("current_ring_key", 0);
    }

    protected String systemRingtone() {
        return Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE);
    }

    /**
     * Lets MediaPlayer play any source, as the host's player would, and records each one.
     */
    protected static List<DataSource> recordPlayback() {
        final List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                played.add(dataSource);
                // Every source reports a 1000 ms duration and no preparation delay, so a preview
                // finishes after one second of looper time.
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        return played;
    }

    /**
     * Records the shadow of each MediaPlayer created from now on, in order.
     */
    protected static List<ShadowMediaPlayer> recordPlayers() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        return players;
    }

    /**
     * Lets worker threads finish and runs what they posted to the main thread.
     */
    protected static void settle() {
        // Twenty rounds of 25 ms give workers about half a second. Idling after each sleep runs
        // what they have posted so far, including posts that start more work.
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
