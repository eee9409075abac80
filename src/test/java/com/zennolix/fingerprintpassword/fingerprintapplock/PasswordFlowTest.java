/*
 * Drives the unlock screen, the forgot-password dialog and ChangePasswordActivity under
 * Robolectric, and tests the pin pad by itself. Static helpers start an activity and run the main
 * looper, fake pattern drags and pad taps, store a mode and md5-hashed password in preferences,
 * and pop the next started activity from the shadow queue. Each test stores its credentials before
 * it launches a screen, so that screen starts in that mode with that hash. SettingsTest reuses
 * enableFingerprint. The fingerprint helper is a process-wide singleton, so the tests that enable
 * it clear its static field, and a later application does not get a helper built for an earlier
 * one.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.dialog.CheckLuckyNumberDialog;
import com.zennolix.fingerprintpassword.fingerprintapplock.fingerprint.FingerprintAuthHelper;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.HashUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.LockPatternView;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.LockPinView;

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
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Unlock, forgot password and ChangePasswordActivity, and the pad views' rules. The helpers here
 * are shared with StartTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordFlowTest {
    /**
     * Set again before every test from Robolectric's application. Preferences and started-activity
     * queues are read through it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs every task queued on the main looper, so work that was posted (starting activities,
     * delivering results, fingerprint callbacks) is done before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() runs create, start and resume. visible() attaches the window so views are laid out
     * with a real width, which draw needs. The looper is then run to empty.
     */
    static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup().visible();
        idle();
        return c;
    }

    /**
     * Starts whatever the package's launch intent names. The cast means the test expects that to
     * be SetupPasswordActivity, which here acts as the unlock screen.
     */
    static SetupPasswordActivity launcher(Context app) {
        return start(SetupPasswordActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
    }

    /** Drags through the cells (0..8, row by row) and lifts. */
    static void draw(LockPatternView v, int... cells) {
        // Without a layout pass the width is 0, every coordinate below would be 0, and all touches
        // would land on one corner.
        assertTrue(v.getWidth() > 0);
        // The view is split into three equal columns, and the same size is used for rows, so the
        // view is treated as square.
        float size = v.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            // Cell index to cell centre: column is cells[i] % 3, row is cells[i] / 3. For example,
            // cell 5 on a 300 px view gives size 100, x = 100 * (2 + 0.5) = 250 and y = 100 * (1 +
            // 0.5) = 150.
            x = size * (cells[i] % 3 + 0.5f);
            y = size * (cells[i] / 3 + 0.5f);
            // The first cell starts the gesture with DOWN and later cells extend it with MOVE. All
            // events share timestamp t.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // UP at the last position ends the gesture, and that is what hands the drawn pattern to
        // the screen.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps the keys labelled with the given digits, or "<" for delete. */
    static void pin(View pad, String keys) {
        for (char k : keys.toCharArray()) {
            ArrayList<View> found = new ArrayList<>();
            // Each key is found by its content description: the digit itself, or "Delete" for '<'.
            // Exactly one match is required, so a missing or duplicated label fails here and is
            // not tapped silently.
            pad.findViewsWithText(found, k == '<' ? "Delete" : "" + k, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            assertEquals(1, found.size());
            found.get(0).performClick();
        }
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Each call consumes one entry from the shadow's queue of started activities. It returns null
     * when nothing else was started.
     */
    static String nextActivity(Application app) {
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * Fingerprint hardware with an enrolled finger, a secure keyguard and the permission; the
     * process-wide helper an earlier test's application made is dropped first.
     */
    static ShadowFingerprintManager enableFingerprint(Application app) {
        // The assertion on checkAvailability below confirms that this mix of feature flag,
        // detected hardware, one enrolled finger, secure keyguard and granted permission makes
        // fingerprint usable.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        // Without clearing this, getInstance would return a helper made from an earlier test's
        // application and services.
        ReflectionHelpers.setStaticField(FingerprintAuthHelper.class, "instance", null);
        assertTrue(FingerprintAuthHelper.getInstance(app).checkAvailability());
        return fingerprints;
    }

    /**
     * Mode 0 stores a pin and any other mode a pattern. Patterns are digit strings of cell
     * indices, for example "0125" for cells 0, 1, 2, 5. The md5 hash is stored, not the plain
     * text. ThemeManager is initialised with this app after the preferences are written.
     */
    static void storePassword(Context app, int mode, String plain) {
        PreferencesUtil.setPinPatternLockMode(app, mode);
        if (mode == 0) {
            PreferencesUtil.setPinPassword(app, HashUtil.md5(plain));
        } else {
            PreferencesUtil.setPatternPassword(app, HashUtil.md5(plain));
        }
        ThemeManager.getInstance().init(app);
    }

    @Test
    public void unlockWithPatternOrPin() {
        // The stored pattern is 0-1-2-5. Drawing 0-1-2-5-8 contains it but adds a cell, and it is
        // rejected, so a match must be exact and not a prefix.
        storePassword(app, 1, "0125");
        SetupPasswordActivity a = launcher(app);
        // In pattern mode the view with id gnv_1 is not present on the screen.
        assertNull(a.findViewById(R.id.gnv_1));
        LockPatternView pattern = a.findViewById(R.id.lockPatternView);
        draw(pattern, 0, 1, 2, 5, 8);
        assertEquals(app.getString(R.string.wrong_pattern), text(a, R.id.tv_guide));
        assertNull(nextActivity(app));
        // The right pattern starts MainActivity and finishes the unlock screen.
        draw(pattern, 0, 1, 2, 5);
        assertEquals(MainActivity.class.getName(), nextActivity(app));
        assertTrue(a.isFinishing());

        // The pin "1243" has the right digits in the wrong order and is refused, so order counts.
        storePassword(app, 0, "1234");
        a = launcher(app);
        LockPinView pad = a.findViewById(R.id.lockPinView);
        pin(pad, "1243");
        assertEquals(app.getString(R.string.wrong_pincode), text(a, R.id.tv_guide));
        assertNull(nextActivity(app));
        pin(pad, "1234");
        assertEquals(MainActivity.class.getName(), nextActivity(app));
    }

    @Test
    public void fingerprintMatchUnlocks() throws Exception {
        ShadowFingerprintManager fingerprints = enableFingerprint(app);

        storePassword(app, 1, "0125");
        SetupPasswordActivity a = launcher(app);
        // With fingerprint available, the fingerprint icon gets a drawable.
        assertNotNull(((ImageView) a.findViewById(R.id.iv_fingerprint)).getDrawable());
        // A failed match starts nothing. Only a successful match starts MainActivity.
        fingerprints.authenticationFails();
        idle();
        assertNull(nextActivity(app));
        fingerprints.authenticationSucceeds();
        idle();
        assertEquals(MainActivity.class.getName(), nextActivity(app));

        // back on the verify screen goes home and the sensor stops listening
        launcher(app).onBackPressed();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // The shadow throws when no authenticate call is pending, so this shows the listening was
        // cancelled.
        assertThrows(IllegalStateException.class, fingerprints::authenticationSucceeds);
        // Clears the singleton so later tests do not see this test's helper.
        ReflectionHelpers.setStaticField(FingerprintAuthHelper.class, "instance", null);
    }

    @Test
    public void forgotPasswordAsksLuckyNumber() {
        storePassword(app, 1, "0125");
        SetupPasswordActivity a = launcher(app);
        // With no lucky number stored, the forgot-password link is invisible.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_forget_psw).getVisibility());

        PreferencesUtil.setLuckyNum(app, "7");
        a = launcher(app);
        a.findViewById(R.id.tv_forget_psw).performClick();
        CheckLuckyNumberDialog dialog = (CheckLuckyNumberDialog) ShadowDialog.getLatestDialog();
        EditText answer = dialog.findViewById(R.id.et_lucky_num_an);
        // A wrong answer keeps the dialog open, sets an error on the field and starts nothing.
        answer.setText("3");
        dialog.findViewById(R.id.bt_lucky_num).performClick();
        assertTrue(dialog.isShowing());
        assertNotNull(answer.getError());
        assertNull(nextActivity(app));
        answer.setText("7");
        dialog.findViewById(R.id.bt_lucky_num).performClick();
        // The right answer opens ChangePasswordActivity in the current mode (1, pattern), asks it
        // to enter home afterwards, and dismisses the dialog.
        Intent change = shadowOf(app).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), change.getComponent().getClassName());
        assertEquals(1, change.getIntExtra("intent_mode", -1));
        assertTrue(change.getBooleanExtra("intent_enter_home", false));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void changePinIsSavedAndReturned() {
        Intent intent = new Intent(app, ChangePasswordActivity.class)
                .putExtra("intent_mode", 0).putExtra("intent_enter_home", true);
        ChangePasswordActivity a = start(ChangePasswordActivity.class, intent).get();
        LockPinView pad = a.findViewById(R.id.pinView);
        // The first four digits move the screen to the confirm step.
        pin(pad, "4321");
        assertEquals(app.getString(R.string.confirm_four_pin), text(a, R.id.tv_guide));
        // A mismatch shows an error and the reset link. Entering "4321" again still completes, so
        // the first entry is kept through a mismatch.
        pin(pad, "4322");
        assertEquals(app.getString(R.string.pin_not_match), text(a, R.id.tv_guide));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_reset).getVisibility());
        pin(pad, "4321");
        // The saved value is the md5 of the pin, mode 0 is stored, and the result carries
        // RESULT_OK with the setUpSuccessfull flag. MainActivity is started because
        // intent_enter_home was true.
        assertEquals(HashUtil.md5("4321"), PreferencesUtil.getPinPassword(app));
        assertEquals(0, PreferencesUtil.getPinPatternLockMode(app));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("setUpSuccessfull", false));
        assertEquals(MainActivity.class.getName(), nextActivity(app));
    }

    @Test
    public void changePatternRestoresThemeOnlyWhenLeftUnsaved() {
        // The theme is switched to 4 and the screen gets restore-theme with a previous theme id of
        // 2. Stopping it without saving puts theme 2 back.
        ThemeManager.getInstance().switchTheme(4);
        Intent intent = new Intent(app, ChangePasswordActivity.class).putExtra("intent_mode", 1)
                .putExtra("intent_restore_theme", true).putExtra("intent_pre_theme_id", 2);
        ActivityController<ChangePasswordActivity> left = start(ChangePasswordActivity.class, intent);
        left.pause().stop();
        assertEquals(2, ThemeManager.getInstance().getCurrentTheme().getId());

        ThemeManager.getInstance().switchTheme(4);
        ActivityController<ChangePasswordActivity> c = start(ChangePasswordActivity.class, intent);
        LockPatternView pattern = c.get().findViewById(R.id.lockPatternView);
        // passing over a cell between two others joins it: 0-2-8-6 draws 0,1,2,5,8,7,6
        draw(pattern, 0, 2, 8, 6);
        // The same pattern is drawn a second time as the confirmation. The hash covers all seven
        // joined cells.
        draw(pattern, 0, 2, 8, 6);
        assertEquals(HashUtil.md5("0125876"), PreferencesUtil.getPatternPassword(app));
        assertEquals(1, PreferencesUtil.getPinPatternLockMode(app));
        assertTrue(c.get().isFinishing());
        // No intent_enter_home extra was given, so nothing is started after saving.
        assertNull(nextActivity(app));
        c.pause().stop();
        // Once the pattern is saved, stopping the screen keeps the new theme 4 and does not
        // restore the previous one.
        assertEquals(4, ThemeManager.getInstance().getCurrentTheme().getId());
    }

    @Test
    public void pinPadDeletesAndShufflesKeys() {
        final List<String> entered = new ArrayList<>();
        // These are an array and a final list so the anonymous listener can change them.
        final int[] cleared = {0};
        LockPinView.OnPinListener listener = new LockPinView.OnPinListener() {
            @Override
            public void onPinEntered(String pin) {
                entered.add(pin);
            }

            @Override
            public void onPinCleared() {
                cleared[0]++;
            }
        };
        LockPinView pad = new LockPinView(app);
        pad.setOnPinListener(listener);
        // Two digits and two deletes fire onPinCleared once in total.
        pin(pad, "12<<");
        assertEquals(1, cleared[0]);
        // The 9 is deleted, and 3, 4, 5, 6 complete the four-digit pin, which is reported once.
        // The trailing 7 does not produce a second entry.
        pin(pad, "9<34567");
        assertEquals(1, entered.size());
        assertEquals("3456", entered.get(0));
        // After reset the pad accepts a new four-digit pin.
        pad.reset();
        pin(pad, "0000");
        assertEquals("0000", entered.get(1));

        // Every pad below is built after random keyboard is turned on. More than one key order
        // among five pads shows that the keys are shuffled.
        PreferencesUtil.setRandomKeyboard(app, true);
        Set<String> orders = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            LockPinView random = new LockPinView(app);
            random.setOnPinListener(listener);
            ArrayList<View> keys = new ArrayList<>();
            random.addTouchables(keys);
            StringBuilder order = new StringBuilder();
            for (View key : keys) {
                order.append(key.getContentDescription());
            }
            orders.add(order.toString());
            // Taps go by label, so a shuffled pad still takes the pin. The entries are index 0
            // "3456", index 1 "0000", and indexes 2 to 6 from the five random pads, so index 6 is
            // the last one.
            pin(random, "2580");
        }
        assertTrue(orders.size() > 1);
        assertEquals("2580", entered.get(6));
    }
}
