/*
 * Saves four rings, the second unplayable, so keys 1 to 4 are playable, unplayable, playable and
 * playable, then drives the ring change as the phone and the push client would. A ringing call
 * makes PhoneCallReceiver queue job 198 and lower canChangeRing. The work picks the next ring by
 * the stored mode, writes it as current key and system ringtone, broadcasts changeui and raises
 * the flag again. The install time decides the trial, and a purchase push overrides an expired
 * one.
 */
package com.lanrerix.ring.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrerix.ring.RingTestBase;
import com.lanrerix.ring.activity.MainActivity;
import com.lanrerix.ring.receiver.PhoneCallReceiver;
import com.lanrerix.ring.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import cn.jpush.android.service.JPushMessageReceiver;

/**
 * J6 to J9: the ring mode, the ring change on a call in both service forms, the trial and the
 * purchase push.
 */
public class RingChangeServiceTest extends RingTestBase {
    /**
     * Milliseconds in one day, used to back-date the install time.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Uri first;
    private Uri second;
    private Uri third;
    /**
     * Counts changeui broadcasts, which are sent only when the ring actually changes.
     */
    private int changeUiCount;

    @Before
    public void setUpRings() {
        // as in a new process: no flag left down, no work enqueuer bound to an earlier test's scheduler
        PhoneCallReceiver.canChangeRing = true;
        ReflectionHelpers.<HashMap<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        first = saveRing("海浪", "25000", true);
        saveRing("已删除", "25000", false);
        second = saveRing("鸟鸣", "61000", true);
        third = saveRing("雨声", "30000", true);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changeUiCount++;
            }
        }, new IntentFilter("changeui"));
    }

    private void installedDaysAgo(long days) {
        PreferenceUtil.putPreference(app, "installTime", String.valueOf(System.currentTimeMillis() - days * DAY));
    }

    private void setCurrent(int key) {
        app.getSharedPreferences("rwl_sp", Context.MODE_PRIVATE).edit().putInt("current_ring_key", key).commit();
    }

    /**
     * Runs the enqueued work as the host would, then delivers what it broadcast.
     */
    private void runRingChange() {
        // onHandleWork runs on the calling thread with an empty intent, so the work has finished
        // before the looper is idled for its broadcast.
        Robolectric.buildService(RingChangeService.class).create().get().onHandleWork(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Delivers a push custom message as the push client would.
     */
    private void push(String message) {
        app.sendBroadcast(new Intent(JPushMessageReceiver.ACTION).putExtra(JPushMessageReceiver.EXTRA_MESSAGE, message));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a RINGING call state as the phone would; true when PhoneCallReceiver queued job 198.
     */
    private boolean ringingQueuesWork() {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancelling first means a job left pending by an earlier call cannot make the result
        // true.
        scheduler.cancel(198);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        return scheduler.getPendingJob(198) != null;
    }

    private Notification buyNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The buy notification is posted under id 115; this returns null when it was never posted.
        return shadowOf(manager).getNotification(115);
    }

    @Test
    public void ringingCallChangesToTheNextPlayableRing() {
        Robolectric.buildActivity(MainActivity.class).setup();
        setCurrent(1);
        // The flag stays down from the moment the work is queued until the work has run.
        assertTrue(ringingQueuesWork());
        assertFalse(PhoneCallReceiver.canChangeRing);

        runRingChange();
        // From key 1, in-order mode skips the unplayable key 2 and lands on key 3.
        assertEquals(3, currentRingKey());
        assertEquals(second.toString(), systemRingtone());
        assertEquals(1, changeUiCount);
        assertTrue(PhoneCallReceiver.canChangeRing);
        assertEquals(0, media.openHandles());
    }

    @Test
    public void modesWrapInOrderPickAnotherAtRandomOrKeepTheRing() {
        installedDaysAgo(0);
        setCurrent(4);
        // In-order mode wraps from the last key, 4, back to 1.
        runRingChange();
        assertEquals(1, currentRingKey());
        assertEquals(first.toString(), systemRingtone());

        repository.updateRingStyle(0);
        // Random mode must pick a playable ring other than the current one, so key 2 never comes
        // up.
        for (int i = 0; i < 5; i++) {
            int before = currentRingKey();
            runRingChange();
            assertTrue(currentRingKey() != before && (currentRingKey() == 1 || currentRingKey() == 3 || currentRingKey() == 4));
        }

        repository.updateRingStyle(1);
        int kept = currentRingKey();
        runRingChange();
        assertEquals(kept, currentRingKey());
    }

    @Test
    public void trialCountsWholeDaysAndAnExpiredOneOnlyNotifies() {
        installedDaysAgo(5);
        setCurrent(1);
        // Five days back, the ring still changes. Six days back, nothing changes, no further
        // changeui is sent, and the buy notification is posted; its tap opens MainActivity.
        runRingChange();
        assertEquals(3, currentRingKey());
        assertNull(buyNotification());

        installedDaysAgo(6);
        runRingChange();
        assertEquals(3, currentRingKey());
        assertEquals(1, changeUiCount);
        Notification notification = buyNotification();
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void intentServiceFormChangesTheRingTheSameWay() throws InterruptedException {
        installedDaysAgo(0);
        setCurrent(3);
        // The flag is lowered as the receiver would lower it. The poll then waits up to 100 times
        // 50 ms for the service's worker thread to raise it again.
        PhoneCallReceiver.canChangeRing = false;
        Robolectric.buildService(IntentServiceRing.class, new Intent(app, IntentServiceRing.class))
                .create().startCommand(0, 1);
        for (int i = 0; i < 100 && !PhoneCallReceiver.canChangeRing; i++) {
            Thread.sleep(50);
        }
        assertEquals(4, currentRingKey());
        assertEquals(third.toString(), systemRingtone());
    }

    @Test
    public void purchasePushLetsAnExpiredTrialChangeRingsUntilCleared() {
        installedDaysAgo(40);
        setCurrent(1);
        // Forty days back, the call still queues work, but the work keeps key 1 and posts the
        // notification instead.
        assertTrue(ringingQueuesWork());
        runRingChange();
        assertEquals(1, currentRingKey());
        assertNotNull(buyNotification());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(115);

        // Message "1" marks the purchase in the repository and the buyCode preference, so the next
        // change goes from key 1 to key 3 again.
        push("1");
        assertTrue(repository.hasPurchased());
        assertEquals(true, PreferenceUtil.getPreference(app, "buyCode", false));
        assertTrue(ringingQueuesWork());
        runRingChange();
        assertEquals(3, currentRingKey());

        // Message "0" clears both, so the next change is refused and the notification is posted
        // once more.
        push("0");
        assertFalse(repository.hasPurchased());
        assertEquals(false, PreferenceUtil.getPreference(app, "buyCode", true));
        runRingChange();
        assertEquals(3, currentRingKey());
        assertNotNull(buyNotification());
    }
}
