/*
 * A one-shot started service: each start runs the foreground step at most once and then stops
 * itself, and START_NOT_STICKY keeps the system from restarting it. Nothing but the stop happens
 * unless attach() has stored a service first.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * API 18-24: puts the attached service in the foreground under notification id 1220, then takes
 * its own foreground state (and with it the shared notification) away and stops.
 */
public class EcmoService extends Service {
    /**
     * Static, so it outlives any one EcmoService; only attach() writes it.
     */
    private static Service attached;

    public static void attach(Service service) {
        attached = service;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (attached != null) {
                attached.startForeground(1220, new Notification());
                startForeground(1220, new Notification());
                stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopSelf();
        return START_NOT_STICKY;
    }
}
