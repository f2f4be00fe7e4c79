/*
 * Reacts to phone-state broadcasts by starting one ringtone switch per ringing event, using a
 * static flag so repeated ringing broadcasts do not queue overlapping work.
 */
package com.lanrerix.ring.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import androidx.core.app.JobIntentService;

import com.lanrerix.ring.service.RingChangeService;
import com.lanrerix.ring.util.LogUtil;

public class PhoneCallReceiver extends BroadcastReceiver {

  /**
   * Set to false here when work is enqueued and back to true by RingChangeService when its run
   * ends, so at most one switch is pending at a time.
   */
  public static boolean canChangeRing = true;

  @Override
  public void onReceive(Context context, Intent intent) {
    //来电响铃时切换铃声
    if (intent != null) {
      Bundle b = intent.getExtras();
      if (b == null) {
        return;
      }
      // Both sides are lowercased, so the match ignores case.
      String phoneState = b.getString("state").toLowerCase();
      if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING.toLowerCase())) {  //响铃,改变
        if (canChangeRing) {
          canChangeRing = false;
          LogUtil.debug("进IntentServiceRing准备改变铃声");
          // Job id 198 identifies this work to JobIntentService; the empty Intent carries no data.
          JobIntentService.enqueueWork(context, RingChangeService.class, 198, new Intent());
        }
      }
    }
  }


}
