/*
 * Stand-in for the JPush client's common service, which the app subclasses and declares so that
 * the push client could keep a connection. With no push server there is nothing to bind to.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
