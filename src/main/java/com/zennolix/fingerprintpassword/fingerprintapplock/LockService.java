/*
 * Runs as a long-lived foreground service that watches which app is in front and covers locked
 * apps with a floating lock window. A Timer polls the foreground package every 200 ms, and
 * accessibility start intents also deliver packages; both go to onForegroundPackageChanged. That
 * method decides, by lock mode and unlock history, whether to post show or hide messages to a
 * main-thread Handler, which owns the FloatLockWindow. Unlocks come back through onUnlocked and
 * are recorded per mode. Broadcast receivers update the locked set, mode and theme at runtime, and
 * stop or restart polling as the screen turns off and on.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.util.Log;

import com.zennolix.fingerprintpassword.fingerprintapplock.ad.AdManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.core.FloatLockWindow;
import com.zennolix.fingerprintpassword.fingerprintapplock.core.ForegroundAppDetector;
import com.zennolix.fingerprintpassword.fingerprintapplock.core.daemon.DaemonService;
import com.zennolix.fingerprintpassword.fingerprintapplock.fingerprint.FakeFingerprintActivity;
import com.zennolix.fingerprintpassword.fingerprintapplock.lockscreeen.LockScreenAidl;
import com.zennolix.fingerprintpassword.fingerprintapplock.lockscreeen.LockScreenService;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The window calls onUnlocked and onLockFailed on this service, so unlock history is kept here and
 * not in the window.
 */
public class LockService extends Service implements FloatLockWindow.LockCallback {
    private SettingsReceiver settingsReceiver;
    private ScreenStateReceiver screenStateReceiver;
    private Timer monitorTimer;
    private TimerTask monitorTask;
    private ForegroundAppDetector detector;
    /**
     * Read by the Timer thread and rewritten by SettingsReceiver on the main thread, hence the
     * synchronized wrapper.
     */
    private Set<String> lockedPackages = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Last foreground package seen. It is set before posting message 1, because the handler reads
     * it when showing the lock.
     */
    private String currentPackage;
    /**
     * Package whose lock view is on screen now, or null. It is written only on the handler's
     * thread.
     */
    private String shownPackage;
    private FloatLockWindow lockView;

    /**
     * 0 locks on every entry, 1 stays unlocked until the screen turns off, and 2 relocks once
     * delayLockTime has passed since the unlock. Other values never show a lock.
     */
    private int lockMode;

    private long delayLockTime;

    /**
     * Mode 1 unlocks. They are cleared on screen off, so each screen session asks once per app.
     */
    private Set<String> unlockedPackages = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Mode 2 unlock time for each package, in wall-clock milliseconds, removed once that package
     * is locked again.
     */
    private Map<String, Long> unlockTimes = Collections.synchronizedMap(new HashMap<String, Long>());
    private boolean lockScreenEnabled;

    /**
     * Made with no Looper argument while the service is set up on the main thread, so all window
     * work runs there even though the polling calls come from the Timer thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The window is built lazily here so that it is always made on this thread.
            if (lockView == null) {
                lockView = new FloatLockWindow(LockService.this, LockService.this);
            }
            switch (msg.what) {
                case 1:
                    Log.i("LockService", "ADD_LOCK_VIEW ");
                    shownPackage = currentPackage;
                    lockView.showLockView(currentPackage);
                    break;
                case 2:
                    Log.i("LockService", "REMOVE_LOCK_VIEW ");
                    shownPackage = null;
                    lockView.hideLockView();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            if ("start_monitor".equals(intent.getAction())) {
                startMonitor();
            } else if ("stop_monitor".equals(intent.getAction())) {
                stopMonitor();
            } else if ("accessibility__window_action".equals(intent.getAction())) {
                onForegroundPackageChanged(intent.getStringExtra("accessibility_packageName"));
            } else if ("phone_state_change".equals(intent.getAction())) {

            }

        }

        // START_STICKY has the system recreate the service after a kill, which is why the null
        // intent is handled above.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    /**
     * Order matters: the foreground call comes first, then state is loaded from preferences, and
     * only then do receivers and polling start, so that no event sees empty settings.
     */
    private void initialize() {
        startForegroundNotification();
        detector = new ForegroundAppDetector(getApplicationContext());
        lockedPackages.addAll(PreferencesUtil.getLockedApps(this));
        lockMode = PreferencesUtil.getLockMode(this);
        delayLockTime = PreferencesUtil.getLockDelay(this);
        lockScreenEnabled = PreferencesUtil.isLockScreenEnabled(this);

        registerReceivers();
        startMonitor();
        scheduleMonitorJob();
    }

    /**
     * Schedules a periodic wake-up that runs JobSchedulerService on Lollipop and later, or
     * SyncAlarmReceiver through AlarmManager before that. Failures are only printed.
     */
    public void scheduleMonitorJob() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A fixed job id means that scheduling again on each service start replaces the
            // earlier job and does not add another.
            JobInfo.Builder builder = new JobInfo.Builder(1,
                    new ComponentName(getApplication(), JobSchedulerService.class));
            builder.setPeriodic(1000 * 90);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From N on, the 90-second period is replaced by the platform's minimum period and
                // flex.
                builder.setPeriodic(JobInfo.getMinPeriodMillis(), JobInfo.getMinFlexMillis());
            }
            builder.setRequiresCharging(false);
            builder.setPersisted(true);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            builder.setRequiresDeviceIdle(false);

            JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            try {
                scheduler.schedule(builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
                final Intent alarmIntent = new Intent(this, SyncAlarmReceiver.class);
                PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);

                // Inexact repeat every 90 s, first firing about 100 ms from now, counted on the
                // elapsed-realtime clock without waking the device.
                alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + 100,
                        1000 * 90, alarmPendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                startService(new Intent(this, DaemonService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_sync_locked_apps");
        intentFilter.addAction("intent_switch_lock_mode");
        intentFilter.addAction("intent_switch_theme");
        intentFilter.addAction("intent_vibrate_enabled");
        intentFilter.addAction("intent_In_Stealth_Mode");
        intentFilter.addAction("intent_new_theme_action");
        intentFilter.addAction("intent_lockscreen_enable");
        intentFilter.addAction("intent_paid_for_ad");
        intentFilter.addAction("intent_fingerprint");
        settingsReceiver = new SettingsReceiver();
        registerReceiver(settingsReceiver, intentFilter, getPackageName() + ".permission.SETTINGS", null);

        //监听系统开屏/锁屏/解锁广播
        IntentFilter intentScreenFilter = new IntentFilter();
        intentScreenFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentScreenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentScreenFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentScreenFilter.setPriority(999);
        screenStateReceiver = new ScreenStateReceiver();
        registerReceiver(screenStateReceiver, intentScreenFilter);
    }

    /**
     * Keeps the service in the foreground by a different route per API level. Any exception is
     * printed and swallowed so that initialization goes on.
     */
    private void startForegroundNotification() {

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    super.startForeground(1220, new Notification());
                } else {
                    EcmoService.attach(this);
                    startService(new Intent(this, EcmoService.class));
                }
            } else {
                // This channel id is reused by the new-theme notification in SettingsReceiver.
                String channel = "com.zennolix.fingerprintpassword.fingerprintapplock.1230";
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Channels exist only from O. Below O the id given to the builder is ignored.
                    NotificationChannel notificationChannel = new NotificationChannel(channel, "Applock", NotificationManager.IMPORTANCE_LOW);
                    manager.createNotificationChannel(notificationChannel);
                }
                startForeground(1230, new NotificationCompat.Builder(this, channel).setSmallIcon(R.drawable.ic_foreground_noti).setContentTitle("Applock")
                        .setContentText("Protect your privacy")
                        .setPriority(Notification.PRIORITY_MIN).build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Timers cannot be reused after cancel, so each start cancels any running one and builds a new
     * one. This means repeated start commands or screen-on events never stack pollers.
     */
    private void startMonitor() {
        stopMonitor();
        monitorTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so onForegroundPackageChanged must only touch
                // synchronized collections and post UI work to the handler.
                String pkg = detector.getForegroundPackage();
                // While our own fake-fingerprint activity is on top, the tick is skipped.
                // Otherwise this app's package would replace the locked one and hide its lock.
                if (!isFakeFingerprintShowing(pkg)) {
                    onForegroundPackageChanged(pkg);
                }
            }
        };

        monitorTimer = new Timer();
        // First check 600 ms after start, then every 200 ms.
        monitorTimer.schedule(monitorTask, 600, 200);
    }

    /**
     * True only when the package is this app's own and the top class is FakeFingerprintActivity.
     */
    private boolean isFakeFingerprintShowing(String pkg) {
        String currentClassName = detector.getForegroundClassName();
        return getPackageName().equals(pkg) && FakeFingerprintActivity.class.getName().equals(currentClassName);
    }

    private void stopMonitor() {
        try {
            if (monitorTimer != null) {
                monitorTimer.cancel();
                monitorTimer = null;
            }

            if (monitorTask != null) {
                monitorTask.cancel();
                monitorTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null package, when detection fails, leaves all state as it is.
     */
    private void onForegroundPackageChanged(String pkg) {

        if (pkg == null) {

        } else {
            // The same package is seen again on every 200 ms tick, so while its lock is showing
            // this keeps asking the window to start the fake fingerprint.
            if (pkg.equals(currentPackage)) {
                if (currentPackage.equals(shownPackage) && lockView != null) {
                    lockView.startFakeFingerprint();
                }
            } else {
                // Leaving a locked app hides its lock view before the new package is judged.
                if (lockedPackages.contains(currentPackage)) {
                    handler.sendEmptyMessage(2);
                }
                if (lockedPackages.contains(pkg)) {
                    if (lockMode == 0) {
                        currentPackage = pkg;
                        handler.sendEmptyMessage(1);
                    } else if (lockMode == 1) {
                        if (!unlockedPackages.contains(pkg)) {
                            currentPackage = pkg;
                            handler.sendEmptyMessage(1);
                        }
                    } else if (lockMode == 2) {
                        // Example with delayLockTime 60000 and an unlock at t=1000: returning at
                        // t=30000 gives 29000, which is not over 60000, so there is no lock.
                        // Returning at t=70000 gives 69000, so the app locks and its entry is
                        // removed.
                        if (unlockTimes.containsKey(pkg)) {
                            if (System.currentTimeMillis() - unlockTimes.get(pkg) > delayLockTime) {
                                currentPackage = pkg;
                                handler.sendEmptyMessage(1);
                                unlockTimes.remove(pkg);
                            }
                        } else {
                            currentPackage = pkg;
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
                // Always set, locked or not, so the next tick counts as "same package" and does
                // not hide or show again.
                currentPackage = pkg;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopMonitor();
        unregisterReceiver(settingsReceiver);
        unregisterReceiver(screenStateReceiver);
        // The flag is set just before bindService in ScreenStateReceiver, so unbinding is skipped
        // if the screen never turned off with the lock screen on.
        if (screenStateReceiver.bound) {
            unbindService(screenStateReceiver.serviceConnection);
        }
        // Up to and including O, the service starts itself again when destroyed.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            // restart the service after it is destroyed
            startService(new Intent(getApplicationContext(), LockService.class));
        }
    }

    @Override
    public void onUnlocked() {
        handler.sendEmptyMessage(2);
        if (lockMode == 1) {
            unlockedPackages.add(currentPackage);
        } else if (lockMode == 2) {
            unlockTimes.put(currentPackage, System.currentTimeMillis());
        }

    }

    @Override
    public void onLockFailed() {

    }

    /**
     * Settings broadcasts are accepted only from senders holding this app's SETTINGS permission,
     * as registered in registerReceivers.
     */
    class SettingsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("intent_sync_locked_apps")) {
                Log.i("LockService", "INTENT_SYNC_LOCKED_APPS");
                HashSet<String> syncedPackages = (HashSet<String>) intent.getSerializableExtra("intent_sync_locked_apps_key");
                // The set is cleared and refilled under its own lock, so the polling thread never
                // sees it half-filled.
                synchronized (LockService.this.lockedPackages) {
                    LockService.this.lockedPackages.clear();
                    // A missing or empty extra reloads the stored list instead of leaving nothing
                    // locked.
                    if (syncedPackages == null || syncedPackages.size() == 0) {
                        syncedPackages = PreferencesUtil.getLockedApps(getApplicationContext());
                    }
                    LockService.this.lockedPackages.addAll(syncedPackages);
                }
            } else if (intent.getAction().equals("intent_switch_lock_mode")) {
                Log.i("LockService", "onReceive: intent_switch_lock_mode");
                int newLockMode = intent.getIntExtra("intent_switch_lock_mode_key", 0);
                // Unknown modes are ignored, and the current mode is kept.
                switch (newLockMode) {
                    case 0:
                        LockService.this.lockMode = 0;
                        break;
                    case 1:
                        LockService.this.lockMode = 1;
                        break;
                    case 2:
                        LockService.this.lockMode = 2;
                        // The delay is read only when switching to mode 2, with a default of one
                        // minute.
                        delayLockTime = intent.getLongExtra("intent_delay_lock_time_key",
                                DateUtils.MINUTE_IN_MILLIS);
                        break;
                    default:
                        break;
                }
            } else if (intent.getAction().equals("intent_vibrate_enabled")) {
                if (lockView != null) {
                    lockView.setTactileFeedback(intent.getBooleanExtra("VibrateEnabled", true));
                }
            } else if (intent.getAction().equals("intent_switch_theme")) {
                // A theme change rebuilds the window. The old one is hidden and released, and a
                // new one is shown again for the package that was locked, so the user stays
                // locked.
                ThemeManager.getInstance().init(LockService.this);
                if (lockView != null) {
                    if (shownPackage != null) {
                        lockView.hideLockView();
                    }
                    lockView.release();
                }
                lockView = new FloatLockWindow(LockService.this, LockService.this);
                if (shownPackage != null) {
                    lockView.showLockView(shownPackage);
                }
            } else if (intent.getAction().equals("intent_In_Stealth_Mode")) {
                if (lockView != null) {
                    lockView.setStealthMode(intent.getBooleanExtra("InStealthMode", true));
                }
            } else if (intent.getAction().equals("intent_new_theme_action")) {
                ThemeManager.getInstance().init(LockService.this.getApplicationContext());
                try {
                    PendingIntent pendingIntent =
                            PendingIntent.getActivity(context, 1,
                                    new Intent(context, SetupPasswordActivity.class),
                                    PendingIntent.FLAG_ONE_SHOT);
                    // new notification
                    Notification notification = new NotificationCompat.Builder(context, "com.zennolix.fingerprintpassword.fingerprintapplock.1230")
                            .setSmallIcon(R.drawable.ic_notification_small)
                            .setContentTitle("Applock")
                            .setContentText("New themes are waiting for you! Come and have a try~")
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                            .setContentIntent(pendingIntent)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setAutoCancel(true).build();

                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(1000, notification);
                } catch (Exception e) {
                }

            } else if (intent.getAction().equals("intent_lockscreen_enable")) {
                // The flag is stored as well as cached, so it survives a service restart through
                // initialize.
                lockScreenEnabled = intent.getBooleanExtra("LockScreenEnabled", false);
                PreferencesUtil.setLockScreenEnabled(LockService.this, lockScreenEnabled);
            } else if (intent.getAction().equals("intent_paid_for_ad")) {
                if (lockView != null) {
                    boolean paidForAd = intent.getBooleanExtra("paidForAd", false);
                    lockView.setAdFree(paidForAd);
                }
            } else if (intent.getAction().equals("intent_fingerprint")) {
                if (lockView != null) {
                    lockView.refreshFingerprintState();
                }
            }
        }
    }


    /**
     * Handles screen events and owns the optional binding to LockScreenService, which is shown on
     * screen off and hidden on screen on.
     */
    class ScreenStateReceiver extends BroadcastReceiver {

        LockScreenAidl lockScreenService;
        boolean bound;

        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i("LockService", "onServiceConnected");
                // The first bind shows the lock screen here, because the screen-off handler has no
                // proxy yet to call.
                lockScreenService = LockScreenAidl.LockScreenAidlStub.asInterface(service);
                if (lockScreenService != null) {
                    try {
                        lockScreenService.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i("LockService", "onServiceDisconnected");
                lockScreenService = null;
            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            // On screen off, polling stops and the session unlocks for mode 1 are cleared.
            // currentPackage is reset to "" so that the first package after screen on counts as a
            // change and locks again.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.i("LockService", "action_screen_off");

                stopMonitor();
                unlockedPackages.clear();
                currentPackage = "";

                // 如果关屏幕的时候 Lock view 还存在, 那么去掉
                handler.sendEmptyMessage(2);
                if (lockScreenEnabled) {

                    // With no proxy it binds, and onServiceConnected shows the lock screen. With a
                    // proxy it shows it directly. A failed call drops the proxy, so the next
                    // screen off binds again.
                    if (lockScreenService == null) {
                        bound = true;
                        LockService.this.bindService(new Intent(getApplicationContext(),
                                        LockScreenService.class), serviceConnection,
                                Context.BIND_AUTO_CREATE);
                    } else {
                        try {
                            lockScreenService.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            lockScreenService = null;
                        }
                    }
                }
                AdManager.getInstance().clearCache();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.i("LockService", "action_screen_on");
                // Polling resumes on screen on. startMonitor cancels any timer that is left, so
                // there is never a double timer.
                startMonitor();
                if (lockScreenService != null) {
                    try {
                        lockScreenService.hide();
                    } catch (Exception e) {
                        e.printStackTrace();
                        lockScreenService = null;
                    }
                }
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                // 解锁
                Log.i("LockService", "action_user_present");
            }
        }
    }
}
