/*
 * Reacts to package broadcasts after running the inherited BootCompletedReceiver handling, and
 * always makes sure LockService is running. On a fresh install, and only while the install-lock
 * preference is on, it opens PackageAddedActivity for the new package unless that package is
 * already locked. When a package is fully removed, it looks for the remote theme supplied by that
 * package, and if that theme is the current one it switches to a built-in theme id. Any other
 * action gets only the service start.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zennolix.fingerprintpassword.fingerprintapplock.LockService;
import com.zennolix.fingerprintpassword.fingerprintapplock.PackageAddedActivity;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.Theme;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeStore;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

import java.util.Map;

public class AppInstallReceiver extends BootCompletedReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent);
        Context appContext = context.getApplicationContext();
        // From Android O on, background service starts must go through startForegroundService, and
        // the service then has to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            appContext.startForegroundService(new Intent(appContext, LockService.class));
        }
        else
        {
            appContext.startService(new Intent(appContext, LockService.class));
        }
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
        {
            // EXTRA_REPLACING is true when an existing package is updated, and updates never
            // trigger the lock prompt.
            boolean isAppUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            Log.i("AppInstallReceiver", "Is app update: " + isAppUpdate);
            if (!isAppUpdate && PreferencesUtil.isInstallAppLocked(context))
            {
                if (TextUtils.isEmpty(intent.getDataString()))
                {
                    return;
                }
                // strip the "package:" prefix
                String pkgName = intent.getDataString().substring(8);
                Log.i("AppInstallReceiver", "onReceive: " + pkgName);
                // Packages that are already locked are not offered again.
                if (!PreferencesUtil.getLockedApps(context).contains(pkgName))
                {
                    try
                    {
                        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                        // receiver context, and a failed launch is swallowed, so the only effect
                        // of a failure is that no prompt appears.
                        Intent newIntent = new Intent(context, PackageAddedActivity.class);
                        newIntent.putExtra("intent_extra_package", pkgName);
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(newIntent);
                    }
                    catch (Exception ignore)
                    {

                    }
                }
            }
        }
        else if (intent.getAction().equals(Intent.ACTION_PACKAGE_FULLY_REMOVED))
        {
            if (TextUtils.isEmpty(intent.getDataString()))
            {
                return;
            }

            String pkgName = intent.getDataString().substring(8);

            // The current theme is read before the scan so it can be compared by id.
            Theme current = ThemeManager.getInstance().getCurrentTheme();
            Map<String, Theme> themeMap = ThemeStore.loadThemes();
            for (Map.Entry<String, Theme> entry : themeMap.entrySet())
            {
                Theme theme = entry.getValue();
                // Only remote themes carry a provider package, so local themes are skipped.
                if (theme.getResType() == Theme.THEME_REMOTE)
                {
                    if (pkgName.equals(theme.getPackageName()))
                    {
                        if (current != null && current.getId() == theme.getId())
                        {
                            // the removed package provided the current theme, switch away from it
                            if (theme.getThemeType() == Theme.THEME_PIN)
                            {
                                ThemeManager.getInstance().switchTheme(0);
                            }
                            else
                            {
                                ThemeManager.getInstance().switchTheme(2);
                            }
                        }
                        // Stops at the first theme from this package, whether or not that theme
                        // was current.
                        break;
                    }
                }
            }
        }
    }
}
