/*
 * Keeps LockService running as a side effect of this service's own start, and asks the system to
 * recreate this service after it is killed.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.core.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zennolix.fingerprintpassword.fingerprintapplock.LockService;

/**
 * Below API 21 (no JobScheduler) this sticky service in the main process restarts LockService
 * whenever the system starts it again.
 */
public class DaemonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            startService(new Intent(getApplicationContext(), LockService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a kill the system recreates the service and calls onStartCommand again, possibly
        // with a null intent, and that call starts LockService again.
        return START_STICKY;
    }
}
