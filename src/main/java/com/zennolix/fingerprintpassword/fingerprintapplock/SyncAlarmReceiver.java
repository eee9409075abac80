/*
 * On each alarm broadcast, starts LockService from the application context, and starts
 * BillingService at most once every two hours (2 * 60 * 60 * 1000 ms).
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.zennolix.fingerprintpassword.fingerprintapplock.billing.BillingService;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

public class SyncAlarmReceiver extends WakefulBroadcastReceiver {

    /**
     * Static, so it holds only for the process's life; it starts at zero, so the first broadcast
     * after a process start always starts billing.
     */
    private static long lastBillingSync;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("SyncAlarmReceiver","onReceive");
        Context appContext=context.getApplicationContext();
        appContext.startService(new Intent(appContext,LockService.class));
        if (System.currentTimeMillis() - PreferencesUtil.getLastSyncTime(appContext) > 8 * 60 * 60 * 1000) {
        }
        if (System.currentTimeMillis() - lastBillingSync > 2 * 60 * 60 * 1000) {
            context.startService(new Intent(context, BillingService.class));
            lastBillingSync = System.currentTimeMillis();
        }
    }
}
