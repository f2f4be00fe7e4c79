/*
 * Downloads an audio file from a URL, saves it as a ringtone in shared storage and records it in
 * the app's "ringlist" table. Each start runs onStartCommand, which on Android O and later shows a
 * foreground notification with id 795, and then onHandleIntent, which passes the "url" and
 * "versionName" extras to downloadRing. The download finishes in an asynchronous OkHttp callback.
 * On Android Q and later the file is written through a MediaStore insert under Ringtones; on older
 * versions it is written into the public ringtones folder and then registered with MediaStore.
 * Every successful path ends with notifyListUpdated.
 */
package com.lanrerix.ring.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrerix.ring.MyApplication;
import com.lanrerix.ring.R;
import com.lanrerix.ring.util.MediaUtil;
import com.lanrerix.ring.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadRwlService extends IntentService {

  public DownloadRwlService() {
    super("DownloadRwlService");
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    // notificationManager is only assigned in onStartCommand under the same version check, so this
    // guard keeps the cancel on the API levels where startForeground ran.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      notificationManager.cancel(795);
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // The "versionName" extra becomes the ring name, used as file name, display name and title.
    downloadRing(intent.getStringExtra("url"), intent.getStringExtra("versionName"));
  }

  /**
   * Assigned only on Android O and later, by onStartCommand.
   */
  NotificationManager notificationManager;

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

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
      startForeground(795, notification);
    }
    return super.onStartCommand(intent, flags, startId);
  }


  /**
   * Posts to the main looper because the toast is requested from the OkHttp callback thread, not
   * the UI thread.
   */
  public void showToast(final String msg) {
    //设置UI的显示器为主线程的
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        ToastUtil.showToast(getApplicationContext(), msg);
      }
    });
  }

  /**
   * enqueue returns at once and the callback runs on an OkHttp worker thread, so onHandleIntent
   * finishes before the file is written. On older Android, names that resolve outside the
   * ringtones folder are rejected.
   */
  public void downloadRing(String url, final String ringName) {
    new OkHttpClient().newCall(new Request.Builder().
        url(url)
        .addHeader("Connection","close")
        .build()
    ).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        e.printStackTrace();
      }

      @Override
      public void onResponse(Call call, Response response) {
        // A non-2xx status closes the response and stores nothing.
        if (!response.isSuccessful()) {
          response.close();
          return;
        }
        InputStream is = response.body().byteStream();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          Uri audioCollection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
          ContentValues details = new ContentValues();
          details.put(MediaStore.Audio.Media.DISPLAY_NAME, ringName);
          details.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
          details.put(MediaStore.Audio.Media.TITLE, ringName);
          details.put(MediaStore.Audio.Media.RELATIVE_PATH, "Ringtones");
          ContentResolver resolver = getContentResolver();
          // The insert creates the MediaStore entry first; its uri is then the target of the byte
          // copy and is later stored in "ringlist". A null uri returns without writing.
          Uri uri = resolver.insert(audioCollection, details);
          OutputStream os = null;
          MessageDigest md5 = null;
          try {
            //计算MD5
            md5 = MessageDigest.getInstance("MD5");
            if (uri != null) {
              os = resolver.openOutputStream(uri);
              if (os != null) {
                byte[] buff = new byte[4096];
                int len;
                // Each chunk goes both to the output and into the MD5 digest, so the hash covers
                // exactly the bytes written without a second read.
                while ((len = is.read(buff)) != -1) {
                  os.write(buff, 0, len);
                  md5.update(buff, 0, len);
                }
                os.flush();
              }
            } else {
              return;
            }
          } catch (Exception e) {
            // Removes the half-written MediaStore entry so a failed copy leaves no row behind.
            resolver.delete(uri, null, null);
            return;
          } finally {
            try {
              if (is != null) {
                is.close();
              }
              if (os != null) {
                os.close();
              }
            } catch (IOException ignored) {
              return;
            }
          }

          //入库
          ContentValues cv = new ContentValues();
          // The "filepath" column receives the hex MD5 of the downloaded bytes, not a path.
          cv.put("filepath", MediaUtil.bytesToHex(md5.digest()));        //文件md5码
          cv.put("length", MediaUtil.getAudioDurationFromUri(DownloadRwlService.this, uri));   //铃声时长
          cv.put("uri", uri.toString());    //uri
          cv.put("title", ringName);          //铃声名称
          cv.put("ring_type", 1);     //铃声类型
          MyApplication.getInstance().getDatabase().insertRow(cv, "ringlist");
          notifyListUpdated();
        } else {
          Uri audioCollection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;  //uri 前缀
          File ringDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
          // The name is appended unchanged, so a name containing separators or ".." could point
          // elsewhere; isInsideFolder checks that next.
          String filePath = ringDir.getAbsolutePath() + "/" + ringName;
          File storeFile = new File(filePath);  //按路径保存
          if (!isInsideFolder(ringDir, storeFile)) {
            response.close();
            return;
          }
          // An already-present file is not downloaded again. Its MediaStore id is looked up by the
          // DATA path to rebuild a content uri such as EXTERNAL_CONTENT_URI + "/42", and a
          // "ringlist" row is added only if the id is found. The list is refreshed either way.
          if (storeFile.exists()) {
            //文件已存在，从媒体库查出uri后入库
            Cursor cursor = getContentResolver().query(audioCollection, new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=?", new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
              Uri existing = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString() + "/" + cursor.getInt(0));
              ContentValues cv = new ContentValues();
              cv.put("filepath", MediaUtil.getFileMd5(storeFile));        //文件md5码
              cv.put("length", MediaUtil.getAudioDurationFromUri(DownloadRwlService.this, existing));   //铃声时长
              cv.put("uri", existing.toString());    //uri
              cv.put("title", ringName);          //铃声名称
              cv.put("ring_type", 1);     //铃声类型
              MyApplication.getInstance().getDatabase().insertRow(cv, "ringlist");
            }
            if (cursor != null) {
              cursor.close();
            }
            response.close();
            notifyListUpdated();
            return;
          }
          try {
            //文件流先存储
            FileOutputStream fos = new FileOutputStream(filePath);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
              fos.write(buffer, 0, len);
            }
            fos.close();
            is.close();
          } catch (Exception e) {
            e.printStackTrace();
            return;
          }
          //写入媒体库
          ContentValues ringInfo = new ContentValues();
          ringInfo.put(MediaStore.Audio.Media.DISPLAY_NAME, ringName);
          ringInfo.put(MediaStore.Audio.Media.DATE_TAKEN, System.currentTimeMillis());
          ringInfo.put(MediaStore.Audio.Media.DATA, filePath);
          ringInfo.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
          ringInfo.put(MediaStore.Audio.Media.IS_RINGTONE, true);
          ringInfo.put(MediaStore.Audio.Media.TITLE, ringName);
          Uri inserted = getContentResolver().insert(audioCollection, ringInfo);
          // Without a MediaStore uri there is nothing to store in "ringlist", so the method stops
          // silently.
          if (inserted == null) {
            return;
          }

          ContentValues cv = new ContentValues();
          cv.put("filepath", MediaUtil.getFileMd5(storeFile));        //文件md5码
          cv.put("length", MediaUtil.getAudioDurationFromUri(DownloadRwlService.this, inserted));   //铃声时长
          cv.put("uri", inserted.toString());    //uri
          cv.put("title", ringName);          //铃声名称
          cv.put("ring_type", 1);     //铃声类型
          MyApplication.getInstance().getDatabase().insertRow(cv, "ringlist");
          notifyListUpdated();
        }
      }
    });
  }


  /**
   * Canonical paths resolve "..", and the separator appended to the base keeps a sibling such as
   * "/x/RingtonesOld/a" from matching "/x/Ringtones". The folder itself also fails the test, and
   * any IOException counts as outside.
   */
  private static boolean isInsideFolder(File folder, File file) {
    try {
      String base = folder.getCanonicalPath();
      return file.getCanonicalPath().startsWith(base + File.separator);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Receivers of the local "changeui" action refresh the list; the toast goes through showToast so
   * this can run on the callback thread.
   */
  private void notifyListUpdated() {
    Intent intent = new Intent();
    intent.setAction("changeui");
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);        //发送广播通知界面更新
    showToast("已下载到列表");
  }
}
