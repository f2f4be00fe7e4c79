/*
 * Checks whether the Alipay app is installed and hands it a pay code. doPay appends the code to a
 * fixed QR pay URL and starts a view intent pinned to that package. doPay does not check for the
 * app itself, so callers test isAvailable first, as the buy screen does.
 */
package com.lanrerix.ring.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Pays through the Alipay app: its QR-code pay page is opened by intent with the app's pay code.
 */
public class AlipayHelper {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    private static final String PAY_URL =
            "alipayqr://platformapi/startapp?saId=10000007&qrcode=https%3A%2F%2Fqr.alipay.com%2F";

    /**
     * True when the Alipay app is installed.
     */
    public static boolean isAvailable(Context context) {
        try {
            // Flags 0 asks for nothing beyond the package's presence; NameNotFoundException means
            // it is not installed.
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void doPay(Activity activity, String payCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PAY_URL + payCode));
        // Pinning the package sends the intent only to the Alipay app, never to a browser or a
        // chooser.
        intent.setPackage(ALIPAY_PACKAGE);
        activity.startActivity(intent);
    }
}
