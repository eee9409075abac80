package com.zennolix.fingerprintpassword.fingerprintapplock.fingerprint;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.zennolix.fingerprintpassword.fingerprintapplock.R;

/**
 * Full-screen activity that listens for a fingerprint while it is in front; a tap anywhere on the
 * root view closes it. The listener is handed over through a static field because an Intent cannot
 * carry it.
 */
public class FakeFPLockScreenActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set by start() before launch and cleared in finish(). It is shared by every instance of
     * this class.
     */
    private static FingerprintAuthHelper.AuthListener authListener;
    /**
     * Holds the latest created instance until finish() runs, so dismiss() can close the screen
     * from outside.
     */
    public static FakeFPLockScreenActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        // Portrait is requested on every version except API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_fake_fingerprint);
        findViewById(R.id.rl_root).setOnClickListener(this);
        instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("FakeFingerprintActivity", "onResume:"+hashCode());
        // Listening restarts on every resume because onPause() cancels it. After finish() has
        // cleared the listener, a resume starts nothing.
        if (authListener != null) {
            FingerprintAuthHelper.getInstance(this)
                    .startListening(authListener);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.i("FakeFingerprintActivity", "onPause");
        // This also clears the helper's listener, so no result reaches the caller while paused.
        FingerprintAuthHelper.getInstance(this)
                .stopListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("FakeFingerprintActivity", "onStop" + hashCode());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("FakeFingerprintActivity", "onDestroy:"+hashCode());
    }

    @Override
    public void finish() {
        super.finish();
        Log.i("FakeFingerprintActivity", "finish");
        // Cleared on finish, not on destroy: a recreated or newly started screen may already
        // have been handed the listener when this one is destroyed.
        authListener = null;
        // Cleared here rather than in onDestroy, so dismiss() does nothing once finishing has
        // begun.
        instance = null;
        // Zero animations keep the exit as instant as the NO_ANIMATION launch.
        overridePendingTransition(0, 0);
    }

    public static void start(Context context, FingerprintAuthHelper.AuthListener authListener) {
        FakeFPLockScreenActivity.authListener = authListener;
        Intent intent = new Intent(context, FakeFPLockScreenActivity.class);
        // NEW_TASK lets a non-Activity context, such as a service, start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    public static void dismiss() {
        if (instance != null) {
            instance.finish();
        }
    }


    @Override
    public void onClick(View v) {
        finish();
    }
}
