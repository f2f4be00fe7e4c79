/*
 * Returns a device identifier: the telephony device ID when it can be read, otherwise the system's
 * ANDROID_ID.
 */
package com.lanrerix.ring.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceInfoUtils {

    /**
     * The phone's IMEI, which is also the purchase code. Where the system withholds it (Android 10
     * and up), the device's ANDROID_ID stands in for it.
     */
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            LogUtil.debug("IMEI不可读：" + e.getMessage());
        }
        // A withheld permission (caught above) and a null or empty ID both fall through to
        // ANDROID_ID, so the telephony value is used only when it is non-empty.
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }
}
