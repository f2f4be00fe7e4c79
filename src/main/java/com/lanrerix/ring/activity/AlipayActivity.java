/*
 * Shows the bundled alipay.html page in a full-window WebView with JavaScript on, and gives that
 * page a bridge through which it can read the device IMEI and copy any text to the clipboard with
 * a toast. The bridge is registered before the page loads, so its scripts can reach it from the
 * first run.
 */
package com.lanrerix.ring.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanrerix.ring.R;
import com.lanrerix.ring.util.DeviceInfoUtils;
import com.lanrerix.ring.util.ToastUtil;

public class AlipayActivity extends Activity {
    // Exposed to alipay.html under the name "control"
    public class JsBridge {
        @JavascriptInterface
        public String getIMEI() {
            // Uses this activity as the context, so the page gets the same value that other
            // screens show as the IMEI.
            return DeviceInfoUtils.getIMEI(AlipayActivity.this);
        }

        @JavascriptInterface
        public void toastMessage(String msg) {
            // Copies whatever text the page passes, not only the IMEI. The toast wording depends
            // only on whether that text contains "163.com".
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("IMEI", msg));
            ToastUtil.showToast(getApplicationContext(),
                    msg.contains("163.com") ? "支付宝账户已复制" : "IMEI号已复制");
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_webview);

        WebView alipayInfo = findViewById(R.id.content);
        WebSettings webSettings = alipayInfo.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Registered before loadUrl, so the name "control" is already bound when the page's
        // scripts first run.
        alipayInfo.addJavascriptInterface(new JsBridge(), "control");
        alipayInfo.loadUrl("file:///android_asset/alipay.html");
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override public void onStop() {
        super.onStop();
    }
}
