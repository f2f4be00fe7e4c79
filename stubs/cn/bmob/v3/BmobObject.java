/*
 * Stand-in for the Bmob backend's BmobObject, which is not served by a registry here. The app's
 * table classes only extend it and travel in Intents, so it is just the Serializable base.
 */
package cn.bmob.v3;

import java.io.Serializable;

/**
 * Empty here, unlike Bmob's BmobObject, which carries objectId and save methods.
 */
public class BmobObject implements Serializable {
}
