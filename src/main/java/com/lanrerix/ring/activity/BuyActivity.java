/*
 * Builds the purchase screen. It fills in the description, the IMEI-based purchase code and the
 * price, and lets the user copy the code or the payee account to the clipboard. The two pay-method
 * check boxes are kept mutually exclusive. A stored "payway" preference picks which box and info
 * panel start active, and whether the method choice is shown at all. The buy button hands a pay
 * code to AlipayHelper, which only acts when it reports itself available.
 */
package com.lanrerix.ring.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanrerix.ring.MyApplication;
import com.lanrerix.ring.R;
import com.lanrerix.ring.util.AlipayHelper;
import com.lanrerix.ring.util.DeviceInfoUtils;
import com.lanrerix.ring.util.PreferenceUtil;
import com.lanrerix.ring.util.ToastUtil;

public class BuyActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
    private TextView descText, imeiText, purchaseCodeText, accountText, amountText;
    private CheckBox alipayCheckBox, wechatCheckBox;
    private Button buyButton;
    private String[] payWay;

    private void restorePayWay() {
        // The preference is a comma pair. Index 1 picks the initial method and index 0 hides the
        // method chooser when it is "0". The stored value must hold at least two fields, since
        // index 1 is read. With the default "1,0", index 1 is "0", so the else branch runs, and
        // index 0 is "1", so the chooser stays visible.
        payWay = PreferenceUtil.getPreference(this, "payway", "1,0").toString().split(",");
        if (payWay[1].equals("1")) {
            wechatCheckBox.setChecked(true);
            alipayCheckBox.setChecked(false);
            findViewById(R.id.layout_wechat_info).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_alipay_info).setVisibility(View.GONE);
        } else {
            alipayCheckBox.setChecked(false);
            wechatCheckBox.setChecked(true);
            findViewById(R.id.layout_wechat_info).setVisibility(View.GONE);
            findViewById(R.id.layout_alipay_info).setVisibility(View.VISIBLE);
        }
        if (payWay[0].equals("0"))
            findViewById(R.id.layout_pay_method).setVisibility(View.GONE);
    }

    private void initViews() {
        descText = findViewById(R.id.desc);
        imeiText = findViewById(R.id.imei);
        purchaseCodeText = findViewById(R.id.purchase_code);
        accountText = findViewById(R.id.account);

        // Falls back to the built-in greeting when no "paydes" preference is stored.
        descText.setText(PreferenceUtil.getPreference(this, "paydes", "欢迎购买任我铃").toString());

        alipayCheckBox = findViewById(R.id.alipay_check);
        wechatCheckBox = findViewById(R.id.wechat_check);
        // Both boxes share one listener, which tells them apart by view id.
        alipayCheckBox.setOnCheckedChangeListener(this);
        wechatCheckBox.setOnCheckedChangeListener(this);

        amountText = findViewById(R.id.amount);
        buyButton = findViewById(R.id.buy);
        buyButton.setOnClickListener(this);

        // The IMEI_info string resource must contain a format placeholder for the IMEI.
        String IMEI = String.format(getResources().getString(R.string.IMEI_info), DeviceInfoUtils.getIMEI(this));
        imeiText.setText(IMEI);
        purchaseCodeText.setOnClickListener(this);
        accountText.setOnClickListener(this);

        // The price comes from the application's database and is formatted into the
        // pay_amount_info resource.
        String amount = String.format(getResources().getString(R.string.pay_amount_info),
                MyApplication.getInstance().getDatabase().getPrice());
        SpannableStringBuilder style = new SpannableStringBuilder(amount);
        // Colours the text red from the sixth character to the end. The formatted string must be
        // at least five characters long for setSpan to accept these bounds.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.holo_red_light)),
                5, amount.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        amountText.setText(style);

        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    /**
     * Keeps exactly one box checked. Checking a box unchecks the other. Unchecking a box while the
     * other is also unchecked re-checks the one just cleared.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.alipay_check:
                if (isChecked) {
                    // This call fires the listener again for the wechat box with false. The alipay
                    // box is already checked by then, so that nested call does not re-check
                    // wechat.
                    wechatCheckBox.setChecked(false);
                } else {
                    if (!alipayCheckBox.isChecked() && !wechatCheckBox.isChecked())
                        alipayCheckBox.setChecked(true);
                }
                break;

            case R.id.wechat_check:
                if (isChecked) {
                    alipayCheckBox.setChecked(false);
                } else {
                    if (!alipayCheckBox.isChecked() && !wechatCheckBox.isChecked())
                        wechatCheckBox.setChecked(true);
                }
                break;
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.back_layout:
                finish();
                break;

            case R.id.buy:
                // With Alipay chosen while the pay-method choice is shown, nothing is started here
                if (alipayCheckBox.isChecked() && findViewById(R.id.layout_pay_method).getVisibility() == View.VISIBLE)
                    break;
                if (wechatCheckBox.isChecked()) {
                    pay("YOUR_ALIPAY_PAY_CODE");
                } else {
                    // Forces the wechat box on, which through onCheckedChanged also clears the
                    // alipay box before paying.
                    wechatCheckBox.setChecked(true);
                    pay("YOUR_ALIPAY_PAY_CODE");
                }
                break;

            // The purchase code copied is the device IMEI itself.
            case R.id.purchase_code:
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("IMEI", DeviceInfoUtils.getIMEI(this)));
                ToastUtil.showToast(this, "购买码已复制");
                break;

            case R.id.account:
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("ali", "payee@mail.example"));
                ToastUtil.showToast(this, "支付宝账户已复制");
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_buy);

        setTitleBar("", getResources().getString(R.string.buy_description), null);
        // initViews must run before restorePayWay, because restorePayWay uses the check box fields
        // that initViews assigns.
        initViews();
        restorePayWay();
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

    /**
     * When AlipayHelper reports it is not available, nothing happens and the user gets no message.
     */
    private void pay(String aliPayCode){
        if (AlipayHelper.isAvailable(this)) AlipayHelper.doPay(this, aliPayCode);
    }
}
