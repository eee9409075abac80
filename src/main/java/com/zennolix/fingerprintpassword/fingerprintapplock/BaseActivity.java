/*
 * Base activity for the app's screens that subclasses opt into in two steps: setupStatusBar,
 * called before setContentView as ThemeDetailActivity does, and initViews, called after the layout
 * is set. Each lifecycle callback calls the superclass first and then logs its name, and closing
 * always goes through finish so the fade applies.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.util.EventLogger;

/**
 * Base for the app's screens. It logs each lifecycle step and applies a fade transition when
 * finished.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Set only when initViews finds a toolbar; it stays null otherwise.
     */
    protected TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the window's background drawable, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);
        EventLogger.logEvent("BaseActivity:onCreate");
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventLogger.logEvent("BaseActivity:onStop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogger.logEvent("BaseActivity:onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventLogger.logEvent("BaseActivity:onStart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventLogger.logEvent("BaseActivity:onDestroy");
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Does nothing when the layout has no view with id toolbar; otherwise the toolbar becomes the
     * action bar with an empty title and an up arrow whose click goes through finish and its fade.
     */
    protected void initViews() {
        Toolbar toolBar = findViewById(R.id.toolbar);
        if (toolBar != null) {
            setSupportActionBar(toolBar);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            titleView = findViewById(R.id.tv_title);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 21 and later the next block clears this flag again, so the translucent status
            // bar remains only on API 19 and 20.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Content is laid out behind the status bar, which the window then paints itself in
            // primary_dark.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_dark));
        }
    }
}
