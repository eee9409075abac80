/*
 * Checks each permission and opens the screen that grants it. Usage access and overlays are asked
 * of the system. The autostart flag lives in the private preferences file "permit" and is written
 * only by openAutoRunSettings, after its screen has opened. Every open method goes through
 * startSettings, which swallows a failed launch.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.device.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

/**
 * The permissions the lock needs: usage access (API 21+), drawing over apps (API 23+) and the
 * autostart screen some ROMs add. No API reads the autostart state, so it counts as enabled once
 * its settings screen has been opened.
 */
public class FeatureSupport {

    /** Autostart managers by manufacturer: package, activity. */
    private static final String[][] AUTO_RUN = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
    };

    public static boolean isUsageAccessSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasUsageAccess(Context context) {
        // Below API 21 there is no usage-access permission to ask for, so the check always passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing. Only MODE_ALLOWED counts as granted,
        // so MODE_DEFAULT reads as not granted.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isOverlayPermissionRequired(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean canDrawOverlays(Context context) {
        // Settings.canDrawOverlays exists only from API 23, and the short-circuit keeps older
        // devices from reaching it.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Compares Build.MANUFACTURER with column 0, ignoring case, and returns the first matching
     * row, or null for any other maker. Columns 1 and 2 are the package and activity to launch.
     */
    private static String[] autoRunEntry() {
        for (String[] entry : AUTO_RUN) {
            if (entry[0].equalsIgnoreCase(Build.MANUFACTURER)) {
                return entry;
            }
        }
        return null;
    }

    public static boolean isAutoRunSupported() {
        return autoRunEntry() != null;
    }

    public static boolean isAutoRunEnabled(Context context) {
        // Defaults to false, so after a fresh install or cleared data autostart reads as off until
        // its screen has opened once.
        return context.getSharedPreferences("permit", Context.MODE_PRIVATE).getBoolean("auto_run", false);
    }

    public static void openUsageAccessSettings(Activity activity) {
        startSettings(activity, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    public static void openOverlaySettings(Activity activity) {
        startSettings(activity, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }

    public static void openAutoRunSettings(Activity activity) {
        String[] entry = autoRunEntry();
        // The flag is stored only when the launch succeeded. If this ROM lacks the activity, the
        // flag stays false.
        if (entry != null && startSettings(activity, new Intent().setComponent(new ComponentName(entry[1], entry[2])))) {
            activity.getSharedPreferences("permit", Context.MODE_PRIVATE).edit().putBoolean("auto_run", true).apply();
        }
    }

    private static boolean startSettings(Activity activity, Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
