/*
 * Starts LockService from the application context. The intent's action is never read, so any
 * broadcast routed here triggers the start.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zennolix.fingerprintpassword.fingerprintapplock.LockService;

/**
 * Restarts LockService after boot (and for subclasses on their own broadcasts).
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        // From API 26 background service starts are refused, so startForegroundService is used.
        // LockService must then call startForeground promptly, or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appContext.startForegroundService(new Intent(appContext, LockService.class));
        } else {
            appContext.startService(new Intent(appContext, LockService.class));
        }
    }
}
