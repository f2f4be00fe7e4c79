/*
 * Treats a custom push message's body as a number and uses it as a purchase command. 0 clears
 * stored purchases and sets the "buyCode" preference to false. 1 records a purchase row for this
 * device's IMEI in the "buy" table and sets "buyCode" to true.
 */
package com.lanrerix.ring.receiver;

import android.content.ContentValues;
import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.lanrerix.ring.MyApplication;
import com.lanrerix.ring.util.DeviceInfoUtils;
import com.lanrerix.ring.util.PreferenceUtil;

public class MyReceiver extends JPushMessageReceiver {

  @Override
  public void onMessage(Context context, CustomMessage customMessage) {
    // Integer.valueOf throws NumberFormatException for a non-numeric body; numbers other than 0
    // and 1 fall through the switch and change nothing.
    int msgType = Integer.valueOf(customMessage.message);
    switch (msgType) {
      case 0:
        //清除购买标记
        MyApplication.getInstance().getDatabase().clearPurchases();
        //全局更新购买标志位
        PreferenceUtil.putPreference(context, "buyCode", false);
        break;
      case 1:
        //购买标志位入库
        ContentValues cv = new ContentValues();
        cv.put("IMEI",DeviceInfoUtils.getIMEI(context));
        cv.put("userName","ha");
        MyApplication.getInstance().getDatabase().insertRow(cv, "buy");
        //全局更新购买标志位
        PreferenceUtil.putPreference(context, "buyCode", true);
        break;
    }

  }
}
