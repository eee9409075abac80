/*
 * Guides the user to lock this app in the system recents screen and checks whether they reached
 * it. When the activity stops, it records that the feature was enabled if the activity had been
 * visible for over 2 seconds. It then polls the foreground class every 200 ms, up to ten retries,
 * for a known recents activity. When that is found, the button turns into "done" and the next tap
 * finishes the activity.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zennolix.fingerprintpassword.fingerprintapplock.core.ForegroundAppDetector;
import com.zennolix.fingerprintpassword.fingerprintapplock.device.rom.FeatureSupport;
import com.zennolix.fingerprintpassword.fingerprintapplock.device.rom.HuaweiRecents;
import com.zennolix.fingerprintpassword.fingerprintapplock.device.RecentsSupport;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.EventLogger;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.ToastUtil;

public class LockedInRecentsActivity extends BaseActivity {
    /**
     * Set on each resume from the elapsed-realtime clock, so onStop can measure how long the
     * screen was shown.
     */
    private long lastResumeTime;
    private TextView tipText;
    private LottieAnimationView lottieView;
    private ForegroundAppDetector foregroundDetector;
    private Button doneButton;
    /**
     * Once true, the button closes the activity instead of showing the hint again.
     */
    private boolean canFinish;
    /**
     * Counts polls that did not find recents. It is reset on each stop, so every trip away gets a
     * fresh ten retries.
     */
    private int retryCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locked_recents);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastResumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("LockedInRecentsActivity", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("LockedInRecentsActivity", "onStop");
        // Example: resumed at 10000 and stopped at 13500 gives 3500, which is over 2000, so the
        // preference is set. A stop after 1500 ms sets nothing.
        if (SystemClock.elapsedRealtime() - lastResumeTime > 2000) {
            PreferencesUtil.setLockedRecentEnabled(this, true);
        }

        retryCount = 0;
        // The first check comes 200 ms after stopping, which gives the recents screen time to come
        // to the front.
        recentsHandler.sendEmptyMessageDelayed(1, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("LockedInRecentsActivity", "onDestroy");
        // Drops pending polls, so that none runs after the activity is gone.
        recentsHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // disable the transition animation
        overridePendingTransition(0, 0);

        foregroundDetector = new ForegroundAppDetector(getApplicationContext());

        titleView.setText(R.string.whitelist);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tipText = findViewById(R.id.tv_2);
        lottieView = findViewById(R.id.lav);
        doneButton = findViewById(R.id.bt_ok);
        if (FeatureSupport.hasRecentsAnimation()) {
            lottieView.setImageAssetsFolder("recents/images");
            lottieView.setAnimation(FeatureSupport.getRecentsAnimation());
            lottieView.playAnimation();
        }

        if (FeatureSupport.getCurrentRom() instanceof HuaweiRecents) {
            tipText.setText(R.string.lock_recent_2_huawei);
        }
    }

    /**
     * On N and later, or where RecentsSupport reports no support, a tap only shows the hint.
     * Otherwise the first tap enables finishing and the second one finishes.
     */
    public void openRecentTask(View view) {
        if (canFinish) {
            finish();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                EventLogger.log("showToast-lock_recent_1");
                ToastUtil.showToastRes(this, R.string.lock_recent_1);
            } else if(!RecentsSupport.isSupported()) {
                EventLogger.log("showToast-Build_lock_recent_1");
                ToastUtil.showToastRes(this, R.string.lock_recent_1);
            } else {
                canFinish = true;
                doneButton.setText(R.string.done);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler recentsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The package result is unused here. Only the class name read next is compared.
            foregroundDetector.getForegroundPackage();
            String currentClassName = foregroundDetector.getForegroundClassName();
            Log.i("LockedInRecentsActivity", "currentClassName: " + currentClassName);
            if ("com.android.systemui.recents.RecentsActivity".equals(currentClassName) ||
                    "com.coloros.recents.RecentsActivity".equals(currentClassName)) {
                if (FeatureSupport.getCurrentRom() instanceof HuaweiRecents) {
                    EventLogger.log("showToast-lock_recent_2_huawei");
                    ToastUtil.showToastRes(LockedInRecentsActivity.this, R.string.lock_recent_2_huawei);
                } else {
                    EventLogger.log("showToast-lock_recent_2");
                    ToastUtil.showToastRes(LockedInRecentsActivity.this, R.string.lock_recent_2);
                }
                canFinish = true;
                doneButton.setText(R.string.done);
            } else {
                // Each miss shows the hint again and polls again. After ten misses polling stops
                // until the next onStop.
                if (retryCount < 10) {
                    EventLogger.log("showToast-mCount_lock_recent_2");
                    ToastUtil.showToastRes(LockedInRecentsActivity.this, R.string.lock_recent_2);
                    recentsHandler.sendEmptyMessageDelayed(1, 200);
                    retryCount++;
                }
            }
        }
    };
}
