/*
 * Builds the list of apps offered for locking. It queries every activity that answers a
 * main/launcher intent, skips this app's own package and any entry with an empty package or label,
 * and keeps one AppInfo per package. Entries whose package is in the given set are marked checked.
 * Any failure is only logged, and whatever was collected up to that point is returned, so the
 * result is never null but may be empty or partial.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.zennolix.fingerprintpassword.fingerprintapplock.bean.AppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AppListLoader {

    public static List<AppInfo> loadLaunchableApps(Context context, HashSet<String> lockingSet) {
        ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();

        try {
            // A package with several launcher activities resolves once per activity; this set
            // keeps only the first hit, so a package seen twice still yields one AppInfo.
            HashSet<String> addedPackages = new HashSet<String>();
            PackageManager pm = context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
            for (ResolveInfo info : apps) {
                String pkg = info.activityInfo.packageName;
                if(pkg.equals(context.getPackageName())){
                    continue;
                }

                String appName = pm.getApplicationLabel(info.activityInfo.applicationInfo).toString();
                if(!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(appName)) {
                    if(!addedPackages.contains(pkg) ) {
                        AppInfo appInfo = new AppInfo();
                        appInfo.setPackageName(pkg);
                        appInfo.setLabel(appName);
                        // A missing icon leaves the entry without one, but it is still added to
                        // the list.
                        try {
                            appInfo.setIcon(pm.getApplicationIcon(pkg));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // A null set means no entry starts checked.
                        if(lockingSet != null && lockingSet.contains(pkg)){
                            appInfo.setChecked(true);
                        }
                        appInfos.add(appInfo);
                        addedPackages.add(pkg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appInfos;
    }
}
