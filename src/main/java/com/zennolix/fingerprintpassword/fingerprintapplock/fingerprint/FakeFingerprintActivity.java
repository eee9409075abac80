/*
 * A blank screen that keeps the shared FingerprintAuthHelper listening for a fingerprint only
 * while it is in the foreground, and passes results to a listener handed in through start().
 * start() puts the listener in a static field and launches the screen as a new task without
 * animation. onResume starts listening and onPause stops it. A tap on the root view or a call to
 * dismiss() finishes the screen, which clears the static listener and instance. dismiss() reaches
 * only the screen created last, because each onCreate overwrites instance.
 */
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

public class FakeFingerprintActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set by start() before launch and cleared in finish(). It is shared by every instance.
     */
    private static FingerprintAuthHelper.AuthListener authListener;
    public static FakeFingerprintActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_fake_fingerprint);
        findViewById(R.id.rl_root).setOnClickListener(this);
        // Set after the layout and click handler are ready, so dismiss() only ever finishes a
        // screen that has finished onCreate.
        instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("FakeFingerprintActivity", "onResume:"+hashCode());
        // onPause cancels listening, so it must start again on every resume.
        if (authListener != null) {
            FingerprintAuthHelper.getInstance(this)
                    .startListening(authListener);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.i("FakeFingerprintActivity", "onPause");
        // stopListening also drops the helper's listener, so a result that arrives after the pause
        // reaches no one.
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
        instance = null;
        // Zero animations on exit match the FLAG_ACTIVITY_NO_ANIMATION used on launch.
        overridePendingTransition(0, 0);
    }

    public static void start(Context context, FingerprintAuthHelper.AuthListener authListener) {
        // The listener is stored before launching, so onResume finds it. If startActivity throws,
        // the field stays set.
        FakeFingerprintActivity.authListener = authListener;
        try {
            Intent intent = new Intent(context, FakeFingerprintActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as a service,
            // start this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismiss() {
        try {
            if (instance != null) {
                // finish() nulls instance, so a second dismiss() does nothing.
                instance.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        finish();
    }
}
