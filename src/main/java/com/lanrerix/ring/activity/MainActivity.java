/*
 * Builds the main screen under a custom title bar and records the first-start time in preferences
 * only once. Tapping the title bar's right button opens the buy screen.
 */
package com.lanrerix.ring.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lanrerix.ring.R;
import com.lanrerix.ring.util.PreferenceUtil;

/**
 * The main screen: the title bar with the buy button above the ring mode and the ring list, both
 * fragments of the layout.
 */
public class MainActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls can't swap
        // places.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        setTitleBar(getResources().getString(R.string.app_name), "", this);
        // The first start begins the trial; the ring change services count its days from here.
        if ("0".equals(PreferenceUtil.getPreference(this, "installTime", "0").toString())) {
            // putPreference stores a String as text, so later reads return the millisecond count
            // as a String and the "0" check above stays false from then on.
            PreferenceUtil.putPreference(this, "installTime", String.valueOf(System.currentTimeMillis()));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_btn1) {
            startActivity(new Intent(this, BuyActivity.class));
        }
    }
}
