/*
 * Runs the app under Robolectric and checks its start path: the application starting LockService
 * and loading ad placements, the crash handler sending two kinds of crash through RecoveryService,
 * the launcher's first-run pattern or PIN setup with its lucky number, the recommend screen, and
 * MainActivity's entries and dialogs. Activities are driven through PasswordFlowTest's helpers.
 * startedServices drains the shadow application's queue of started services, so a test calls it
 * once up front to discard what the application's own start left there before it counts its own.
 * await polls for work that finishes on other threads.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import static com.zennolix.fingerprintpassword.fingerprintapplock.PasswordFlowTest.draw;
import static com.zennolix.fingerprintpassword.fingerprintapplock.PasswordFlowTest.idle;
import static com.zennolix.fingerprintpassword.fingerprintapplock.PasswordFlowTest.launcher;
import static com.zennolix.fingerprintpassword.fingerprintapplock.PasswordFlowTest.nextActivity;
import static com.zennolix.fingerprintpassword.fingerprintapplock.PasswordFlowTest.pin;
import static com.zennolix.fingerprintpassword.fingerprintapplock.PasswordFlowTest.start;
import static com.zennolix.fingerprintpassword.fingerprintapplock.PasswordFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.ad.AdManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.billing.BillingDialogFragment;
import com.zennolix.fingerprintpassword.fingerprintapplock.dialog.LockScreenDialog;
import com.zennolix.fingerprintpassword.fingerprintapplock.dialog.PermitDialog;
import com.zennolix.fingerprintpassword.fingerprintapplock.recover.RecoveryService;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.HashUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The start (Application, LockService, crash recovery), the launcher's first run,
 * RecommendLockActivity and MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Robolectric's application for this test; its onCreate has already run by setUp, which is why
     * a LockService start is already queued.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Each getNextStartedService call removes one intent from the queue, so a second call returns
     * only services started since the first; names come back in start order.
     */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /**
     * Runs at most 500 rounds, each idling the main looper and then sleeping 10 ms, which gives
     * about five seconds plus idle time before the final assertion fails instead of the test
     * hanging.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void applicationStartsLockServiceInForeground() throws Exception {
        assertTrue(app instanceof LockApplication);
        // The application start queued exactly one service, LockService, and nothing else.
        assertEquals(Arrays.asList(LockService.class.getName()), startedServices());
        // Theme id 2 is current right after start, the same default ThemesTest relies on.
        assertEquals(2, ThemeManager.getInstance().getCurrentTheme().getId());
        // AdManager.init ran with this app and loads the placements of assets/config.json
        Field context = AdManager.class.getDeclaredField("context");
        // Both fields are private, so they are read by reflection.
        Field mates = AdManager.class.getDeclaredField("mates");
        context.setAccessible(true);
        mates.setAccessible(true);
        assertSame(app, context.get(AdManager.getInstance()));
        Map<?, ?> placements = (Map<?, ?>) mates.get(AdManager.getInstance());
        // Placements load asynchronously, so this polls until the key set holds exactly these
        // three ids; comparing sets ignores map order.
        await(() -> placements.keySet().equals(new HashSet<>(Arrays.asList(
                "YOUR_PLACEMENT_ID", "YOUR_NATIVE_AD_PLACEMENT_ID", "YOUR_AD_PLACEMENT_ID"))));
        // Building the service runs its onCreate, which must post a foreground notification with
        // this title and text.
        LockService service = Robolectric.buildService(LockService.class).create().get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Applock", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Protect your privacy", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void foregroundAndCanvasCrashesRestartThroughRecovery() {
        // Discards the start-up LockService so the assertions below see only services the handler
        // starts.
        startedServices();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // A crash whose message matches neither known case starts nothing.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("unrelated"));
        assertTrue(startedServices().isEmpty());
        // The foreground-service timeout message and the oversized-bitmap canvas message each
        // start RecoveryService once, so the list below holds two entries, and the process is
        // marked killed.
        handler.uncaughtException(Thread.currentThread(), new RuntimeException(
                "Context.startForegroundService() did not then call Service.startForeground()"));
        handler.uncaughtException(Thread.currentThread(), new RuntimeException(
                "Canvas: trying to draw too large(120000000bytes) bitmap."));
        assertEquals(Arrays.asList(RecoveryService.class.getName(), RecoveryService.class.getName()), startedServices());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // RecoveryService's onCreate shows its own foreground notification, starts LockService and
        // then stops itself.
        RecoveryService recovery = Robolectric.buildService(RecoveryService.class).create().get();
        assertEquals("Applock", shadowOf(recovery).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Arrays.asList(LockService.class.getName()), startedServices());
        assertTrue(shadowOf(recovery).isStoppedBySelf());
    }

    @Test
    public void firstRunPatternThenLuckyNumber() {
        startedServices();
        // Opening the launcher counts one start and starts LockService again.
        SetupPasswordActivity a = launcher(app);
        assertEquals(1, PreferencesUtil.getStartCount(app));
        assertEquals(Arrays.asList(LockService.class.getName()), startedServices());
        LockPatternView pattern = a.findViewById(R.id.lockPatternView);
        // Three dots are rejected with the minimum-four message and nothing moves to the confirm
        // step.
        draw(pattern, 0, 1, 2);
        assertEquals(app.getString(R.string.pattern_least_4_dots), text(a, R.id.tv_guide));
        draw(pattern, 0, 1, 2, 5);
        assertEquals(app.getString(R.string.draw_to_confirm), text(a, R.id.tv_guide));
        // A confirm draw that differs from the first (five dots against four) shows the redraw
        // guide and makes the reset link visible.
        draw(pattern, 0, 1, 2, 5, 8);
        assertEquals(app.getString(R.string.pattern_to_redraw), text(a, R.id.tv_guide));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_reset).getVisibility());
        // Reset drops the first pattern and returns to the first-draw guide.
        a.findViewById(R.id.tv_reset).performClick();
        assertEquals(app.getString(R.string.draw_locker_pattern), text(a, R.id.tv_guide));
        draw(pattern, 0, 1, 2, 5);
        draw(pattern, 0, 1, 2, 5);
        // The pattern is stored as the MD5 of its dot indices joined in draw order, "0125" here.
        assertEquals(HashUtil.md5("0125"), PreferencesUtil.getPatternPassword(app));
        assertEquals(app.getString(R.string.lucky_num_desc), text(a, R.id.tv_guide));
        assertEquals(View.VISIBLE, a.findViewById(R.id.et_lucky_num_an).getVisibility());

        // With an empty field nothing is saved, and even after a second of delayed tasks no
        // activity starts.
        a.findViewById(R.id.bt_lucky_num).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", PreferencesUtil.getLuckyNum(app));
        assertNull(nextActivity(app));
        ((TextView) a.findViewById(R.id.et_lucky_num_an)).setText("7");
        a.findViewById(R.id.bt_lucky_num).performClick();
        // The lucky number is saved on click; the move to RecommendLockActivity only happens after
        // the one-second idle.
        assertEquals("7", PreferencesUtil.getLuckyNum(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(RecommendLockActivity.class.getName(), nextActivity(app));
        assertTrue(a.isFinishing());
    }

    @Test
    public void firstRunPinGoesToRecommendThenHomeOnLaterRuns() {
        // Mode 0 makes the launcher show the PIN pad instead of the pattern view.
        PreferencesUtil.setPinPatternLockMode(app, 0);
        // The theme manager is initialised again so the mode set just above takes effect after the
        // application's own start.
        ThemeManager.getInstance().init(app);
        SetupPasswordActivity a = launcher(app);
        View pad = a.findViewById(R.id.lockPinView);
        pin(pad, "1234");
        assertEquals(app.getString(R.string.confirm_four_pin), text(a, R.id.tv_guide));
        pin(pad, "1243");
        // A confirm that differs from the first entry is rejected with the no-match guide.
        assertEquals(app.getString(R.string.pin_not_match), text(a, R.id.tv_guide));
        pin(pad, "1234");
        assertEquals(HashUtil.md5("1234"), PreferencesUtil.getPinPassword(app));
        assertEquals(RecommendLockActivity.class.getName(), nextActivity(app));

        // Clearing the PIN makes the launcher ask for one again; on this second start the finished
        // setup leads to MainActivity rather than RecommendLockActivity.
        PreferencesUtil.setPinPassword(app, "");
        a = launcher(app);
        pin(a.findViewById(R.id.lockPinView), "56785678");
        assertEquals(MainActivity.class.getName(), nextActivity(app));
    }

    @Test
    public void backFromLauncherGoesHome() {
        SetupPasswordActivity a = launcher(app);
        a.onBackPressed();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Leaving by back keeps the start count at 0, unlike the first-run test, where opening the
        // launcher alone made it 1.
        assertEquals(0, PreferencesUtil.getStartCount(app));
        assertTrue(a.isFinishing());
    }

    /**
     * Registers a package whose label is its package name and whose icon is a blank drawable, so
     * screens that read the label and icon from the package manager can show it.
     */
    static void install(Context app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable());
    }

    @Test
    public void recommendLocksCheckedAppsInOneTap() throws Exception {
        // With none of the recommended packages installed, the screen finishes itself and opens
        // MainActivity.
        RecommendLockActivity empty = start(RecommendLockActivity.class, null).get();
        await(() -> empty.isFinishing());
        assertEquals(MainActivity.class.getName(), nextActivity(app));

        install(app, "com.whatsapp");
        install(app, "com.android.chrome");
        install(app, "com.example.other");
        // Only two of the three packages are listed, so the package that is not recommended is
        // left out.
        RecommendLockActivity a = start(RecommendLockActivity.class, null).get();
        ListView list = a.findViewById(R.id.listview);
        await(() -> list.getAdapter().getCount() == 2);
        idle();
        // Recommended rows start checked.
        assertTrue(((android.widget.Checkable) list.getChildAt(0).findViewById(R.id.cb)).isChecked());
        // Clicking the first row unchecks it, so the one-tap lock below saves only the other
        // recommended package.
        list.performItemClick(list.getChildAt(0), 0, 0);
        a.findViewById(R.id.tv_one_tap).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity(app));
        // The locked set is saved off the main thread, hence the polling.
        await(() -> PreferencesUtil.getLockedApps(app).contains("com.android.chrome"));
        assertFalse(PreferencesUtil.getLockedApps(app).contains("com.whatsapp"));
        // After saving, the screen broadcasts the locked-apps sync action.
        await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "intent_sync_locked_apps".equals(i.getAction())));
    }

    @Test
    public void mainActivityStartsItsScreensAndDialogs() {
        ActivityController<MainActivity> c = start(MainActivity.class, null);
        MainActivity m = c.get();
        // Starting MainActivity shows PermitDialog at once.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermitDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The two arrays line up by index: clicking each entry must start the screen at the same
        // position.
        int[] entries = {R.id.tv_apps, R.id.tv_themes, R.id.tv_clean, R.id.tv_settings, R.id.tv_help};
        Class<?>[] screens = {AppListActivity.class, ThemeActivity.class, MemoryCleanActivity.class,
                SettingActivity.class, HelpActivity.class};
        for (int i = 0; i < entries.length; i++) {
            m.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), nextActivity(app));
        }

        m.findViewById(R.id.tv_lock_screen).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LockScreenDialog);

        View removeAds = m.findViewById(R.id.tv_remove_ads);
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        removeAds.performClick();
        // Fragment transactions commit asynchronously, so the looper is idled before the billing
        // fragment is looked up by its tag.
        idle();
        assertTrue(m.getSupportFragmentManager().findFragmentByTag("billing") instanceof BillingDialogFragment);
        m.setVipState(true);
        assertEquals(View.GONE, removeAds.getVisibility());

        PreferencesUtil.setLockScreenEnabled(app, true);
        // Visibility of the lock-screen entry is re-evaluated on resume, so the pause and resume
        // are needed to see it hidden.
        c.pause().resume();
        assertEquals(View.GONE, m.findViewById(R.id.tv_lock_screen).getVisibility());

        // the overlay grant, watched while its settings screen is open, brings this screen back
        m.startWatchingOverlayOp();
        // Allowing the overlay op fires the watcher, which starts MainActivity with
        // FLAG_ACTIVITY_SINGLE_TOP, so a running instance is reused instead of a new one being
        // stacked.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        idle();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }
}
