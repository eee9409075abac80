/*
 * Lets the user pick one of five lock delays, stored in milliseconds through PreferencesUtil.
 * initViews checks the radio button that matches the stored value. Each click saves the new value,
 * logs a LockDelayTime analytics event with a readable label and closes the dialog half a second
 * later. getSelectedDelay gives the value read on open, replaced by the last click.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import com.analytics.event.EventLogger;
import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

import java.util.HashMap;

public class LockDelayDialog extends AppCompatDialog implements View.OnClickListener {
    private Context context;
    private RadioButton rb30Sec;
    private RadioButton rb1Min;
    private RadioButton rb5Min;
    private RadioButton rb10Min;
    private RadioButton rb30Min;

    /**
     * In milliseconds. It starts as the stored preference and keeps that value even when it
     * matches none of the five options.
     */
    private long selectedDelay;

    public LockDelayDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.ldialog_select_delay);
        initViews();
    }

    private void initViews() {
        rb30Sec = findViewById(R.id.rb_30_sec);
        rb1Min = findViewById(R.id.rb_1_min);
        rb5Min = findViewById(R.id.rb_5_min);
        rb10Min = findViewById(R.id.rb_10_min);
        rb30Min = findViewById(R.id.rb_30_min);

        long delay = PreferencesUtil.getLockDelay(context);

        // The five constants are 30 seconds and 1, 5, 10 and 30 minutes in milliseconds, for
        // example 5 * 60 * 1000 = 300000. A stored delay equal to none of them leaves every button
        // unchecked.
        if (delay == 30000L) {
            rb30Sec.setChecked(true);
        } else if (delay == 60000L) {
            rb1Min.setChecked(true);
        } else if (delay == 300000L) {
            rb5Min.setChecked(true);
        } else if (delay == 600000L) {
            rb10Min.setChecked(true);
        } else if (delay == 1800000L) {
            rb30Min.setChecked(true);
        }

        // Set whether or not a button matched, so reading getSelectedDelay without any click
        // returns the stored value unchanged.
        selectedDelay = delay;

        // These are click listeners, not check-change listeners, so tapping the button that is
        // already checked still saves and logs its value again and closes the dialog.
        rb30Sec.setOnClickListener(this);
        rb1Min.setOnClickListener(this);
        rb5Min.setOnClickListener(this);
        rb10Min.setOnClickListener(this);
        rb30Min.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> map = new HashMap<String, String>();

        // Each case writes the preference at once and puts the matching label into the event map.
        switch (v.getId()) {
            case R.id.rb_30_sec:
                selectedDelay = 30000L;
                PreferencesUtil.setLockDelay(context, selectedDelay);
                map.put("LockDelayTime", "30sec");
                break;
            case R.id.rb_1_min:
                selectedDelay = 60000L;
                PreferencesUtil.setLockDelay(context, selectedDelay);
                map.put("LockDelayTime", "1min");
                break;
            case R.id.rb_5_min:
                selectedDelay = 300000L;
                PreferencesUtil.setLockDelay(context, selectedDelay);
                map.put("LockDelayTime", "5min");
                break;
            case R.id.rb_10_min:
                selectedDelay = 600000L;
                PreferencesUtil.setLockDelay(context, selectedDelay);
                map.put("LockDelayTime", "10min");
                break;
            case R.id.rb_30_min:
                selectedDelay = 1800000L;
                PreferencesUtil.setLockDelay(context, selectedDelay);
                map.put("LockDelayTime", "30min");
                break;
        }

        // Only the five buttons fill the map, so a click from any other view would skip logging
        // but still close the dialog below.
        if (map != null && map.size() > 0) {
            EventLogger.logEvent("LockDelayTime", map);
        }

        // The 500 ms pause lets the new check show before the dialog closes; the Handler posts to
        // the clicking thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 500);
    }

    public long getSelectedDelay() {
        return selectedDelay;
    }
}
