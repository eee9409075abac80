/*
 * Offers an app update; closing or tapping update logs an UpdateDialog event with the chosen
 * ClickAction, update also opens the store page, and both then dismiss the dialog.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.EventLogger;

import java.util.HashMap;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    private Context context;

    public UpdateDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_update);
        // Outside touches don't close it; only the two buttons or the back key do, and back logs
        // no event.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_update).setOnClickListener(this);

        ImageView imgBg = findViewById(R.id.iv_bg);
        // Glide loads the shared background drawable into the image view.
        com.bumptech.glide.Glide.with(context).load(R.drawable.dialog_bg).into(imgBg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // Both buttons log the same event name with a different ClickAction value before
                // dismissing, so closes and updates can be told apart.
                HashMap<String, String> param = new HashMap<>();
                param.put("ClickAction", "Close");
                com.analytics.event.EventTracker.logEvent("UpdateDialog", param);
                dismiss();
                break;
            case R.id.tv_update:
                HashMap<String, String> param2 = new HashMap<>();
                param2.put("ClickAction", "update");
                com.analytics.event.EventTracker.logEvent("UpdateDialog", param2);
                EventLogger.openStorePage(context);
                dismiss();
                break;
            default:
                break;
        }
    }
}
