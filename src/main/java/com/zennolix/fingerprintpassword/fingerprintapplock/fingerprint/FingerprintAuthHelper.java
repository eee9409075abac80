/*
 * A single helper for the whole process that wraps FingerprintManagerCompat. It reports whether
 * fingerprint unlock can be used and runs fingerprint authentication. checkAvailability() walks
 * through the OS version, the permission, the hardware and enrolled prints, and the secure
 * keyguard, then caches the answer for isAvailable(). startListening() stores a listener and
 * starts authentication with a new CancellationSignal. stopListening() cancels that signal and
 * drops the listener. The callbacks read the shared listener field when they fire, so once
 * stopListening() has run, late results go nowhere.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.fingerprint;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.util.Log;

/**
 * 指纹相关帮助类
 * <p/>
 */
public class FingerprintAuthHelper {

    private Context context;
    private KeyguardManager keyguardManager;
    private static FingerprintAuthHelper instance;
    private boolean available;
    private CancellationSignal cancellationSignal;
    private FingerprintManagerCompat fingerprintManager;
    private AuthListener listener;

    public static FingerprintAuthHelper getInstance(Context context) {
        // Only the first caller's context is kept; the context passed on later calls is ignored.
        if (instance == null) {
            instance = new FingerprintAuthHelper(context);
        }
        return instance;
    }

    private FingerprintAuthHelper(Context context) {
        this.context = context;
        keyguardManager = (KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE);
        fingerprintManager = FingerprintManagerCompat.from(this.context);
    }

    /**
     * 检查相关设置是否就绪
     */
    public boolean checkAvailability() {
        // Each failed check sets false in turn, and the keyguard decides only if every check
        // passes. Example: on Android M, with the permission granted and a print enrolled but no
        // screen lock set, the result is false.
        if (!isAtLeastMarshmallow()) {
            available = false;
        } else if (lacksFingerprintPermission()) {
            available = false;
        } else if (fingerprintManager == null || !isFingerprintReady()) {
            available = false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            available = keyguardManager.isKeyguardSecure();
        } else {
            available = false;
        }
        return available;
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public boolean isFingerprintReady() {
        // Both must hold: a sensor is present and at least one fingerprint is enrolled.
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    private boolean lacksFingerprintPermission() {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 开启指纹监听
     */
    public void startListening(final AuthListener listener) {
        // The callbacks look up the listener through this field when they fire, not through the
        // parameter.
        this.listener = listener;
        cancellationSignal = new CancellationSignal();
        try {
            // No crypto object is passed, so a success only shows that an enrolled finger matched.
            // It is not tied to any key.
            fingerprintManager.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // Errors, including the cancel caused by stopListening(), are only logged and
                    // never reach the listener.
                    Log.i("FingerprintAuthHelper", "onAuthenticationError:" + errString);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    Log.i("FingerprintAuthHelper", "onAuthenticationSucceeded");
                    if (FingerprintAuthHelper.this.listener != null) {
                        FingerprintAuthHelper.this.listener.onSucceeded();
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    Log.i("FingerprintAuthHelper", "onAuthenticationHelp");
                }

                @Override
                public void onAuthenticationFailed() {
                    // This fires for a finger that was read but did not match. Authentication
                    // keeps going, so onFailed can come several times before onSucceeded.
                    Log.i("FingerprintAuthHelper", "onAuthenticationFailed");
                    if (FingerprintAuthHelper.this.listener != null) {
                        FingerprintAuthHelper.this.listener.onFailed();
                    }
                }
            }, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止指纹监听
     */
    public void stopListening() {
        if (cancellationSignal != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                cancellationSignal.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even when nothing was running, which also stops callbacks from a session that
        // was never cancelled.
        listener = null;
    }

    public boolean isAvailable() {
        // The value from the last checkAvailability() call. It is false if that method was never
        // called.
        return available;
    }

    public interface AuthListener {
        /**
         * 指纹验证成功
         */
        void onSucceeded();

        /**
         * 指纹验证失败
         */
        void onFailed();
    }
}
