/*
 * Plays a ring from a URL through a local caching proxy, with a toggle: starting it again for the
 * ring already playing stops playback. The MediaPlayer and the last played RingList are static, so
 * they outlive each short-lived service instance and later starts can compare against and stop
 * earlier playback. onHandleIntent reads the "curRingList" extra and calls playRing. On Android O
 * and later, onStartCommand shows a foreground notification with id 995, which onDestroy cancels
 * without touching the player.
 */
package com.lanrerix.ring.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import media.cache.proxy.ProxyServer;

import com.lanrerix.ring.MyApplication;
import com.lanrerix.ring.R;
import com.lanrerix.ring.bombtable.RingList;
import com.lanrerix.ring.util.LogUtil;
import com.lanrerix.ring.util.ToastUtil;

import java.io.IOException;

public class PlayService extends IntentService {

  public PlayService() {
    super("PlayService");
  }

  @Override
  public void onDestroy() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      LogUtil.debug("关闭通知");
      notificationManager.cancel(995);
    }
    super.onDestroy();
  }

  /**
   * 得到代理对象
   */
  private ProxyServer getProxyServer() {
    return MyApplication.getProxy(this);
  }

  // --------------------------------------------------- 音频播放 -------------------------------------------------

  private static MediaPlayer mediaPlayer;
  /**
   * The RingList most recently handed to the player, compared by MD5 to detect a repeat request.
   */
  private static RingList currentRingList;
  private String currentUrl;

  private RingList ringList;

  private void playRing() {
    if (mediaPlayer == null) {
      mediaPlayer = new MediaPlayer();
    }
    // The same MD5 while playing means a repeat request for the same ring. The player is fully
    // released and set to null, so the next request builds a new one.
    if (mediaPlayer.isPlaying() && currentRingList != null && ringList.getMd5().equals(currentRingList.getMd5())) {
      mediaPlayer.stop();
      mediaPlayer.reset();
      mediaPlayer.release();
      mediaPlayer = null;
      return;
    } else {
      // This is a reference comparison; a different object stops and resets the player so
      // setDataSource can be called on it again.
      if (ringList != currentRingList) {
        mediaPlayer.stop();
        mediaPlayer.reset();
      }
    }
    currentRingList = ringList;
    // The ring URL is rewritten into a proxy URL by the ProxyServer obtained from MyApplication.
    currentUrl = getProxyServer().getProxyUrl(currentRingList.getRingUrl());
    try {
      mediaPlayer.setDataSource(currentUrl);
      // prepare blocks, and it runs on the IntentService worker thread rather than the UI thread.
      mediaPlayer.prepare();
      mediaPlayer.setLooping(false);
      mediaPlayer.start();
      mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
          // Releasing on completion means a finished ring no longer counts as playing, so
          // requesting it again plays it anew.
          mediaPlayer.stop();
          mediaPlayer.reset();
          mediaPlayer.release();
          mediaPlayer = null;
        }
      });
    } catch (IOException e) {
      // Shown through showToast, which posts to the main thread, since this runs on the worker
      // thread.
      showToast("当前文件已失效");
      e.printStackTrace();
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    ringList = (RingList) intent.getSerializableExtra("curRingList");
    playRing();
  }

  NotificationManager notificationManager;

  @SuppressLint("NewApi")
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      notificationManager = (NotificationManager)
              getSystemService(Context.NOTIFICATION_SERVICE);
      NotificationChannel channel = new NotificationChannel("rwlService", "prevent_killing_service", NotificationManager.IMPORTANCE_LOW);
      notificationManager.createNotificationChannel(channel);
      Notification notification = new Notification.Builder(this, "rwlService")
              .setCategory(Notification.CATEGORY_MESSAGE)
              .setSmallIcon(R.mipmap.icon)
              .setAutoCancel(true)
              .build();
      startForeground(995, notification);
    }
    return super.onStartCommand(intent, flags, startId);
  }


  public void showToast(final String msg) {
    //设置UI的显示器为主线程的
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        ToastUtil.showToast(getApplicationContext(), msg);
      }
    });
  }

}
