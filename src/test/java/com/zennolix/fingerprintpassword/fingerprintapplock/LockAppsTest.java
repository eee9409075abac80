/*
 * Exercises app locking end to end under Robolectric. Apps are installed into the shadow package
 * manager, LockService is started with a locked set, and front-app changes are fed to it as
 * accessibility intents; the lock is then looked up as a window attached in the window manager.
 * setUp fixes PIN mode, theme 0 and PIN 1234 before each test, and tearDown sends stop_monitor to
 * any running service. Helpers idle the main looper after each action so its effects are visible
 * to the next assertion, while await polls for work done on background threads. Further tests
 * cover the app list, lock modes, themes, install prompts, fingerprint unlock, restart scheduling
 * and the permission dialog.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.core.ForegroundAppDetector;
import com.zennolix.fingerprintpassword.fingerprintapplock.dialog.PermitDialog;
import com.zennolix.fingerprintpassword.fingerprintapplock.fingerprint.FakeFingerprintActivity;
import com.zennolix.fingerprintpassword.fingerprintapplock.receiver.AppInstallReceiver;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.Theme;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.HashUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.BackKeyRelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager.EventBuilder;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LockAppsTest {
    /**
     * Packages installed in setUp with the labels Bank, Chat and Notes; the tests lock them,
     * unlock them and bring them to the front.
     */
    static final String BANK = "com.example.bank", CHAT = "com.example.chat", NOTES = "com.example.notes";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startService; tests that never start the service leave it null, and tearDown then has
     * nothing to stop.
     */
    LockService service;

    @Before
    public void setUp() {
        // Mode 0 with theme 0 gives the lock the PIN pad that enterPin taps and the four-digit
        // guide that one test reads.
        PreferencesUtil.setPinPatternLockMode(app, 0);
        PreferencesUtil.setPinThemeId(app, 0);
        // The PIN is stored as its MD5 hash, so entering 1234 on the pad unlocks.
        PreferencesUtil.setPinPassword(app, HashUtil.md5("1234"));
        // init runs after the theme id is saved, so it starts from theme 0.
        ThemeManager.getInstance().init(app);
        install(BANK, "Bank");
        install(CHAT, "Chat");
        install(NOTES, "Notes");
    }

    @After
    public void tearDown() {
        if (service != null) {
            // stop_monitor tells the running LockService to stop, so its monitoring does not carry
            // past the test.
            service.onStartCommand(new Intent("stop_monitor"), 0, 0);
        }
    }

    void install(String pkg, String label) {
        // Each install registers the package, a green icon and a launcher activity named pkg.Main,
        // so the app appears both in package lookups and in launcher-intent queries.
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(app.getPackageManager()).installPackage(pi);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(0xff00ff00));
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = ai;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    void startService(String... locked) {
        // The locked set is saved before the service is created, so it is in place when the
        // service starts; called with no arguments, the set is empty.
        PreferencesUtil.setLockedApps(app, new HashSet<>(Arrays.asList(locked)));
        service = Robolectric.buildService(LockService.class).create().get();
        ShadowLooper.idleMainLooper();
    }

    /** LockService's accessibility path: the app in front changed. */
    void foreground(String pkg) {
        // The window-change intent names the new front app in accessibility_packageName; idling
        // then lets the service show or hide its lock.
        service.onStartCommand(new Intent("accessibility__window_action")
                .putExtra("accessibility_packageName", pkg), 0, 0);
        ShadowLooper.idleMainLooper();
    }

    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /** The system's broadcast to the manifest's AppInstallReceiver (Robolectric drops its data scheme). */
    void packageAdded(String pkg, boolean replacing) {
        // The receiver is called directly with a package: URI and EXTRA_REPLACING, which marks
        // whether an existing app was updated rather than newly installed.
        new AppInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing));
        ShadowLooper.idleMainLooper();
    }

    void setLockMode(int mode, long delay) {
        // The mode and the relock delay in milliseconds reach the running service as a single
        // broadcast.
        broadcast(new Intent("intent_switch_lock_mode").putExtra("intent_switch_lock_mode_key", mode)
                .putExtra("intent_delay_lock_time_key", delay));
    }

    /** The lock window attached to the window manager, or null. */
    BackKeyRelativeLayout lockView() {
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // Only attached views count, so a lock that was removed or replaced yields null.
            if (v instanceof BackKeyRelativeLayout && v.isAttachedToWindow()) {
                return (BackKeyRelativeLayout) v;
            }
        }
        return null;
    }

    static void enterPin(View lock, String pin) {
        for (char c : pin.toCharArray()) {
            // Each pad key is tagged with its digit as a one-character string; the looper is idled
            // only after all taps, and then the outcome shows.
            lock.findViewById(R.id.lockPinView).findViewWithTag("" + c).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 300 times, 10 ms apart, for about three seconds, idling the main looper
        // between polls so that callbacks posted by background work run; it then fails with timed
        // out if the condition still does not hold.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.call());
    }

    Intent nextActivity() {
        // Consumes one started activity from the queue and returns null once the queue is empty,
        // which tests use to show nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    static String[] labels(ListView list) {
        // Assumes every adapter item is an AppInfo and returns the labels in adapter order.
        String[] labels = new String[list.getAdapter().getCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((com.zennolix.fingerprintpassword.fingerprintapplock.bean.AppInfo)
                    list.getAdapter().getItem(i)).getLabel();
        }
        return labels;
    }

    /** MainActivity's Apps entry opens the app list; the list is loaded and shown. */
    ActivityController<AppListActivity> openAppList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_apps).performClick();
        // The intent MainActivity sent is replayed into AppListActivity, so the screen starts as
        // it would from the Apps entry.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), intent.getComponent().getClassName());
        final ActivityController<AppListActivity> controller =
                Robolectric.buildActivity(AppListActivity.class, intent).setup();
        // The list loads in the background; three rows means all three installed apps are in it.
        await(() -> ((ListView) controller.get().findViewById(R.id.lv_apps)).getAdapter().getCount() == 3);
        return controller;
    }

    @Test
    public void appListLocksChosenAppsSearchesAndSyncsLockService() throws Exception {
        startService(NOTES);
        ActivityController<AppListActivity> controller = openAppList();
        AppListActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.lv_apps);
        // With Notes locked, it is listed before Bank and Chat.
        assertEquals(Arrays.asList("Notes", "Bank", "Chat"), Arrays.asList(labels(list)));

        // Clicking row 2, Chat, marks it locked; the change is saved only later, when the screen
        // stops.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The query BA finds only Bank, so matching ignores case; collapsing the search brings
        // back all three rows.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("BA", false);
        assertEquals(Arrays.asList("Bank"), Arrays.asList(labels(list)));
        search.collapseActionView();
        assertEquals(3, list.getAdapter().getCount());

        // Pausing and stopping saves the choices, and the running service picks up the new set, so
        // Chat locks when it comes to the front.
        controller.pause().stop();
        ShadowLooper.idleMainLooper();
        assertEquals(new HashSet<>(Arrays.asList(NOTES, CHAT)), PreferencesUtil.getLockedApps(app));
        foreground(CHAT);
        assertNotNull(lockView());
    }

    @Test
    public void appListLeftBeforeLoadingKeepsLockedApps() {
        startService(NOTES);
        // Background tasks are swallowed, so the list never loads; leaving the screen must then
        // keep the saved set rather than write an empty one.
        ShadowPausedAsyncTask.overrideExecutor(load -> { });
        Robolectric.buildActivity(AppListActivity.class).setup().pause().stop();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singleton(NOTES), PreferencesUtil.getLockedApps(app));
        foreground(NOTES);
        assertNotNull(lockView());
    }

    @Test
    public void unlockingEveryAppReachesTheRunningService() throws Exception {
        startService(BANK);
        ActivityController<AppListActivity> controller = openAppList();
        View lockAll = controller.get().findViewById(R.id.cb_lock);
        // Tapping lock-all twice ends with every app unlocked, and the running service stops
        // locking Bank.
        lockAll.performClick();
        lockAll.performClick();
        controller.pause().stop();
        ShadowLooper.idleMainLooper();
        assertTrue(PreferencesUtil.getLockedApps(app).isEmpty());
        foreground(BANK);
        assertNull(lockView());
    }

    // The usage events name the app in front; LockService lays its lock over it
    @Test
    public void lockServiceLocksTheAppInFrontAndTheRightPinUnlocks() throws Exception {
        // A usage event puts Bank in front at the current time, and the service finds it by itself
        // without any accessibility intent.
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(EventBuilder.buildEvent().setPackage(BANK).setClass(BANK + ".Main")
                .setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        startService(BANK);
        assertEquals("Protect your privacy",
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
        // The detector runs on its own schedule, so the test waits for the lock to appear.
        await(() -> lockView() != null);
        View lock = lockView();
        assertEquals("Bank", text(lock, R.id.tv_app_name));
        assertEquals(app.getString(R.string.input_four_pin), text(lock, R.id.tv_guide));
        enterPin(lock, "1234");
        assertNull(lockView());
    }

    @Test
    public void detectorTakesTheLastActivityMovedToTheFront() {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Events at now minus 3000, 2000 and 1000 ms: Chat moves to the front, then Bank's Pay
        // screen moves to the front, then Chat moves to the back. The detector keeps the latest
        // MOVE_TO_FOREGROUND, Bank .Pay at minus 2000, and the later background event does not
        // change it.
        long now = System.currentTimeMillis();
        shadowOf(usm).addEvent(EventBuilder.buildEvent().setPackage(CHAT).setClass(CHAT + ".Main")
                .setTimeStamp(now - 3000).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        shadowOf(usm).addEvent(EventBuilder.buildEvent().setPackage(BANK).setClass(BANK + ".Pay")
                .setTimeStamp(now - 2000).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        shadowOf(usm).addEvent(EventBuilder.buildEvent().setPackage(CHAT).setClass(CHAT + ".Main")
                .setTimeStamp(now - 1000).setEventType(UsageEvents.Event.MOVE_TO_BACKGROUND).build());
        ForegroundAppDetector detector = new ForegroundAppDetector(app);
        assertEquals(BANK, detector.getForegroundPackage());
        assertEquals(BANK + ".Pay", detector.getForegroundClassName());
    }

    @Test
    public void wrongPinKeepsTheLockAndOffersTheLuckyNumberOnlyWhenOneIsStored() {
        startService(BANK);
        foreground(BANK);
        View lock = lockView();
        // A wrong PIN keeps the lock, and with no lucky number stored the forget-password link
        // stays hidden.
        enterPin(lock, "0000");
        assertNotNull(lockView());
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.tv_forget_psw).getVisibility());
        PreferencesUtil.setLuckyNum(app, "7");
        // The link appears on the next wrong entry made after a lucky number is stored.
        enterPin(lock, "1111");
        assertEquals(View.VISIBLE, lock.findViewById(R.id.tv_forget_psw).getVisibility());
    }

    @Test
    public void modeEveryTimeLocksOnEachReturnAndLeavingHidesTheLock() {
        startService(BANK);
        foreground(BANK);
        // Two digits are not a full PIN, so Bank stays locked; moving to Chat still hides the
        // lock.
        enterPin(lockView(), "58");
        foreground(CHAT);
        assertNull(lockView());
        foreground(BANK);
        View lock = lockView();
        // On the next return the PIN pad's bottom margin equals the pin_bottom_margin dimension.
        assertEquals((int) app.getResources().getDimension(R.dimen.pin_bottom_margin),
                ((ViewGroup.MarginLayoutParams) lock.findViewById(R.id.lockPinView).getLayoutParams()).bottomMargin);
        enterPin(lock, "1234");
        assertNull(lockView());
        foreground(CHAT);
        // In mode 0 an unlocked app locks again on every return.
        foreground(BANK);
        assertNotNull(lockView());
        foreground(CHAT);
        assertNull(lockView());
    }

    @Test
    public void modeUntilScreenOffKeepsUnlockedAppsOpenUntilTheScreenGoesOff() {
        startService(BANK);
        // Mode 1 with no delay: once unlocked, Bank stays open across app switches until the
        // screen turns off.
        setLockMode(1, 0);
        foreground(BANK);
        enterPin(lockView(), "1234");
        foreground(CHAT);
        foreground(BANK);
        assertNull(lockView());
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        foreground(BANK);
        assertNotNull(lockView());
    }

    @Test
    public void modeAfterDelayRelocksOnlyOnceTheDelayHasPassed() throws Exception {
        startService(BANK);
        // Mode 2 relocks 800 ms after the app is left; the 900 ms sleep passes that delay, while
        // the quick return before it does not.
        setLockMode(2, 800); // the service reads the wall clock
        foreground(BANK);
        assertNotNull(lockView());
        enterPin(lockView(), "1234");
        foreground(CHAT);
        foreground(BANK);
        assertNull(lockView());
        foreground(CHAT);
        Thread.sleep(900);
        foreground(BANK);
        assertNotNull(lockView());
    }

    @Test
    public void switchingThemeUnderAShownLockMovesTheLockToTheNewWindow() {
        startService(BANK);
        foreground(BANK);
        View old = lockView();
        // Switching theme while the lock shows detaches the old view and attaches a new one, on
        // which the PIN still unlocks.
        ThemeManager.getInstance().switchTheme(1);
        ShadowLooper.idleMainLooper();
        assertFalse(old.isAttachedToWindow());
        enterPin(lockView(), "1234");
        assertNull(lockView());
    }

    @Test
    public void lockWindowControlsOpenThemesPromotionAndHome() {
        startService(BANK);
        foreground(BANK);
        View lock = lockView();
        // The theme control opens SetupPasswordActivity, the promotion image opens a link, and
        // Back starts the home screen.
        lock.findViewById(R.id.fl_theme).performClick();
        assertEquals(SetupPasswordActivity.class.getName(), nextActivity().getComponent().getClassName());
        lock.findViewById(R.id.iv_ad_phone).performClick();
        assertTrue(nextActivity().getDataString().contains("com.call.flash.screen.ringtone"));
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void forgetPasswordAndCleanPanelsOpenAndBackClosesThem() {
        PreferencesUtil.setLuckyNum(app, "7");
        startService(BANK);
        foreground(BANK);
        BackKeyRelativeLayout lock = lockView();
        // A wrong PIN reveals the forget-password link, because a lucky number is stored.
        enterPin(lock, "0000");
        lock.findViewById(R.id.tv_forget_psw).performClick();
        EditText luckyNum = lock.findViewById(R.id.et_lucky_num_an);
        // A wrong lucky number sets an error on the field and starts nothing; the stored number
        // opens ChangePasswordActivity.
        luckyNum.setText("8");
        lock.findViewById(R.id.bt_lucky_num).performClick();
        assertEquals(app.getText(R.string.error_lucky_num).toString(), luckyNum.getError().toString());
        assertNull(nextActivity());
        luckyNum.setText("7");
        lock.findViewById(R.id.bt_lucky_num).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), nextActivity().getComponent().getClassName());
        // Back removes the lucky-number panel from the lock without starting an activity.
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(lock.findViewById(R.id.ll_lucky_num));
        assertNull(nextActivity());

        // The clean panel turns off the back key while it shows; after Back and one second of
        // looper time, the key works again and the panel is gone.
        lock.findViewById(R.id.iv_clean).performClick();
        assertNotNull(lock.findViewById(R.id.layout_clean));
        assertTrue(lock.isDisableBackKey());
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(lock.isDisableBackKey());
        assertNull(lock.findViewById(R.id.layout_clean));
        assertNull(nextActivity());
    }

    @Test
    public void fingerprintMatchUnlocksAndDismissesTheFingerprintScreen() throws Exception {
        // PasswordFlowTest.enableFingerprint makes fingerprints available, so locking Bank also
        // opens FakeFingerprintActivity.
        ShadowFingerprintManager fingerprints = PasswordFlowTest.enableFingerprint(app);

        startService(BANK);
        foreground(BANK);
        Intent intent = nextActivity();
        assertEquals(FakeFingerprintActivity.class.getName(), intent.getComponent().getClassName());
        // recreated, as on a rotation, the screen keeps listening
        FakeFingerprintActivity fake = Robolectric.buildActivity(FakeFingerprintActivity.class, intent).setup().recreate().get();
        // A failed match keeps the lock; a successful one removes it and finishes the fingerprint
        // screen, even after the recreation.
        fingerprints.authenticationFails();
        ShadowLooper.idleMainLooper();
        assertNotNull(lockView());
        fingerprints.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        assertNull(lockView());
        assertTrue(fake.isFinishing());
    }

    @Test
    public void settingsBroadcastsReachTheRunningService() {
        startService(BANK);
        foreground(BANK);
        enterPin(lockView(), "1234");
        // Theme 2 is a pattern theme: after relocking there is no PIN pad, and the guide asks for
        // a pattern.
        ThemeManager.getInstance().switchTheme(2);
        ShadowLooper.idleMainLooper();
        foreground(CHAT);
        foreground(BANK);
        View lock = lockView();
        assertNull(lock.findViewById(R.id.lockPinView));
        assertEquals(app.getString(R.string.draw_locker_pattern), text(lock, R.id.tv_guide));

        // A new-theme broadcast posts notification 1000 on an existing channel, and tapping it
        // opens SetupPasswordActivity.
        broadcast(new Intent("intent_new_theme_action"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification notification = shadowOf(nm).getNotification(1000);
        assertNotNull(nm.getNotificationChannel(notification.getChannelId()));
        assertEquals(SetupPasswordActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The lock-screen switch broadcast ends up saved in preferences.
        broadcast(new Intent("intent_lockscreen_enable").putExtra("LockScreenEnabled", true));
        assertTrue(PreferencesUtil.isLockScreenEnabled(app));
    }

    @Test
    public void installedAppIsOfferedForLockingAndOkLocksIt() {
        startService(BANK);
        // A fresh install starts LockService and then offers the app through PackageAddedActivity,
        // naming it in intent_extra_package.
        packageAdded(CHAT, false);
        assertEquals(LockService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent intent = nextActivity();
        assertEquals(CHAT, intent.getStringExtra("intent_extra_package"));
        PackageAddedActivity added = Robolectric.buildActivity(PackageAddedActivity.class, intent).setup().get();
        // The notice starts with the app's label, and OK adds the app to the locked set that the
        // service then enforces.
        assertTrue(text(added.getWindow().getDecorView(), R.id.tv_notice).startsWith("Chat "));
        added.findViewById(R.id.tv_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(added.isFinishing());
        assertEquals(new HashSet<>(Arrays.asList(BANK, CHAT)), PreferencesUtil.getLockedApps(app));
        foreground(CHAT);
        assertNotNull(lockView());
    }

    @Test
    public void updatesLockedAppsAndTheSwitchedOffSettingOfferNothing() {
        PreferencesUtil.setLockedApps(app, new HashSet<>(Arrays.asList(BANK)));
        // An update, an app already locked, and an install with the setting switched off all offer
        // nothing.
        packageAdded(CHAT, true);
        packageAdded(BANK, false);
        PreferencesUtil.setInstallAppLocked(app, false);
        packageAdded(NOTES, false);
        assertNull(nextActivity());

        PreferencesUtil.setInstallAppLocked(app, true);
        packageAdded(NOTES, false);
        PackageAddedActivity added = Robolectric.buildActivity(PackageAddedActivity.class, nextActivity()).setup().get();
        // Choosing no closes the prompt and leaves the locked set as it was.
        added.findViewById(R.id.tv_no).performClick();
        assertTrue(added.isFinishing());
        assertEquals(new HashSet<>(Arrays.asList(BANK)), PreferencesUtil.getLockedApps(app));
    }

    @Test
    public void removingTheCurrentThemesPluginFallsBackToTheBuiltInTheme() {
        install("com.theme.neon", "Neon");
        // A remote PIN theme with id 50, served by the installed com.theme.neon package.
        Theme neon = new Theme();
        neon.setId(50);
        neon.setResType(Theme.THEME_REMOTE);
        neon.setThemeType(Theme.THEME_PIN);
        neon.setPackageName("com.theme.neon");
        ThemeManager.getInstance().addTheme(neon);
        ThemeManager.getInstance().switchTheme(50);
        assertEquals(50, ThemeManager.getInstance().getCurrentTheme().getId());
        // Removing an unrelated package keeps theme 50; removing the theme's own package falls
        // back to theme 0 and saves that id.
        new AppInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED,
                Uri.parse("package:" + CHAT)));
        assertEquals(50, ThemeManager.getInstance().getCurrentTheme().getId());
        new AppInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED,
                Uri.parse("package:com.theme.neon")));
        assertEquals(0, ThemeManager.getInstance().getCurrentTheme().getId());
        assertEquals(0, PreferencesUtil.getPinThemeId(app));
    }

    @Test
    public void lockServiceSchedulesItsRestartAndHearsCallState() {
        // Even with nothing locked, the service schedules JobSchedulerService as a periodic job
        // that persists across reboots.
        startService();
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getAllPendingJobs().get(0);
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic() && job.isPersisted());

        // Started services are cleared, so the next one found is the one the call-state change
        // caused: LockService restarted with phone_state_change and the ringing state.
        shadowOf(app).clearStartedServices();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("phone_state_change", started.getAction());
        assertEquals(TelephonyManager.CALL_STATE_RINGING, started.getIntExtra("state", -1));

        // Boot completed starts LockService again.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(LockService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void permitDialogOpensOverlaySettingsAndBringsMainBackOnceGranted() {
        // With overlay drawing refused, MainActivity shows the permit dialog with only the overlay
        // row visible.
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        PermitDialog dialog = (PermitDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_usage).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_overdraw).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_autoRun).getVisibility());

        // The row's switch opens the overlay settings for this package; while the permission is
        // still missing, a second of looper time starts nothing.
        dialog.findViewById(R.id.sc_overdraw).performClick();
        Intent settings = nextActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(nextActivity());

        // Once the permission is granted, MainActivity is started again within a second of looper
        // time, and checkPermits passes.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent main = nextActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(dialog.checkPermits());
    }

    @Test
    public void usageAccessRowShowsUntilGrantedAndTheCheckFollowsIt() {
        ShadowSettings.setCanDrawOverlays(true);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Usage access is set to ignored, so its row shows and is not selected; once the mode is
        // allowed, checkPermits passes and marks the row selected.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_IGNORED);
        Robolectric.buildActivity(MainActivity.class).setup();
        PermitDialog dialog = (PermitDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_usage).getVisibility());
        assertFalse(dialog.findViewById(R.id.ll_usage).isSelected());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(dialog.checkPermits());
        assertTrue(dialog.findViewById(R.id.ll_usage).isSelected());
    }
}
