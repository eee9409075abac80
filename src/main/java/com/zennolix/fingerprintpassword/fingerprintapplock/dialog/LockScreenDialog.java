/*
 * Offers lock screen protection in a dialog placed near the top of the screen, over a background
 * image loaded with Glide. The checkbox writes the lock-screen-password preference on every
 * change, independent of the buttons. Open logs an analytics click, sets the lock screen
 * preference to true and sends an "intent_lockscreen_enable" broadcast before dismissing. Close
 * only logs and dismisses. Touches outside the dialog do not close it.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.analytics.event.EventLogger;
import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.DisplayUtils;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.bumptech.glide.Glide;

import java.util.HashMap;

public class LockScreenDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Context context;
    private AppCompatCheckBox enableCheckBox;

    public LockScreenDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // The offset from the top edge is one seventh of the screen height in pixels; with integer
        // division a 1920 px screen gives 1920 / 7 = 274.
        layoutParams.y = DisplayUtils.getScreenHeight(context) / 7;
        window.setAttributes(layoutParams);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_lockscreen);
        setCanceledOnTouchOutside(false);

        initViews();
    }

    private void initViews() {
        enableCheckBox = findViewById(R.id.checkbox);
        // The box starts from the stored setting. The listener is attached after setChecked, so
        // this initial value is not written back.
        enableCheckBox.setChecked(PreferencesUtil.isLockScreenPasswordEnabled(context));
        enableCheckBox.setOnCheckedChangeListener(this);

        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_open).setOnClickListener(this);

        ImageView ivBg = findViewById(R.id.iv_bg);
        // Glide decodes the drawable as a static bitmap off the main thread and sets it on the
        // background view when ready.
        Glide.with(context)
                .asBitmap()
                .load(R.drawable.lockscreen_dialog)
                .into(ivBg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                HashMap<String, String> map = new HashMap<>();
                map.put("ClickAction", "Close");
                EventLogger.logEvent("LockScreenDialog", map);
                dismiss();
                break;
            case R.id.tv_open:
                // Both cases share the switch's scope, so this reuses the map variable declared
                // above; a fresh map is still built for each click.
                map = new HashMap<>();
                map.put("ClickAction", "Open");
                EventLogger.logEvent("LockScreenDialog", map);
                // The enabled state is stored first, then announced by a broadcast carrying the
                // same true value in its LockScreenEnabled extra.
                PreferencesUtil.setLockScreenEnabled(context, true);
                Intent intent = new Intent("intent_lockscreen_enable");
                intent.putExtra("LockScreenEnabled", true);
                context.sendBroadcast(intent);
                dismiss();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs on every toggle and saves at once; neither button reads or reverts the box, so any
        // toggle is kept when the dialog closes.
        PreferencesUtil.setLockScreenPasswordEnabled(context, isChecked);
    }

}
