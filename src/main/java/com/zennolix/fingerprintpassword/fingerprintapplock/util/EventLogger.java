/*
 * Logs to logcat and opens other apps' screens through the private start helper, which adds
 * FLAG_ACTIVITY_NEW_TASK and turns a missing target activity into a logged warning and a false
 * result. That result drives the fallbacks: launchApp opens the store page when the app cannot be
 * started, and the store page moves from the market: link to the web link when nothing handles
 * market:. Every method is static and keeps no state.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.zennolix.fingerprintpassword.fingerprintapplock.R;

/** Event log (android.util.Log, nothing sent) and the app's links to other apps, the store and mail. */
public class EventLogger {
    private static final String TAG = "EventLogger";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event: " + event);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the app when it is installed, else opens its store page. */
    public static void launchApp(Context context, String packageName) {
        // Null when the package is not installed or has no launcher activity; start is then
        // skipped by the short-circuit.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null || !start(context, intent)) {
            openStorePage(context, packageName);
        }
    }

    public static void openApp(Context context, String packageName) {
        launchApp(context, packageName);
    }

    public static void openLink(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openStorePage(Context context) {
        openStorePage(context, context.getPackageName());
    }

    private static void openStorePage(Context context, String packageName) {
        // Handled by a store app if one is installed; otherwise the same details page opens as a
        // web link.
        if (!start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))) {
            openLink(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void sendFeedback(Context context) {
        // ACTION_SENDTO with a bare mailto: limits the choice to mail apps and leaves the
        // recipient empty; with none installed only a warning is logged.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " Feedback");
        start(context, intent);
    }

    private static boolean start(Context context, Intent intent) {
        try {
            // Adds the flag to the caller's intent; it lets a service or application context start
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + intent);
            return false;
        }
    }
}
