/*
 * Drives the lock screen end to end under Robolectric. Static helpers start LockService with a
 * bound LockScreenService, send SCREEN_OFF, idle the paused main looper, and find the shown window
 * by its view pager; each test then reads or clicks views on that window. Broadcasts are delivered
 * through the paused main looper, so nothing shows up until idle runs, and a null window means the
 * lock screen was removed. setUp resets shared static state, the last clean time and the
 * FingerprintAuthHelper singleton, so no test inherits another's. The helpers are package-visible
 * statics that other test classes call.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.duapps.ad.DuAdListener;
import com.zennolix.fingerprintpassword.fingerprintapplock.ad.AdManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.billing.BillingActivity;
import com.zennolix.fingerprintpassword.fingerprintapplock.dialog.LockScreenDialog;
import com.zennolix.fingerprintpassword.fingerprintapplock.fingerprint.FakeFPLockScreenActivity;
import com.zennolix.fingerprintpassword.fingerprintapplock.fingerprint.FingerprintAuthHelper;
import com.zennolix.fingerprintpassword.fingerprintapplock.lockscreeen.LockScreenService;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.CustomViewPager;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.LockPinView;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.LockScreenClock;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.RotateRadiusAnimation;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.ShimmerTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowValueAnimator;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The lock screen: screen off through LockService, the window's pages, unlocking, boost,
 * options and the lock-screen dialog. Helpers are shared with WallpaperTest.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Screen-off shows a window only while the lock screen is enabled; tests that need the
        // opposite switch it off themselves.
        PreferencesUtil.setLockScreenEnabled(app, true);
        // paid: no ad request, whose no fill would leave the main page (see adNoFillLeavesMainPage...)
        PreferencesUtil.setBillingAdEnabled(app, true);
        // AsyncTask background work runs inline on the calling thread, so its result is already
        // posted when the looper is next idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Zero puts the last boost far in the past, so a boost is allowed unless a test sets a
        // recent time.
        LockApplication.lastCleanTime = 0;
        // The private static singleton is cleared by reflection so a helper made in an earlier
        // test is never reused; fingerprint tests depend on a fresh one.
        Field helper = FingerprintAuthHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due. Delayed
     * posts such as hide timers and animation frames fire only through this.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (Glide decodes on its own threads). */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 300 rounds of a 10 ms real sleep plus 10 ms of looper time, so about 3 s of
        // each. It then returns the final check so the caller can assert on it.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        return condition.getAsBoolean();
    }

    /** 4000 MB of memory, 1000 MB free: 75% used. */
    static ActivityManager memory(Context app) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        // 4000L << 20 is 4000 MB in bytes. Used memory is 4000 - 1000 = 3000 MB, and 3000 / 4000
        // gives the 75 that the gauges show.
        mem.totalMem = 4000L << 20;
        mem.availMem = 1000L << 20;
        // The ActivityManager is returned so callers can shadow running services and read which
        // package was killed.
        shadowOf(am).setMemoryInfo(mem);
        return am;
    }

    /** The lock screen window, or null when none is shown. */
    static View window(Context app) {
        // Looks through every root view the window manager shadow holds and takes the first one
        // that contains the pager. Tests read a null result as "unlocked".
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.findViewById(R.id.viewPaper) != null) {
                return v;
            }
        }
        return null;
    }

    /** Starts LockService as the app does, with LockScreenService to bind to. */
    static ServiceController<LockService> lockService(Application app) {
        // The binder is registered for the bind intent before LockService is created, so any bind
        // made during create gets this service's connection. Only create runs on LockService;
        // onStartCommand is never called.
        LockScreenService service = Robolectric.buildService(LockScreenService.class).create().get();
        Intent bind = new Intent(app, LockScreenService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        return Robolectric.buildService(LockService.class).create();
    }

    /** Starts LockService and turns the screen off; returns the shown window. */
    static View screenOff(Application app) {
        // The controller is dropped, but the service stays created and its receivers stay
        // registered.
        lockService(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(50);
        return window(app);
    }

    static CustomViewPager pager(View window) {
        return window.findViewById(R.id.viewPaper);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started activity off the shadow's queue, so a second call sees the one after
     * it. Returns null when nothing was started.
     */
    static String nextActivity(Application app) {
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void screenOffShowsPanelAndScreenOnResumesIt() throws Exception {
        ComponentName cn = new ComponentName(app, LockScreenService.class);
        // LockScreenService must run in its own ":lockscreen" process as the manifest declares;
        // the fingerprint test compares against this process name.
        assertTrue(app.getPackageManager().getServiceInfo(cn, 0).processName.endsWith(":lockscreen"));
        memory(app);
        // 100 blocks with 30 available means 70 used, which is the "70" in the second gauge.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 30, 30);
        // The battery broadcast is sticky, so the window reads level 42 and the charging state
        // when it is built.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        // 24-hour format is forced and the minute is noted before screen-off; the clock check
        // accepts either this minute or the one after, in case the minute turns in between.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        String before = DateFormat.format("HH:mm", System.currentTimeMillis()).toString();
        View w = screenOff(app);
        assertNotNull(w);
        // Page 1 is the main page. Swiping to page 0 is how the other tests unlock.
        assertEquals(1, pager(w).getCurrentItem());
        assertEquals("75", text(w, R.id.tv_percent));
        assertEquals("70", text(w, R.id.tv_percent2));
        assertEquals("42", text(w, R.id.tv_percent3));
        assertEquals(View.VISIBLE, w.findViewById(R.id.iv_charging).getVisibility());
        assertEquals("paid: no remove-ads icon", View.INVISIBLE, w.findViewById(R.id.iv_remove_ad).getVisibility());
        assertEquals("paid: no ad card", View.GONE, w.findViewById(R.id.adView).getVisibility());
        // No fingerprint is enrolled here, so no icon is shown; compare
        // fingerprintScreenUnlocksOnMatch.
        assertNull(((ImageView) w.findViewById(R.id.iv_fingerprint)).getDrawable());
        LockScreenClock clock = w.findViewById(R.id.clockView);
        String shown = ((TextView) clock.getChildAt(0)).getText().toString();
        assertTrue(shown, shown.equals(before) || shown.equals(DateFormat.format("HH:mm", System.currentTimeMillis()).toString()));

        // A later battery change updates the window that is already shown, with no new screen-off.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 43)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle(10);
        assertEquals("43", text(w, R.id.tv_percent3));
        assertEquals(View.INVISIBLE, w.findViewById(R.id.iv_charging).getVisibility());

        // Screen-on keeps the same window attached and restarts its animations. The wave view
        // holds its animator in its tag, and the repeat count proves that animator is endless.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(10);
        assertTrue(w.isAttachedToWindow());
        ObjectAnimator wave = (ObjectAnimator) w.findViewById(R.id.waveView).getTag();
        assertEquals(ValueAnimator.INFINITE, ((ShadowValueAnimator) Shadow.extract(wave)).getActualRepeatCount());
        ShimmerTextView hint = w.findViewById(R.id.shimmer_text_view);
        // After 500 ms the shimmer gradient has moved past 0, which shows the hint animates.
        idle(500);
        assertTrue(hint.getGradientX() > 0);
        assertNotNull(w.findViewById(R.id.iv_indicator).getAnimation());
    }

    @Test
    public void destroyedLockServiceLetsGoOfReceiversLockScreenAndMonitor() {
        ServiceController<LockService> lock = lockService(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(50);
        assertNotNull(window(app));
        lock.destroy();
        // The name prefix also covers nested and anonymous receivers such as LockService$1.
        for (ShadowApplication.Wrapper r : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(r.broadcastReceiver.getClass().getName().startsWith(LockService.class.getName()));
        }
        // Exactly one connection is unbound: the binding to LockScreenService.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertNull(ReflectionHelpers.getField(lock.get(), "monitorTimer"));
    }

    @Test
    public void swipeUnlocksOnlyWithoutPassword() {
        View w = screenOff(app);
        assertEquals(View.VISIBLE, w.findViewById(R.id.iv_option).getVisibility());
        // Without a password, reaching page 0 removes the window at once.
        pager(w).setCurrentItem(0);
        idle(10);
        assertNull(window(app));

        PreferencesUtil.setLockScreenPasswordEnabled(app, true);
        // Mode 0 stores a PIN and mode 1 a pattern; the pattern test uses mode 1.
        PasswordFlowTest.storePassword(app, 0, "1234");
        w = screenOff(app);
        // With a password the options icon is hidden, and page 0 becomes the PIN pad instead of an
        // unlock.
        assertEquals(View.GONE, w.findViewById(R.id.iv_option).getVisibility());
        pager(w).setCurrentItem(0);
        idle(10);
        assertEquals(w, window(app));
    }

    @Test
    public void pinPageUnlocksOnRightPinAndWarnsOnWrong() {
        PreferencesUtil.setLockScreenPasswordEnabled(app, true);
        PasswordFlowTest.storePassword(app, 0, "1234");
        View w = screenOff(app);
        pager(w).setCurrentItem(0);
        idle(10);
        LockPinView pad = w.findViewById(R.id.lockPinView);
        assertEquals(View.VISIBLE, pad.getVisibility());
        assertEquals(View.INVISIBLE, w.findViewById(R.id.lockPatternView).getVisibility());
        // 1243 has the right digits in the wrong order, so it is rejected. With no lucky number
        // set, the forgot link stays hidden.
        PasswordFlowTest.pin(pad, "1243");
        assertEquals(View.VISIBLE, w.findViewById(R.id.tv_guide).getVisibility());
        assertEquals(app.getString(R.string.wrong_pincode), text(w, R.id.tv_guide));
        assertEquals(View.INVISIBLE, w.findViewById(R.id.tv_forget_psw).getVisibility());
        // The warning hides after a delay shorter than 1200 ms.
        idle(1200);
        assertEquals(View.INVISIBLE, w.findViewById(R.id.tv_guide).getVisibility());
        idle(200);
        PasswordFlowTest.pin(pad, "1234");
        assertNull(window(app));
    }

    @Test
    public void patternPageShowsPatternPad() {
        PreferencesUtil.setLockScreenPasswordEnabled(app, true);
        PasswordFlowTest.storePassword(app, 1, "0125");
        View w = screenOff(app);
        pager(w).setCurrentItem(0);
        idle(10);
        assertEquals(View.VISIBLE, w.findViewById(R.id.lockPatternView).getVisibility());
        assertEquals(View.INVISIBLE, w.findViewById(R.id.lockPinView).getVisibility());
        // The guide already holds the pattern message before any attempt, because it was chosen by
        // the stored mode.
        assertEquals(app.getString(R.string.wrong_pattern), text(w, R.id.tv_guide));
        // Cells 0, 1, 2, 5 match the stored "0125", so the window goes.
        PasswordFlowTest.draw(w.findViewById(R.id.lockPatternView), 0, 1, 2, 5);
        assertNull(window(app));
    }

    @Test
    public void luckyNumberUnlocksAndOpensChangePassword() {
        PreferencesUtil.setLockScreenPasswordEnabled(app, true);
        PasswordFlowTest.storePassword(app, 0, "1234");
        PreferencesUtil.setLuckyNum(app, "7");
        View w = screenOff(app);
        pager(w).setCurrentItem(0);
        idle(10);
        PasswordFlowTest.pin(w.findViewById(R.id.lockPinView), "1111");
        // After a wrong PIN, once 200 ms have passed, the forgot link shows because a lucky number
        // is set.
        idle(200);
        View forgot = w.findViewById(R.id.tv_forget_psw);
        assertEquals(View.VISIBLE, forgot.getVisibility());
        forgot.performClick();
        EditText answer = w.findViewById(R.id.et_lucky_num_an);
        // A wrong answer clears the field, sets an error and keeps the window.
        answer.setText("3");
        w.findViewById(R.id.bt_lucky_num).performClick();
        assertEquals("", answer.getText().toString());
        assertEquals(app.getString(R.string.error_lucky_num), answer.getError().toString());
        assertNotNull(window(app));
        answer.setText("7");
        w.findViewById(R.id.bt_lucky_num).performClick();
        assertNull(window(app));
        Intent change = shadowOf(app).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), change.getComponent().getClassName());
        // The change screen opens in mode 0, the stored PIN mode, and not as first-time setup.
        assertEquals(0, change.getIntExtra("intent_mode", -1));
        assertFalse(change.getBooleanExtra("intent_setUp", true));
    }

    @Test
    public void fingerprintScreenUnlocksOnMatch() throws Exception {
        ShadowFingerprintManager fingerprints = PasswordFlowTest.enableFingerprint(app);
        View w = screenOff(app);
        // With an enrolled fingerprint the icon shows, and FakeFPLockScreenActivity is started in
        // the same process as LockScreenService.
        assertNotNull(((ImageView) w.findViewById(R.id.iv_fingerprint)).getDrawable());
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(FakeFPLockScreenActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(app.getPackageManager().getServiceInfo(new ComponentName(app, LockScreenService.class), 0).processName,
                app.getPackageManager().getActivityInfo(start.getComponent(), 0).processName);
        // recreated, as on a rotation, the screen keeps listening
        FakeFPLockScreenActivity fp = Robolectric.buildActivity(FakeFPLockScreenActivity.class, start).setup().recreate().get();
        // A failed match keeps the window; only a success removes it and finishes the activity.
        fingerprints.authenticationFails();
        idle(10);
        assertNotNull(window(app));
        fingerprints.authenticationSucceeds();
        idle(10);
        assertNull(window(app));
        assertTrue(fp.isFinishing());
    }

    @Test
    public void ramGaugeBoostsOnlyAfterTenMinutes() throws Exception {
        ActivityManager am = memory(app);
        ActivityManager.RunningServiceInfo other = new ActivityManager.RunningServiceInfo();
        // A running service from another app gives the boost a background package to kill.
        other.uid = 10077;
        other.pid = 4321;
        other.service = new ComponentName("com.other.app", "com.other.app.Sync");
        shadowOf(am).setServices(Collections.singletonList(other));
        // 11 minutes ago is past the ten-minute limit, so tapping the wave boosts.
        LockApplication.lastCleanTime = System.currentTimeMillis() - 11 * 60 * 1000;
        View w = screenOff(app);
        w.findViewById(R.id.waveView).performClick();
        // The shadow records the last package whose background processes were killed.
        assertEquals("com.other.app", shadowOf(am).getBackgroundPackage());
        assertTrue(System.currentTimeMillis() - LockApplication.lastCleanTime < 5000);
        // The 3000 MB used before the boost is stored; the shadowed memory does not change.
        assertEquals(3000, LockApplication.usedMemoryAfterClean);
        idle(2600);
        // Once the boost animation is over, the gauge is back at 75 because shadowed memory is
        // unchanged.
        assertEquals("75", text(w, R.id.tv_percent));

        // A different service is listed, but the last boost was moments ago. The killed package
        // staying com.other.app proves no second boost ran.
        other.service = new ComponentName("com.third.app", "com.third.app.Sync");
        pager(w).setCurrentItem(0);
        w = screenOff(app);
        w.findViewById(R.id.waveView).performClick();
        assertEquals("com.other.app", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void optionsPaneTurnsLockScreenOff() {
        View w = screenOff(app);
        w.findViewById(R.id.iv_option).performClick();
        // The options icon opens a popup; choosing settings closes it and shows the settings pane
        // in the window.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_setting).performClick();
        assertFalse(popup.isShowing());
        assertEquals(View.VISIBLE, w.findViewById(R.id.ll_setting).getVisibility());
        Switch enable = w.findViewById(R.id.sc_enable);
        assertTrue(enable.isChecked());
        enable.performClick();
        assertFalse(PreferencesUtil.isLockScreenEnabled(app));
        // Turning the switch off saves the setting and, as the last broadcast, tells listeners the
        // lock screen is off.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("intent_lockscreen_enable", sent.getAction());
        assertFalse(sent.getBooleanExtra("LockScreenEnabled", true));
    }

    @Test
    public void adNoFillLeavesMainPageAndRemoveAdsOpensBillingWhileUnpaid() throws Exception {
        // Unpaid, so an ad is requested and its no-fill result decides the page.
        PreferencesUtil.setBillingAdEnabled(app, false);
        AdManager.getInstance().init(app);
        // With no password, a no-fill takes the user off the main page, which removes the window.
        assertNull("no fill without a password: the window goes", screenOff(app));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(50);
        assertNull("a known no fill: the window goes too", window(app));
        // No receiver still listens for TIME_TICK, so the clock stopped with the window.
        for (ShadowApplication.Wrapper r : shadowOf(app).getRegisteredReceivers()) {
            assertFalse("the clock was stopped", r.intentFilter.hasAction(Intent.ACTION_TIME_TICK));
        }

        PreferencesUtil.setLockScreenPasswordEnabled(app, true);
        PasswordFlowTest.storePassword(app, 0, "1234");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(50);
        View w = window(app);
        // With a password, a no-fill leaves the window on the password page instead.
        assertEquals("no fill with a password: the password page", 0, pager(w).getCurrentItem());
        View removeAd = w.findViewById(R.id.iv_remove_ad);
        assertEquals(View.VISIBLE, removeAd.getVisibility());
        assertTrue(removeAd.getAnimation() instanceof RotateRadiusAnimation);
        // an ad that fills later shows its card
        Constructor<?> filled = Class.forName(AdManager.class.getName() + "$DuAdLoadListener")
                .getDeclaredConstructor(AdManager.class, String.class, int.class);
        filled.setAccessible(true);
        ((DuAdListener) filled.newInstance(AdManager.getInstance(), "YOUR_NATIVE_AD_PLACEMENT_ID", 2)).onAdLoaded(null);
        idle(10);
        assertEquals(View.VISIBLE, w.findViewById(R.id.adView).getVisibility());
        // While unpaid, the remove-ads icon opens billing.
        removeAd.performClick();
        assertEquals(BillingActivity.class.getName(), nextActivity(app));
    }

    @Test
    public void lockScreenDialogTurnsLockScreenOn() {
        PreferencesUtil.setLockScreenEnabled(app, false);
        MainActivity main = PasswordFlowTest.start(MainActivity.class, new Intent(app, MainActivity.class)).get();
        // The lock-screen entry in MainActivity opens a LockScreenDialog.
        main.findViewById(R.id.tv_lock_screen).performClick();
        LockScreenDialog dialog = (LockScreenDialog) ShadowDialog.getLatestDialog();
        // The checkbox saves the password option at once, yet closing the dialog leaves the lock
        // screen off.
        dialog.findViewById(R.id.checkbox).performClick();
        assertTrue(PreferencesUtil.isLockScreenPasswordEnabled(app));
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(PreferencesUtil.isLockScreenEnabled(app));

        main.findViewById(R.id.tv_lock_screen).performClick();
        dialog = (LockScreenDialog) ShadowDialog.getLatestDialog();
        // Only the open button enables the lock screen and broadcasts the enabled state as the
        // last intent.
        dialog.findViewById(R.id.tv_open).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(PreferencesUtil.isLockScreenEnabled(app));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("LockScreenEnabled", false));
    }
}
