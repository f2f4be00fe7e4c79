/*
 * Stand-in for the JPush client's custom (pass-through) message: the text the push carries.
 */
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
}
