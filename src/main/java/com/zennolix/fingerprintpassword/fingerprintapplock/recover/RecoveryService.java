/*
 * A short-lived service whose only job is to start LockService and then stop itself. On Android O
 * and later it first creates its own low-importance notification channel and enters the
 * foreground, because a service launched with startForegroundService must call startForeground.
 * All of the work happens in onCreate, and onStartCommand only logs.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.recover;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zennolix.fingerprintpassword.fingerprintapplock.LockService;
import com.zennolix.fingerprintpassword.fingerprintapplock.R;

public class RecoveryService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("RecoveryService", "onCreate");
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.O) {
            String channelId = "com.zennolix.fingerprintpassword.fingerprintapplock.recovery";
            String channelName = "Applock";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Calling createNotificationChannel again with the same id does not create a duplicate
            // channel.
            manager.createNotificationChannel(channel);


            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
            Notification notification = notificationBuilder.setSmallIcon(R.drawable.ic_foreground_noti)
                    .setContentTitle("Applock")
                    .setContentText("Protect your privacy")
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .build();
            // startForeground needs a non-zero notification id.
            startForeground(1240, notification);
        }
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.O) {
            startForegroundService(new Intent(getApplicationContext(), LockService.class));
        } else {
            startService(new Intent(getApplicationContext(), LockService.class));
        }

        // The service stops right after handing off to LockService, so it does not keep running.
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("RecoveryService", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("RecoveryService", "onDestroy");
    }
}
