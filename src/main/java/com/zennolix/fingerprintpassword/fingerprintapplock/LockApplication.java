/*
 * Sets up the app in each of its processes, choosing the work by the running process name. Every
 * process first initializes RxApp and TaskManager and sets instance, and the recovery process
 * stops there. Each other process gets its own OkHttp client with a 10 MiB cache directory named
 * after the process. The main process also starts analytics, themes and LockService, and the core
 * process starts themes. All of them then start AdManager, check fingerprint availability and
 * install the crash handler. Static fields exist once per process, so each process holds its own
 * client and clean figures.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import com.a.b.RxApp;
import com.a.b.c.TaskManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.fingerprint.FingerprintAuthHelper;
import com.zennolix.fingerprintpassword.fingerprintapplock.recover.RecoveryService;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class LockApplication extends MultiDexApplication {
    /**
     * Time of the last scan or clean; its figures count as expired 10 min after it.
     */
    public static long lastCleanTime;

    public static int usedMemoryAfterClean;

    public static int lastCleanedAmount = 0;

    private static OkHttpClient okHttpClient;
    private static LockApplication instance;

    /**
     * Created in the constructor, which runs on the app's main thread, so posted work runs on that
     * thread.
     */
    private Handler handler;

    public LockApplication() {
        handler = new Handler();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RxApp.initialize(this);
        TaskManager.init(this);
        instance = this;
        // The name is empty when the running-process list is empty or lacks this pid. An empty
        // name matches none of the named branches, so only the shared setup below runs.
        String processName = getCurrentProcessName();
        // "recovery" process
        if ("com.zennolix.fingerprintpassword.fingerprintapplock:recovery".equals(processName)) {
            // do not do any other initialization
            return;
        }
        // A separate cache directory for each process keeps two processes from sharing one OkHttp
        // cache.
        initOkHttp(processName);
        if (getPackageName().equals(getCurrentProcessName())) { // main process
            new com.a.a.b_2.a_2().a(true).a(this, "YOUR_ANALYTICS_API_KEY");
            ThemeManager.getInstance().init(getApplicationContext());
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(new Intent(getApplicationContext(), LockService.class));
            } else {
                try {
                    startService(new Intent(getApplicationContext(), LockService.class));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 2 * 60 * 1000);
        } else if ("com.zennolix.fingerprintpassword.fingerprintapplock:core".equals(getCurrentProcessName())) {
            ThemeManager.getInstance().init(getApplicationContext());
        } else if ("com.zennolix.fingerprintpassword.fingerprintapplock:lockscreen".equals(getCurrentProcessName())) {

        }

        // Init AdManager
        com.zennolix.fingerprintpassword.fingerprintapplock.ad.AdManager.getInstance().init(getApplicationContext());

        // Runs in every process except recovery, after AdManager is started.
        FingerprintAuthHelper.getInstance(this).checkAvailability();

        // Installed last, so crashes during the steps above still reach the previous handler.
        setupCrashHandler();
    }

    private void initOkHttp(String processName) {
        Cache cache = new Cache(new File(this.getCacheDir(), processName),
                10 * 1024 * 1024);

        okHttpClient = new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(new ThrowableWrappingInterceptor())
                .build();
    }

    /**
     * Null in the recovery process and before onCreate, because initOkHttp is the only place that
     * sets it.
     */
    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Set before the recovery check, so it is available in every process once onCreate has run.
     */
    public static LockApplication getInstance() {
        return instance;
    }

    /**
     * lastCleanTime starts at 0, so the last clean counts as expired until it is first set.
     */
    public static boolean isCleanExpired() {
        // more than 10min since the last scan or clean
        return System.currentTimeMillis() - lastCleanTime > 600000;
    }

    // Get process name
    private String getCurrentProcessName() {
        String name = "";
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null || list.size() == 0) return "";
        for (ActivityManager.RunningAppProcessInfo ai : list) {
            // Matches on pid, and the first match wins.
            if (ai.pid == pid) {
                name = ai.processName;
                break;
            }
        }
        return name;
    }

    /**
     * Setup crash handler that restarts in recovery mode on Service.startForeground
     * and too large canvas crashes
     */
    private void setupCrashHandler() {

        // Captured before it is replaced, so crashes this handler does not match still reach it.
        final Thread.UncaughtExceptionHandler defaultHandler =
                Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {

                // Matches on the message text; a null throwable or an empty message falls through
                // to the previous handler.
                if (ex != null && !TextUtils.isEmpty(ex.getMessage()) &&
                        ex.getMessage().contains("Service.startForeground")) {
                    // restart in recovery mode
                    restartInRecovery();

                } else if (ex != null && !TextUtils.isEmpty(ex.getMessage()) &&
                        ex.getMessage().contains("Canvas: trying to draw too large")) {
                    // restart in recovery mode
                    restartInRecovery();

                } else {

                    // The crash is forwarded only when a previous handler existed.
                    if (defaultHandler != null) {
                        defaultHandler.uncaughtException(thread, ex);
                    }
                }
            }
        });
    }

    /**
     * Start the recovery service, then kill the current process.
     */
    private void restartInRecovery() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(new Intent(getApplicationContext(), RecoveryService.class));
        } else {
            startService(new Intent(getApplicationContext(), RecoveryService.class));
        }
        // The service start is requested before the process is killed; nothing after this line
        // runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Rethrows an IOException unchanged and wraps any other Throwable, such as a RuntimeException,
     * in an IOException, so a failing call surfaces only as an IOException.
     */
    private static class ThrowableWrappingInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            try {
                return chain.proceed(chain.request());
            } catch (Throwable t) {
                if (t instanceof IOException) {
                    throw (IOException) t;
                }
                throw new IOException(t);
            }
        }
    }

}
