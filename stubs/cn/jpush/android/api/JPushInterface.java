/*
 * Stand-in for the JPush client, which is not served by a registry here. There is no push server
 * behind it: init only notes that push is on, and messages reach the app only as broadcasts that
 * someone sends to JPushMessageReceiver.ACTION (a test's own call does).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    /**
     * Only logs, unlike JPush's init, which starts the push connection.
     */
    public static void init(Context context) {
        Log.d("JPushInterface", "push stand-in ready for " + context.getPackageName());
    }
}
