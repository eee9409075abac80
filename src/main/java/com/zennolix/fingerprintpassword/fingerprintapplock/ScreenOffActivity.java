/*
 * Shows a full-screen layout with transparent system bars that closes on any tap on its root view.
 * The static instance points to this activity from a successful setContentView until finish, so
 * other code can find and close it.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

public class ScreenOffActivity extends Activity implements View.OnClickListener{

    public static ScreenOffActivity instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ScreenOffActivity", "onCreate");
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // If the layout cannot be set up, the screen finishes and instance is never set.
        try {
            setContentView(R.layout.activity_screen_off);
            findViewById(R.id.fl_root).setOnClickListener(this);
            instance = this;
        }
        catch (Exception e){
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Cleared on every finish, including taps on the root, so instance never outlives a closed
        // screen.
        instance = null;
    }
}
