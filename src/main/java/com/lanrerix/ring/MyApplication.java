/*
 * Keeps the running Application in a static field so other classes can reach the ring repository
 * it creates and a ProxyServer it builds on demand. onCreate must run before getInstance,
 * getDatabase or getProxy are used, because it creates the repository and publishes instance.
 * getProxy builds the proxy on its first call, stores it on the singleton, and returns that same
 * object afterwards.
 */
package com.lanrerix.ring;

import android.app.Application;
import android.content.Context;

import media.cache.proxy.ProxyServer;

import cn.jpush.android.api.JPushInterface;

import com.lanrerix.ring.database.RingRepository;
import com.tencent.bugly.Bugly;

public class MyApplication extends Application {
    private static MyApplication instance;
    private ProxyServer proxy;
    private RingRepository database;

    /**
     * The context argument is not read; the proxy is taken from, and stored on, the singleton
     * instance.
     */
    public static ProxyServer getProxy(Context context) {
        MyApplication application = MyApplication.getInstance();
        ProxyServer proxy = application.proxy;
        if (null == proxy) {
            proxy = application.createProxy();
            application.proxy = proxy;
        }
        return proxy;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    private ProxyServer createProxy() {
        ProxyServer.Builder builder = new ProxyServer.Builder(this);
        builder.setLimit(20);
        return builder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        database = new RingRepository(this);
        instance = this;
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        JPushInterface.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public RingRepository getDatabase() {
        return database;
    }
}
