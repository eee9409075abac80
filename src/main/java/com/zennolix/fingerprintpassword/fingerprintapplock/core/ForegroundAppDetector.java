/*
 * Picks a detection path by API level and records the result in two fields that both getters
 * share, so each answer depends on earlier calls on the same instance, and a new instance starts
 * with both values null. Any exception is printed and swallowed, which leaves the earlier values
 * in place.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.core;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * Reads the app in front: the last activity moved to the foreground in the usage events of the
 * last minute (API 21+), or the top task below that. getForegroundClassName() returns the
 * activity found by the last getForegroundPackage() call; with no new event both keep their
 * last values.
 */
public class ForegroundAppDetector {
    private Context context;
    private String foregroundPackage;
    private String foregroundClassName;

    public ForegroundAppDetector(Context context) {
        this.context = context;
    }

    public String getForegroundPackage() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long now = System.currentTimeMillis();
                // The window is 60 * 1000 ms. An app that came to the front before that and has
                // not been brought forward since produces no event here.
                UsageEvents events = usm.queryEvents(now - 60 * 1000, now);
                // A single Event is reused because getNextEvent() overwrites it in place, which is
                // why package and class are copied into the fields straight away.
                UsageEvents.Event event = new UsageEvents.Event();
                while (events != null && events.hasNextEvent()) {
                    events.getNextEvent(event);
                    // Each foreground move overwrites both fields, so after the loop they hold the
                    // latest one. All other event types are skipped.
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        foregroundPackage = event.getPackageName();
                        foregroundClassName = event.getClassName();
                    }
                }
            } else {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                if (tasks != null && !tasks.isEmpty()) {
                    ComponentName top = tasks.get(0).topActivity;
                    foregroundPackage = top.getPackageName();
                    foregroundClassName = top.getClassName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return foregroundPackage;
    }

    public String getForegroundClassName() {
        return foregroundClassName;
    }
}
