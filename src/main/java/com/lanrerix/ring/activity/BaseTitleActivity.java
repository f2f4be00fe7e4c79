/*
 * Base for activities that share one title bar and also serve as click listeners and Handler
 * callbacks. setTitleBar gives the back button, the right button and the title text one listener.
 * It shows or hides each of the two title texts by whether its string is empty. The default
 * handleMessage reports every message as unhandled.
 */
package com.lanrerix.ring.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lanrerix.ring.R;

public abstract class BaseTitleActivity extends FragmentActivity implements View.OnClickListener,
        Handler.Callback {

    /**
     * Call this only after the content view holding these ids is set, because each findViewById
     * result is used without a null check. An empty or null title hides the center text, and that
     * text then gets no listener.
     */
    public void setTitleBar(String title, String subTitle, View.OnClickListener titleListener) {
        findViewById(R.id.title_back).setOnClickListener(titleListener);
        findViewById(R.id.title_right_btn1).setOnClickListener(titleListener);
        TextView titleView = findViewById(R.id.title_center_tv);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            titleView.setOnClickListener(titleListener);
        }

        if (TextUtils.isEmpty(subTitle)) {
            findViewById(R.id.title_center_tv2).setVisibility(View.GONE);
        } else {
            findViewById(R.id.title_center_tv2).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.title_center_tv2)).setText(subTitle);

        }
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }
}
