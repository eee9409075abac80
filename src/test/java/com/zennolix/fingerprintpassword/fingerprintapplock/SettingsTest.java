/*
 * Opens the settings screen and the screens and dialogs it starts, clicks their views, then checks
 * saved preferences, sent broadcasts, started intents and shown dialogs. start builds and resumes
 * an activity and runs the main looper. await polls with real sleeps for work done off the main
 * thread. lastBroadcast scans newest first. started pops the next started activity. Tests that
 * read started() first clear the queue, so they only see the intent from their own click. Values
 * are read back either by a fresh settings() screen or by pause().resume(), which shows whether
 * the screen rereads its state.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zennolix.fingerprintpassword.fingerprintapplock.dialog.LockDelayDialog;
import com.zennolix.fingerprintpassword.fingerprintapplock.dialog.LuckyNumberDialog;
import com.zennolix.fingerprintpassword.fingerprintapplock.dialog.RateDialog;
import com.zennolix.fingerprintpassword.fingerprintapplock.fingerprint.FingerprintAuthHelper;
import com.zennolix.fingerprintpassword.fingerprintapplock.receiver.DeviceAdminHelper;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.OverlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The settings screen and the screens and dialogs it opens, started as MainActivity does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Unlike PasswordFlowTest.start, this does not call visible(). The tests here click views or
     * dispatch events directly and never depend on layout size.
     */
    static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 seconds, running the main looper each time
     * so results posted from background threads arrive. The final assertion turns a timeout into a
     * failure.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private ActivityController<SettingActivity> settings() {
        return start(SettingActivity.class, new Intent(app, SettingActivity.class));
    }

    /**
     * Searches from the end because one action can be broadcast several times in a test and only
     * the latest counts. It returns null when the action was never sent.
     */
    private Intent lastBroadcast(String action) {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (action.equals(all.get(i).getAction())) return all.get(i);
        }
        return null;
    }

    /**
     * This consumes the intent, so a second call returns the next one, or null.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Runs the looper after the click so work the click posts is done before the caller asserts.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The cast covers both radio buttons and switches.
     */
    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void lockModeRadiosSaveAndBroadcast() {
        SettingActivity a = settings().get();
        // With no stored lock mode, the default radio is checked.
        assertTrue(checked(a, R.id.rb_default));
        // The screen on/off radio stores mode 1 and broadcasts it under
        // intent_switch_lock_mode_key.
        click(a, R.id.rb_screen_on_off);
        assertEquals(1, PreferencesUtil.getLockMode(app));
        assertEquals(1, lastBroadcast("intent_switch_lock_mode").getIntExtra("intent_switch_lock_mode_key", -1));

        click(a, R.id.rb_delay);
        LockDelayDialog dialog = (LockDelayDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // nothing goes out until the dialog is dismissed
        assertEquals(1, PreferencesUtil.getLockMode(app));
        // The looper is run 600 ms ahead so any delayed work after the choice runs. After that the
        // dialog is gone and mode 2 is saved.
        dialog.findViewById(R.id.rb_5_min).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());
        assertEquals(2, PreferencesUtil.getLockMode(app));
        Intent sent = lastBroadcast("intent_switch_lock_mode");
        assertEquals(2, sent.getIntExtra("intent_switch_lock_mode_key", -1));
        // Five minutes is 5 * 60 * 1000 = 300000 ms, sent with the mode.
        assertEquals(300000L, sent.getLongExtra("intent_delay_lock_time_key", 0));
        // A fresh settings screen shows the delay radio checked.
        assertTrue(checked(settings().get(), R.id.rb_delay));
    }

    @Test
    public void delayDialogShowsStoredDelayAndKeepsItWhenClosedWithoutChoice() {
        // 1800000 ms is 30 * 60 * 1000, so only the 30-minute radio should start checked.
        PreferencesUtil.setLockDelay(app, 1800000L);
        SettingActivity a = settings().get();
        click(a, R.id.rb_delay);
        LockDelayDialog dialog = (LockDelayDialog) ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.rb_30_sec, R.id.rb_1_min, R.id.rb_5_min, R.id.rb_10_min, R.id.rb_30_min}) {
            assertEquals(id == R.id.rb_30_min, ((CompoundButton) dialog.findViewById(id)).isChecked());
        }
        // Cancelling without a choice still broadcasts, using the stored delay, and leaves the
        // stored delay as it was.
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(1800000L, lastBroadcast("intent_switch_lock_mode").getLongExtra("intent_delay_lock_time_key", 0));
        assertEquals(1800000L, PreferencesUtil.getLockDelay(app));
    }

    @Test
    public void switchesSaveBroadcastAndShowAgain() {
        SettingActivity a = settings().get();
        // One click each flips every switch from its default. Install-app lock and vibrate end up
        // off while stealth and random keyboard end up on, so the first two default to on and the
        // last two to off.
        click(a, R.id.sc_app_added);
        click(a, R.id.sc_vibrate);
        click(a, R.id.sc_hide_pattern);
        click(a, R.id.sc_random_key);
        assertFalse(PreferencesUtil.isInstallAppLocked(app));
        assertFalse(PreferencesUtil.isVibrateEnabled(app));
        assertTrue(PreferencesUtil.isStealthMode(app));
        assertTrue(PreferencesUtil.isRandomKeyboard(app));
        // The vibrate and stealth broadcasts carry the new values.
        assertFalse(lastBroadcast("intent_vibrate_enabled").getBooleanExtra("VibrateEnabled", true));
        assertTrue(lastBroadcast("intent_In_Stealth_Mode").getBooleanExtra("InStealthMode", false));
        // no fingerprint hardware here: the switch stays hidden
        assertEquals(View.GONE, visibility(a, R.id.sc_fingerprint));

        // A fresh screen reads back all four stored values.
        SettingActivity again = settings().get();
        assertFalse(checked(again, R.id.sc_app_added));
        assertFalse(checked(again, R.id.sc_vibrate));
        assertTrue(checked(again, R.id.sc_hide_pattern));
        assertTrue(checked(again, R.id.sc_random_key));
    }

    @Test
    public void fingerprintSwitchShownWhenAvailableSavesAndBroadcasts() throws Exception {
        // Turns fingerprint on with the shared helper. With it available, the switch is visible
        // and starts checked.
        PasswordFlowTest.enableFingerprint(app);
        // the helper is a process-wide singleton: drop this test's after it
        java.lang.reflect.Field instance = FingerprintAuthHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        try {
            SettingActivity a = settings().get();
            assertEquals(View.VISIBLE, visibility(a, R.id.sc_fingerprint));
            assertTrue(checked(a, R.id.sc_fingerprint));
            // One click turns fingerprint off, saves it, broadcasts intent_fingerprint, and a new
            // screen shows it off.
            click(a, R.id.sc_fingerprint);
            assertFalse(PreferencesUtil.isFingerprintEnabled(app));
            assertNotNull(lastBroadcast("intent_fingerprint"));
            assertFalse(checked(settings().get(), R.id.sc_fingerprint));
        } finally {
            // Runs even when an assertion fails, so the singleton never outlives this test.
            instance.set(null, null);
        }
    }

    @Test
    public void uninstallProtectionActivatesAndDeactivates() {
        ActivityController<SettingActivity> c = settings();
        SettingActivity a = c.get();
        // With no device admin active, the switch is off and the iv_alter alert is shown.
        assertFalse(checked(a, R.id.sc_device_admin));
        assertEquals(View.VISIBLE, visibility(a, R.id.iv_alter));
        // Clears earlier starts so started() below returns the admin request.
        shadowOf(app).clearNextStartedActivities();

        click(a, R.id.sc_device_admin);
        AlertDialog activate = (AlertDialog) ShadowDialog.getLatestDialog();
        // The activation dialog cannot be cancelled. Its positive button asks the system to add
        // DeviceAdminHelper as device admin.
        assertFalse(shadowOf(activate).isCancelable());
        activate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent request = started();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = new ComponentName(app, DeviceAdminHelper.class);
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        // The grant is faked on the shadow, and pause().resume() makes the screen reread admin
        // state: the switch turns on and the alert hides.
        shadowOf(dpm).setActiveAdmin(admin);
        c.pause().resume();
        assertTrue(checked(a, R.id.sc_device_admin));
        assertEquals(View.GONE, visibility(a, R.id.iv_alter));

        click(a, R.id.sc_device_admin);
        AlertDialog deactivate = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button leaves the admin active and the switch on.
        deactivate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(checked(a, R.id.sc_device_admin));
        assertTrue(dpm.isAdminActive(admin));

        click(a, R.id.sc_device_admin);
        deactivate = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button removes the admin. After a resume, the switch is off and the alert
        // is back.
        deactivate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dpm.isAdminActive(admin));
        c.pause().resume();
        assertFalse(checked(a, R.id.sc_device_admin));
        assertEquals(View.VISIBLE, visibility(a, R.id.iv_alter));
    }

    @Test
    public void uninstallProtectionAlertOverlayComesOnlyWithExtraAndGoesOnTouch() {
        // Without the extra, the decor view's last child is not an OverlayView.
        FrameLayout plain = (FrameLayout) settings().get().getWindow().getDecorView();
        assertFalse(plain.getChildAt(plain.getChildCount() - 1) instanceof OverlayView);

        Intent intent = new Intent(app, SettingActivity.class).putExtra("AlertUninstallProtection", true);
        // With AlertUninstallProtection set, an OverlayView is added as the decor view's last
        // child, and a single DOWN touch removes it.
        FrameLayout decor = (FrameLayout) start(SettingActivity.class, intent).get().getWindow().getDecorView();
        View overlay = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(overlay instanceof OverlayView);
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(-1, decor.indexOfChild(overlay));
    }

    @Test
    public void passcodeModeSwitchesOrSetsUpFirst() {
        PreferencesUtil.setPinPatternLockMode(app, 0);
        // The stored pin only has to be present here. It is never compared.
        PreferencesUtil.setPinPassword(app, "pin");
        ActivityController<SettingActivity> c = settings();
        SettingActivity a = c.get();
        assertEquals(a.getString(R.string.pin_passcode), ((TextView) a.findViewById(R.id.tv_mode_passcode)).getText());
        shadowOf(app).clearNextStartedActivities();

        // Tapping the passcode label opens the change screen for the current mode, not a
        // first-time setup.
        click(a, R.id.tv_mode_passcode);
        Intent change = started();
        assertEquals(ChangePasswordActivity.class.getName(), change.getComponent().getClassName());
        assertEquals(0, change.getIntExtra("intent_mode", -1));
        assertFalse(change.getBooleanExtra("intent_setUp", true));

        // no pattern yet: set it up first, the stored mode stays and comes back when setup is left
        click(a, R.id.rb_pattern);
        // Setup is asked for pattern mode with theme restore. The stored mode stays pin until
        // setup is done, so after a resume the pin radio is checked again.
        Intent setup = started();
        assertEquals(1, setup.getIntExtra("intent_mode", -1));
        assertTrue(setup.getBooleanExtra("intent_setUp", false));
        assertTrue(setup.getBooleanExtra("intent_restore_theme", false));
        assertEquals(0, PreferencesUtil.getPinPatternLockMode(app));
        c.pause().resume();
        assertTrue(checked(a, R.id.rb_pin));

        // Once a pattern exists, choosing pattern switches at once: nothing is started, mode 1 is
        // stored and the label changes.
        PreferencesUtil.setPatternPassword(app, "pattern");
        click(a, R.id.rb_pattern);
        assertNull(started());
        assertEquals(1, PreferencesUtil.getPinPatternLockMode(app));
        assertEquals(a.getString(R.string.pattern_passcode), ((TextView) a.findViewById(R.id.tv_mode_passcode)).getText());
    }

    @Test
    public void luckyNumberIsSetThenChanged() {
        ActivityController<SettingActivity> c = settings();
        SettingActivity a = c.get();
        // While no lucky number is stored, the dot is visible and the row offers to set one.
        assertEquals(View.VISIBLE, visibility(a, R.id.dot_view));
        assertEquals(a.getString(R.string.set_lucky_num), ((TextView) a.findViewById(R.id.tv_lucky_num)).getText());

        click(a, R.id.ll_num);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LuckyNumberDialog);
        // The first time, the dialog has no cancel button. Submitting it empty keeps it open.
        assertEquals(View.GONE, dialog.findViewById(R.id.bt_lucky_cancel).getVisibility());
        dialog.findViewById(R.id.bt_lucky_num).performClick();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_lucky_num_an)).setText("0721");
        dialog.findViewById(R.id.bt_lucky_num).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("0721", PreferencesUtil.getLuckyNum(app));
        // After a resume, the dot hides because a number is now stored.
        c.pause().resume();
        assertEquals(View.INVISIBLE, visibility(a, R.id.dot_view));

        SettingActivity again = settings().get();
        // With a number stored, the row offers to change it and the dialog shows its cancel
        // button.
        assertEquals(a.getString(R.string.change_lucky_num), ((TextView) again.findViewById(R.id.tv_lucky_num)).getText());
        click(again, R.id.ll_num);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.bt_lucky_cancel).getVisibility());
    }

    @Test
    public void lockScreenSettingSavesBroadcastsAndGatesPassword() {
        // The lock-screen password is stored on while the lock screen itself is off. Opening the
        // screen turns the password off, disables it and stores it off.
        PreferencesUtil.setLockScreenPasswordEnabled(app, true);
        ActivityController<SettingActivity> sc = settings();
        shadowOf(app).clearNextStartedActivities();
        click(sc.get(), R.id.rl_lockScreen);
        // Starts the screen from the intent the settings click produced.
        LockScreenSettingActivity a = start(LockScreenSettingActivity.class, started()).get();
        CompoundButton password = a.findViewById(R.id.sc_lock_screen_psw);
        // lock screen off: its password is off, disabled and stored off
        assertFalse(password.isChecked());
        assertFalse(password.isEnabled());
        assertFalse(PreferencesUtil.isLockScreenPasswordEnabled(app));
        assertEquals(View.GONE, visibility(a, R.id.tv_turn_off_sys));

        // Enabling the lock screen saves it, broadcasts the new state and enables the password
        // switch.
        click(a, R.id.sc_lock_screen);
        assertTrue(PreferencesUtil.isLockScreenEnabled(app));
        assertTrue(lastBroadcast("intent_lockscreen_enable").getBooleanExtra("LockScreenEnabled", false));
        assertTrue(password.isEnabled());
        password.performClick();
        assertTrue(PreferencesUtil.isLockScreenPasswordEnabled(app));

        // Turning the lock screen off again also unchecks and clears its password. After a resume,
        // the settings row shows OFF.
        click(a, R.id.sc_lock_screen);
        assertFalse(PreferencesUtil.isLockScreenEnabled(app));
        assertFalse(password.isChecked());
        assertFalse(PreferencesUtil.isLockScreenPasswordEnabled(app));
        sc.pause().resume();
        assertEquals("OFF", ((TextView) sc.get().findViewById(R.id.tv_lockScreen_flag)).getText().toString());
    }

    @Test
    public void turnOffSystemLockShowsOnlyWithSecureKeyguard() {
        // Only with a secure keyguard does the turn-off link appear. Tapping it asks the system to
        // set a new password.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        LockScreenSettingActivity a = start(LockScreenSettingActivity.class, new Intent(app, LockScreenSettingActivity.class)).get();
        assertEquals(View.VISIBLE, visibility(a, R.id.tv_turn_off_sys));
        shadowOf(app).clearNextStartedActivities();
        click(a, R.id.tv_turn_off_sys);
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, started().getAction());
    }

    @Test
    public void recentsWhitelistGuideOnHuawei() throws Exception {
        // For this manufacturer the whitelist link is visible, and it opens
        // LockedInRecentsActivity with that manufacturer's step text.
        ShadowBuild.setManufacturer("HUAWEI");
        SettingActivity s = settings().get();
        assertEquals(View.VISIBLE, visibility(s, R.id.tv_add_whitelist));
        shadowOf(app).clearNextStartedActivities();
        click(s, R.id.tv_add_whitelist);
        ActivityController<LockedInRecentsActivity> c = start(LockedInRecentsActivity.class, started());
        LockedInRecentsActivity a = c.get();
        assertEquals(a.getString(R.string.lock_recent_2_huawei), ((TextView) a.findViewById(R.id.tv_2)).getText());
        LottieAnimationView guide = a.findViewById(R.id.lav);
        // the guide from the assets has been loaded and played
        await(() -> guide.getComposition() != null && guide.getProgress() > 0);

        // The first OK only shows a toast and keeps the screen open.
        click(a, R.id.bt_ok);
        assertEquals(a.getString(R.string.lock_recent_1), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // the user opens Recents: the screen is stopped and the Recents activity comes to front
        UsageStatsManager usm = app.getSystemService(UsageStatsManager.class);
        // Adds a usage event, one second old, of the system UI's Recents activity coming to the
        // foreground. The screen is then stopped, the looper is run 300 ms ahead, and the screen
        // is restarted. After that, OK finishes the screen instead of showing the toast.
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage("com.android.systemui").setClass("com.android.systemui.recents.RecentsActivity")
                .setTimeStamp(System.currentTimeMillis() - 1000).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        c.pause().stop();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        c.restart().resume();
        click(a, R.id.bt_ok);
        assertTrue(a.isFinishing());
    }

    @Test
    public void recentsWhitelistHiddenWhereRecentsCannotLock() {
        ShadowBuild.setManufacturer("Google");
        // For this manufacturer the whitelist link is hidden.
        assertEquals(View.GONE, visibility(settings().get(), R.id.tv_add_whitelist));
    }

    @Test
    public void aboutAndFeedbackRowsOpenTheirScreens() {
        SettingActivity s = settings().get();
        shadowOf(app).clearNextStartedActivities();
        click(s, R.id.rl_feedback);
        // Feedback sends a mailto SENDTO intent.
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        click(s, R.id.rl_about);
        // The about screen shows the version name. Privacy opens a VIEW intent, feedback another
        // SENDTO, and rate shows a RateDialog.
        AboutActivity a = start(AboutActivity.class, started()).get();
        assertEquals("2.0.7", ((TextView) a.findViewById(R.id.tv_version_name)).getText().toString());
        click(a, R.id.tv_privacy);
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        click(a, R.id.ll_feedback);
        assertEquals(Intent.ACTION_SENDTO, started().getAction());
        click(a, R.id.ll_rate);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
    }

    @Test
    public void helpOpensOneAnswerAndClosesTheOthers() {
        HelpActivity a = start(HelpActivity.class, new Intent(app, HelpActivity.class)).get();
        ListView list = a.findViewById(R.id.listview);
        // Tapping item 2 and then item 0 must each leave only the tapped answer visible. Views are
        // rebuilt with getView and no recycled view, so the open state is kept in the adapter, not
        // in old item views.
        assertEquals(4, list.getAdapter().getCount());
        for (int tapped : new int[]{2, 0}) {
            list.performItemClick(null, tapped, 0);
            for (int i = 0; i < 4; i++) {
                View item = list.getAdapter().getView(i, null, list);
                assertEquals(i == tapped ? View.VISIBLE : View.GONE, item.findViewById(R.id.tv_a).getVisibility());
            }
        }
        View first = list.getAdapter().getView(0, null, list);
        // Numbers start at 1, and the first question is the forgotten-password one.
        assertEquals("1", ((TextView) first.findViewById(R.id.tv_num)).getText().toString());
        assertEquals(a.getString(R.string.q_forget_password), ((TextView) first.findViewById(R.id.tv_q)).getText().toString());
    }
}
