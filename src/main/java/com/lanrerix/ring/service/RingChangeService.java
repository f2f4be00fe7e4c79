/*
 * Runs the ringtone switch that PhoneCallReceiver enqueues when the phone rings. onHandleWork
 * fetches the repository and the "rwl_sp" preferences when missing, waits 800 ms and checks
 * purchase state and the trial period. It then calls changeRingtone, which picks the next ring by
 * the stored ring style and sets it as the default ringtone. Every run ends by setting
 * PhoneCallReceiver.canChangeRing back to true so the receiver can enqueue the next switch, and a
 * "changeui" local broadcast follows each completed switch attempt.
 */
package com.lanrerix.ring.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrerix.ring.MyApplication;
import com.lanrerix.ring.activity.MainActivity;
import com.lanrerix.ring.database.RingRepository;
import com.lanrerix.ring.model.RingItem;
import com.lanrerix.ring.receiver.PhoneCallReceiver;
import com.lanrerix.ring.util.DateUtil;
import com.lanrerix.ring.util.LogUtil;
import com.lanrerix.ring.util.MediaUtil;
import com.lanrerix.ring.util.NotificationHelper;
import com.lanrerix.ring.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Random;

/**
 * A {@link JobIntentService} subclass that switches the ringtone on a
 * background thread.
 */
public class RingChangeService extends JobIntentService {
  private SharedPreferences prefs;
  private RingRepository ringDb;

  @Override
  protected void onHandleWork(Intent intent) {
    if (ringDb == null) {
      // changeRingtone sets ringDb to null at its end, so each run fetches it again here.
      ringDb = MyApplication.getInstance().getDatabase();
    }
    if (prefs == null) {
      prefs = getSharedPreferences("rwl_sp", MODE_PRIVATE);
    }
    try {
      Thread.sleep(800);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    // The trial is over when nothing is purchased and DateUtil.dayDiff between now and
    // "installTime" (default "0") is greater than "try_use_days" (default "5").
    if (!ringDb.hasPurchased() && DateUtil.dayDiff(System.currentTimeMillis(),Long.valueOf(PreferenceUtil.getPreference(this, "installTime", "0").toString())) > Integer.valueOf(PreferenceUtil.getPreference(this, "try_use_days", "5").toString())) {
      // 试用期结束
      NotificationHelper helper = new NotificationHelper(this);
      helper.showNotification(115, "购买任我铃", "任我铃试用天数已到，如需继续使用请点击前往购买，谢谢广大用户对开发者的支持。", MainActivity.class, false, true, false, true);
      // Reset on this path too, otherwise the receiver would never enqueue another switch.
      PhoneCallReceiver.canChangeRing = true;
      return;
    }
    changeRingtone(this);
    Intent intent1 = new Intent();
    intent1.setAction("changeui");
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);        //发送广播通知界面更新
    PhoneCallReceiver.canChangeRing = true;
  }

  private void changeRingtone(Context context) {
    // Style 3 is sequential, 0 is random without repeating the current ring and 1 keeps the
    // ringtone; other values change nothing.
    int currentRingstyle = ringDb.getRingStyle();
    //根据铃声模式，切换铃声
    ArrayList<RingItem> rings = ringDb.getPlayableRingsByType(1);
    int currentRingId = prefs.getInt("current_ring_key", 0);
    switch (currentRingstyle) {
      case 3:
        //顺序播放
        LogUtil.debug("change ring");
        if (rings == null || rings.size() == 0) {
          return;
        }
        // An id not found in the list leaves currentPos at 0, so the switch lands on the second
        // ring, or the first if only one exists.
        int currentPos=0;
        int size = rings.size();
        for (int z = 0; z < size; z++) {
          if (currentRingId == rings.get(z).getId()) {
            currentPos = z;
            break;
          }
        }
        // With ids [4, 7, 9], a stored 7 moves to 9, and a stored 9, the last id, wraps to 4.
        if (currentRingId != rings.get(size-1).getId() && currentPos + 1 < size) {
          //如果当前顺序播放未重循
          int key = rings.get(currentPos+1).getId();
          SharedPreferences.Editor editor = prefs.edit();
          editor.putInt("current_ring_key", key);
          editor.commit();
          String currentRingUri = rings.get(currentPos+1).getUri();
          RingtoneManager.setActualDefaultRingtoneUri(context, MediaUtil.getRingtoneType(), Uri.parse(currentRingUri));
          RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, Uri.parse(currentRingUri));
        } else {
          //重循了，置0
          int key = rings.get(0).getId();
          SharedPreferences.Editor editor = prefs.edit();
          editor.putInt("current_ring_key", key);
          editor.commit();
          String currentRingUri = rings.get(0).getUri();
          RingtoneManager.setActualDefaultRingtoneUri(context, MediaUtil.getRingtoneType(), Uri.parse(currentRingUri));
          RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, Uri.parse(currentRingUri));
        }
        break;
      case 1:
        break;
      case 0:
        if (rings == null || rings.size() == 0) {
          return;
        }
        int currentIndex = -1;
        int k = rings.size();
        for (int j = 0; j < k; j++) {
          if (currentRingId == rings.get(j).getId()) {
            currentIndex = j;
            break;
          }
        }
        if (currentIndex != -1) {
          // Excluding the current ring means the ringtone changes whenever at least two rings
          // exist; if it was the only one, the list is now empty and the method returns.
          rings.remove(currentIndex);
        }
        if (rings == null || rings.size() == 0) {
          return;
        }
        int number = new Random().nextInt(rings.size());
        int key = rings.get(number).getId();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("current_ring_key", key);
        editor.commit();
        String currentRingUri = rings.get(number).getUri();
        // Sets the chosen uri for MediaUtil.getRingtoneType() and for TYPE_RINGTONE.
        RingtoneManager.setActualDefaultRingtoneUri(context, MediaUtil.getRingtoneType(), Uri.parse(currentRingUri));
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, Uri.parse(currentRingUri));
        break;
    }
    rings.clear();
    ringDb = null;
  }

}
