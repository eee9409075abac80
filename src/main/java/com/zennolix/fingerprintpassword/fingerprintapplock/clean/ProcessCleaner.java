/*
 * Gathers device memory, storage and per-app usage figures for the clean screen, and asks the
 * system to kill background processes of listed packages. Two scans build AppInfo lists. One walks
 * running services and sums process PSS in megabytes per package; the other collects distinct
 * packages seen in recent usage events. Both skip this app's own package and the system UI
 * package. Both key entries by package in a HashMap, so the returned list has no set order.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.clean;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ProcessCleaner {
    private final ActivityManager activityManager;
    private Context context;
    private final PackageManager packageManager;

    public ProcessCleaner(Context context) {
        this.context = context;
        this.activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        this.packageManager = this.context.getPackageManager();
    }

    /**
     * Reads total RAM from MemoryInfo on Jelly Bean and later, otherwise from /proc/meminfo. It
     * converts bytes to whole megabytes; for example, 3,221,225,472 bytes gives 3072.
     */
    public int getTotalMemoryMb() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        this.activityManager.getMemoryInfo(memoryInfo);
        return (int) ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? memoryInfo.totalMem : readProcMemTotal()) / 1024.0f / 1024.0f);
    }

    /**
     * Memory the system reports as available, truncated to whole megabytes.
     */
    public int getAvailableMemoryMb() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        this.activityManager.getMemoryInfo(memoryInfo);
        return (int) (((float) memoryInfo.availMem) / 1024.0f / 1024.0f);
    }

    /**
     * Reads the first line of /proc/meminfo and drops every non-digit, so "MemTotal: 2048000 kB"
     * gives 2048000. It multiplies those kilobytes by 1024 to get bytes; an IOException leaves the
     * result at 0.
     */
    private long readProcMemTotal() {
        long memTotal = 0;
        try (RandomAccessFile memInfo = new RandomAccessFile("/proc/meminfo", "r")) {
            memTotal = 1024 * Long.parseLong(memInfo.readLine().replaceAll("\\D+", ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return memTotal;
    }

    public ArrayList<AppInfo> getRunningAppInfos(boolean loadIcons) {
        String packageName = this.context.getPackageName();
        HashMap appsByPackage = new HashMap();
        HashSet countedPids = new HashSet();
        List<ActivityManager.RunningServiceInfo> runningServices = this.activityManager.getRunningServices(Integer.MAX_VALUE);
        // Returns an empty list when the service query gives null or nothing.
        if (runningServices == null || runningServices.size() == 0) {
            return new ArrayList();
        }
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
            // Services running under system uids, below the first application uid, are skipped.
            if (runningServiceInfo.uid >= Process.FIRST_APPLICATION_UID) {
                // A pid is recorded once its memory is counted, so other services in the same
                // process do not add it again.
                if (!countedPids.contains(runningServiceInfo.pid)) {
                    String appPackageName = runningServiceInfo.service.getPackageName();
                    if (!(packageName.equals(appPackageName) || "com.android.systemui".equals(appPackageName))) {
                        AppInfo appInfo = (AppInfo) appsByPackage.get(appPackageName);
                        if (appInfo == null) {
                            appInfo = new AppInfo();
                            appInfo.setPackageName(appPackageName);
                            if (loadIcons) {
                                try {
                                    appInfo.setIcon(this.packageManager.getApplicationIcon(appPackageName));
                                } catch (Exception e) {
                                }
                            }
                            try {
                                // If the lookup fails the label stays null, but the app is still
                                // listed.
                                appInfo.setLabel(this.packageManager.getApplicationLabel(this.packageManager.getApplicationInfo(appPackageName, PackageManager.GET_META_DATA)).toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            appsByPackage.put(appPackageName, appInfo);
                        }
                        // PSS comes in kilobytes, and dividing by 1024 gives megabytes; for
                        // example, 51,200 KB adds 50 MB to the package total.
                        Debug.MemoryInfo[] processMemoryInfo = this.activityManager.getProcessMemoryInfo(new int[]{runningServiceInfo.pid});
                        if (processMemoryInfo != null && processMemoryInfo.length > 0) {
                            int totalPss = processMemoryInfo[0].getTotalPss() / 1024;
                            // A process under 1 MB rounds to 0, is not recorded and adds nothing,
                            // but its package stays in the list.
                            if (totalPss > 0) {
                                appInfo.setMemorySize(appInfo.getMemorySize() + totalPss);
                                countedPids.add(runningServiceInfo.pid);
                            }
                        }
                    }
                }
            }
        }
        ArrayList<AppInfo> result = new ArrayList();
        result.addAll(appsByPackage.values());
        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ArrayList<AppInfo> getRecentAppInfos(boolean loadIcons) {
        String packageName = this.context.getPackageName();
        ArrayList result = new ArrayList();
        HashMap appsByPackage = new HashMap();
        UsageStatsManager usageStatsManager = (UsageStatsManager) this.context.getSystemService(Context.USAGE_STATS_SERVICE);
        long currentTimeMillis = System.currentTimeMillis();
        // Queries events from 100 seconds before now to 3 seconds after. If the query throws, the
        // events stay null and an empty list is returned.
        long endTime = currentTimeMillis + 3000;
        UsageEvents usageEvents = null;
        try {
            usageEvents = usageStatsManager.queryEvents(currentTimeMillis - 100000, endTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One Event object is refilled by each getNextEvent call.
        UsageEvents.Event event = new UsageEvents.Event();
        if (usageEvents != null) {
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                String appPackageName = event.getPackageName();
                if (!TextUtils.isEmpty(appPackageName) && !packageName.equals(appPackageName) && !"com.android.systemui".equals(appPackageName)) {
                    // Only the first event of a package creates an entry. Memory size is never set
                    // here and stays 0.
                    if (appsByPackage.get(appPackageName) == null) {
                        AppInfo appInfo = new AppInfo();
                        appInfo.setPackageName(appPackageName);
                        if (loadIcons) {
                            try {
                                appInfo.setIcon(this.packageManager.getApplicationIcon(appPackageName));
                            } catch (Exception e) {
                            }
                        }
                        try {
                            appInfo.setLabel(this.packageManager.getApplicationLabel(this.packageManager.getApplicationInfo(appPackageName, PackageManager.GET_META_DATA)).toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        appsByPackage.put(appPackageName, appInfo);
                    }
                }
            }
        }
        result.addAll(appsByPackage.values());
        return result;
    }

    public void killProcesses(List<AppInfo> list) {
        if (list != null) {
            if (list.size() != 0) {
                // An exception from any kill call is printed and ends the loop, so later packages
                // in the list are not processed.
                try {
                    for (AppInfo appInfo : list) {
                        this.activityManager.killBackgroundProcesses(appInfo.getPackageName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public StorageInfo getStorageInfo() {
        StorageInfo storageInfo = null;
        try {
            // Removable, mounted external storage is measured first. An IllegalArgumentException
            // from StatFs there falls back to the data directory.
            if (Environment.isExternalStorageRemovable() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    Log.i("StorageDirectory", path);
                    StatFs statFs = new StatFs(path);
                    long blockCount = statFs.getBlockCount();
                    long blockSize = statFs.getBlockSize();
                    long availableBlocks = statFs.getAvailableBlocks();
                    statFs.getFreeBlocks();
                    storageInfo = new StorageInfo();
                    // Sizes are block count times block size; for example, 1,000,000 blocks of
                    // 4096 bytes give 4,096,000,000 bytes.
                    storageInfo.totalBytes = blockCount * blockSize;
                    storageInfo.availableBytes = availableBlocks * blockSize;
                    return storageInfo;
                } catch (IllegalArgumentException e) {
                    // fall back to the data directory
                }
            }
            String path = Environment.getDataDirectory().getPath();
            Log.i("DataDirectory", path);
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();
            long totalBytes = statFs.getBlockCount() * blockSize;
            long availableBytes = statFs.getAvailableBlocks() * blockSize;
            storageInfo = new StorageInfo();
            storageInfo.totalBytes = totalBytes;
            storageInfo.availableBytes = availableBytes;
            return storageInfo;
        } catch (Exception e) {
            // Any other exception returns null, because no StorageInfo has been built when one can
            // be thrown.
            e.printStackTrace();
            return storageInfo;
        }
    }
}
