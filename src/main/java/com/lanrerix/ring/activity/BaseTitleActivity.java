package com.lanrerix.ring.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lanrerix.ring.R;

/**
 * Base for screens with the shared title bar; the activity serves as its own click listener and
 * handler callback.
 */
public abstract class BaseTitleActivity extends FragmentActivity implements View.OnClickListener,
        Handler.Callback {
    public BaseTitleActivity() {
        new Handler(this);
    }

    public void setTitleBar(String titleHuh, String subTitle, View.OnClickListener titleListener) {
        ((ImageView) findViewById(R.id.title_back)).setOnClickListener(titleListener);
        ((TextView) findViewById(R.id.title_right_btn1)).setOnClickListener(titleListener);
        TextView title = (TextView) findViewById(R.id.title_center_tv);
        // A null or empty title hides the title view, and only a shown title gets the click
        // listener; the subtitle is hidden the same way.
        if (TextUtils.isEmpty(titleHuh)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(titleHuh);
            title.setOnClickListener(titleListener);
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
        // Returning false marks no message as handled here; subclasses override this to handle
        // their own.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }
}
