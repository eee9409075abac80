/*
 * A bound service that exposes LockScreenAidl, so callers can show the lock-screen window or bring
 * it back to its resumed state. Binder calls can arrive on a binder thread, so both calls post
 * their work to a Handler. That Handler runs on the thread that created the service, and all
 * LockScreenWindow work happens there. START_STICKY asks the system to restart the service after
 * it is killed.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.lockscreeen;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class LockScreenService extends Service {
    private LockScreenWindow lockScreen;
    /**
     * Created along with the service, so it runs work on the service's main thread and keeps show
     * and resume requests in order.
     */
    private Handler handler = new Handler();
    private final LockScreenAidl.LockScreenAidlStub binder = new LockScreenAidl.LockScreenAidlStub() {

        @Override
        public void show() {
            showLockScreen();
        }

        @Override
        public void hide() {
            // hide does not remove the window; it only calls onScreenResume on a live window.
            resumeLockScreen();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("LockScreenService", "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("LockScreenService", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LockScreenService", "onStartCommand");
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests are dropped, so no window is created after the service is gone.
        handler.removeCallbacksAndMessages(null);
        Log.i("LockScreenService", "onDestroy");
    }

    private void showLockScreen() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A window is built only if none exists or the last one was destroyed. Repeated
                // show calls while a window is up do nothing.
                if (lockScreen == null || lockScreen.isDestroyed()) {
                    lockScreen = new LockScreenWindow(getApplicationContext());
                    lockScreen.show();
                }
            }
        });
    }

    private void resumeLockScreen() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing happens when there is no live window.
                if (lockScreen != null && !lockScreen.isDestroyed()) {
                    lockScreen.onScreenResume();
                }
            }
        });
    }

}
