/*
 * Stand-in for the JPush client's message receiver. A broadcast with ACTION and the message text in
 * EXTRA_MESSAGE is handed on to onMessage as a CustomMessage; nothing here sends one by itself.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only custom messages are dispatched here, while JPush's receiver also calls back for
        // notifications, registration and connection changes.
        if (ACTION.equals(intent.getAction())) {
            CustomMessage customMessage = new CustomMessage();
            customMessage.message = intent.getStringExtra(EXTRA_MESSAGE);
            onMessage(context, customMessage);
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }
}
