/*
 * Tests the buy screen reached from the main screen's title button, and the Alipay web page loaded
 * from assets. Each test first grants READ_PHONE_STATE and sets the telephony device ID, so
 * DeviceInfoUtils returns that ID rather than ANDROID_ID. The tests cover the texts shown, copying
 * codes to the clipboard with their toasts, and the pay button starting Alipay only once its
 * package is installed. They also cover how a stored price and pay way shape the screen, and the
 * pay method check boxes acting as a single choice.
 */
package com.lanrerix.ring.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanrerix.ring.R;
import com.lanrerix.ring.RingTestBase;
import com.lanrerix.ring.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * J10 and J11: the buy screen from the main screen's buy button, and the Alipay page.
 */
public class BuyActivityTest extends RingTestBase {
    /**
     * The device ID the screens must show and copy unchanged.
     */
    private static final String IMEI = "868000000000001";

    @Before
    public void setUpPhone() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Set on the shadow telephony manager before any activity reads it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
    }

    private BuyActivity openBuy() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.title_right_btn1).performClick();
        // Uses the intent the title button started, so the buy screen is built exactly as the main
        // screen launches it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(BuyActivity.class, intent).setup().get();
    }

    private static String text(BuyActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String clip() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, which holds the text of the last copy.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void buyScreenShowsItsInfoCopiesCodesAndPaysOnlyThroughAlipay() {
        BuyActivity buy = openBuy();
        assertEquals(app.getString(R.string.buy_description), text(buy, R.id.title_center_tv2));
        assertEquals("欢迎购买任我铃", text(buy, R.id.desc));
        assertEquals("IMEI号：" + IMEI, text(buy, R.id.imei));
        assertEquals("支付金额：元", text(buy, R.id.amount));
        // With no stored pay way, the second box starts checked and the first does not.
        assertFalse(((CheckBox) buy.findViewById(R.id.alipay_check)).isChecked());
        assertTrue(((CheckBox) buy.findViewById(R.id.wechat_check)).isChecked());

        buy.findViewById(R.id.purchase_code).performClick();
        assertEquals(IMEI, clip());
        assertEquals("购买码已复制", ShadowToast.getTextOfLatestToast());
        buy.findViewById(R.id.account).performClick();
        assertEquals("payee@mail.example", clip());
        assertEquals("支付宝账户已复制", ShadowToast.getTextOfLatestToast());

        buy.findViewById(R.id.buy).performClick();
        // Without the Alipay package installed, the buy button starts nothing.
        assertNull(shadowOf(buy).getNextStartedActivity());
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Installing a package of that name on the shadow package manager makes
        // AlipayHelper.isAvailable return true.
        shadowOf(app.getPackageManager()).installPackage(alipay);
        buy.findViewById(R.id.buy).performClick();
        Intent pay = shadowOf(buy).getNextStartedActivity();
        assertEquals("com.eg.android.AlipayGphone", pay.getPackage());
        // The pay code is appended to the QR pay URL, so the data string ends with it.
        assertTrue(pay.getDataString().endsWith("YOUR_ALIPAY_PAY_CODE"));
        // Starting payment does not record a purchase.
        assertFalse(repository.hasPurchased());

        buy.findViewById(R.id.back_layout).performClick();
        assertTrue(buy.isFinishing());
    }

    @Test
    public void priceIsRedFromIndexFiveAndTheStoredPayWayDecidesTheRows() {
        ContentValues price = new ContentValues();
        price.put("price", "6");
        // A price row of "6" feeds the amount line.
        repository.insertRow(price, "price");
        // A pay way of "0,1" shows one info row and hides the other info row and the method
        // chooser, as asserted below.
        PreferenceUtil.putPreference(app, "payway", "0,1");
        BuyActivity buy = openBuy();
        Spanned amount = (Spanned) ((TextView) buy.findViewById(R.id.amount)).getText();
        assertEquals("支付金额：6元", amount.toString());
        ForegroundColorSpan red = amount.getSpans(0, amount.length(), ForegroundColorSpan.class)[0];
        // The colored span starts at index 5, right after the five-character label, so the color
        // begins at the price.
        assertEquals(5, amount.getSpanStart(red));
        assertEquals(View.VISIBLE, buy.findViewById(R.id.layout_wechat_info).getVisibility());
        assertEquals(View.GONE, buy.findViewById(R.id.layout_alipay_info).getVisibility());
        assertEquals(View.GONE, buy.findViewById(R.id.layout_pay_method).getVisibility());

        buy.findViewById(R.id.back).performClick();
        assertTrue(buy.isFinishing());
    }

    @Test
    public void payMethodBoxesKeepExactlyOneChecked() {
        BuyActivity buy = openBuy();
        CheckBox alipay = (CheckBox) buy.findViewById(R.id.alipay_check);
        CheckBox wechat = (CheckBox) buy.findViewById(R.id.wechat_check);

        alipay.performClick();
        assertTrue(alipay.isChecked());
        assertFalse(wechat.isChecked());
        // Clicking the box that is already checked leaves it checked, so one box is always on.
        alipay.performClick();
        assertTrue(alipay.isChecked());
        assertFalse(wechat.isChecked());
        wechat.performClick();
        assertFalse(alipay.isChecked());
        assertTrue(wechat.isChecked());
    }

    @Test
    public void alipayPageGetsTheImeiAndCopiesWithTheRightToast() {
        AlipayActivity page = Robolectric.buildActivity(AlipayActivity.class).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.content);
        // The page is loaded from the app's assets, and its JavaScript reaches the activity
        // through the interface named control.
        assertEquals("file:///android_asset/alipay.html", shadowOf(webView).getLastLoadedUrl());
        AlipayActivity.JsBridge control = (AlipayActivity.JsBridge) shadowOf(webView).getJavascriptInterface("control");

        String html = read(page, "alipay.html");
        assertTrue(html.contains("control.getIMEI()"));
        // Pulls out the text between id="account"> and the next <, which is the account the page
        // shows; (?s) lets .* cross line breaks.
        String account = html.replaceAll("(?s).*id=\"account\">([^<]*)<.*", "$1");
        // toastMessage copies its argument and chooses the toast by which value it received.
        control.toastMessage(account);
        assertEquals(account, clip());
        assertEquals("支付宝账户已复制", ShadowToast.getTextOfLatestToast());
        control.toastMessage(control.getIMEI());
        assertEquals(IMEI, clip());
        assertEquals("IMEI号已复制", ShadowToast.getTextOfLatestToast());
    }

    private static String read(Context context, String asset) {
        try (InputStream in = context.getAssets().open(asset)) {
            // \A matches only at the start of input, so the single token is the whole asset; an
            // empty asset would make next throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
