/*
 * Settings screen that loads each lock option from PreferencesUtil into radio buttons and
 * switches, then writes user changes back and reports them as analytics events, with several also
 * sent as broadcasts. initViews binds every control once at creation. onResume re-reads the values
 * that other screens and dialogs can change, so the screen shows the current state when the user
 * comes back. Radio taps and plain rows go through onClick and switch toggles go through
 * onCheckedChanged. The device admin switch has its own click listener, which opens a confirmation
 * dialog and writes no preference. Choosing PIN or pattern with nothing stored for it opens
 * ChangePasswordActivity in setup mode instead of changing the mode.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.dialog.LockDelayDialog;
import com.zennolix.fingerprintpassword.fingerprintapplock.dialog.LuckyNumberDialog;
import com.zennolix.fingerprintpassword.fingerprintapplock.support.device.FeatureSupport;
import com.zennolix.fingerprintpassword.fingerprintapplock.fingerprint.FingerprintAuthHelper;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.EventLogger;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.OverlayView;
import com.zennolix.fingerprintpassword.fingerprintapplock.receiver.DeviceAdminHelper;

import java.util.HashMap;

/**
 * Serves as the shared click listener for both radio groups and for the lock screen, lucky number
 * and whitelist rows, and as the checked-change listener for the preference switches.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Lock-mode radios: 0, 1 and 2 are the values passed to PreferencesUtil.setLockMode for each
     * one.
     */
    private AppCompatRadioButton defaultModeRadio;
    private AppCompatRadioButton screenOnOffRadio;
    private AppCompatRadioButton delayModeRadio;

    /**
     * Each switch mirrors a stored boolean. All except deviceAdminSwitch report changes through
     * onCheckedChanged, and fingerprintSwitch does so only when fingerprint auth is available.
     */
    private SwitchCompat appAddedSwitch;
    private SwitchCompat vibrateSwitch;
    private SwitchCompat deviceAdminSwitch;
    private SwitchCompat hidePatternSwitch;
    private SwitchCompat randomKeySwitch;
    private SwitchCompat fingerprintSwitch;

    /**
     * Shows ON or OFF for the lock screen feature and is refreshed in every onResume.
     */
    private TextView lockScreenFlagText;

    /**
     * PIN is mode 0 and pattern is mode 1 for setPinPatternLockMode. passcodeModeText shows the
     * label for the current mode and opens the password change screen when tapped.
     */
    private AppCompatRadioButton pinModeRadio;
    private AppCompatRadioButton patternModeRadio;
    private TextView passcodeModeText;
    /**
     * Visible while no lucky number is stored. It is set INVISIBLE rather than GONE, so it keeps
     * its space once hidden.
     */
    private View luckyNumDotView;
    private View deviceAdminAlertView;

    private View whitelistView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupStatusBar();
        // The layout must be set before initViews runs, because findViewById would otherwise
        // return null.
        setContentView(R.layout.activity_setting);

        // Initialize views.
        initViews();

        // Reported once per creation, not on every resume.
        com.analytics.events.EventReporter.reportPage("SettingActivity");
    }

    @Override
    protected void initViews() {
        super.initViews();

        // titleView is inherited from BaseActivity, not declared in this class.
        titleView.setText(R.string.setting);

        // Default mode index.
        defaultModeRadio = findViewById(R.id.rb_default);

        // Lock after screen off.
        screenOnOffRadio = findViewById(R.id.rb_screen_on_off);

        // Delay mode index.
        delayModeRadio = findViewById(R.id.rb_delay);

        // Check the saved lock mode.
        switch (PreferencesUtil.getLockMode(this)) {
            case 0:
                defaultModeRadio.setChecked(true);
                break;
            case 1:
                screenOnOffRadio.setChecked(true);
                break;
            case 2:
                delayModeRadio.setChecked(true);
                break;
            // A stored value outside 0 to 2 leaves all three radios unchecked.
            default:
                break;
        }
        // Click listeners fire only on user taps. Tapping the radio that is already checked still
        // runs onClick and saves the same mode again.
        defaultModeRadio.setOnClickListener(this);
        screenOnOffRadio.setOnClickListener(this);
        delayModeRadio.setOnClickListener(this);

        // Set whether enable the new app lock.
        appAddedSwitch = findViewById(R.id.sc_app_added);
        // Each listener is attached only after setChecked, so restoring the saved value is not
        // written back, broadcast or reported.
        appAddedSwitch.setChecked(PreferencesUtil.isInstallAppLocked(this));
        appAddedSwitch.setOnCheckedChangeListener(this);

        // Set whether enable the vibrate.
        vibrateSwitch = findViewById(R.id.sc_vibrate);
        vibrateSwitch.setChecked(PreferencesUtil.isVibrateEnabled(this));
        vibrateSwitch.setOnCheckedChangeListener(this);

        deviceAdminAlertView = findViewById(R.id.iv_alter);

        // Set whether enable uninstall protect.
        deviceAdminSwitch = findViewById(R.id.sc_device_admin);
        // Admin state comes from the system, not from preferences. The alert icon is visible
        // exactly when admin is inactive.
        boolean adminActive = DeviceAdminHelper.isAdminActive(this);
        deviceAdminSwitch.setChecked(adminActive);
        deviceAdminAlertView.setVisibility(adminActive ? View.GONE : View.VISIBLE);
        // SwitchCompat toggles itself before this click listener runs, so each path has to leave
        // the switch showing the real admin state.
        deviceAdminSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches on the live admin state, not on the switch's already-toggled checked
                // value.
                if (DeviceAdminHelper.isAdminActive(SettingActivity.this)) {
                    new android.support.v7.app.AlertDialog.Builder(SettingActivity.this).setMessage(
                            R.string.dialog_deactive_msg)
                            .setNegativeButton(R.string.dialog_deactive_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Undoes the toggle caused by the tap, so the switch again
                                    // shows admin as active.
                                    deviceAdminSwitch.setChecked(DeviceAdminHelper.isAdminActive(SettingActivity.this));
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The tap already turned the switch off. The alert icon is
                                    // refreshed only on the next onResume.
                                    DeviceAdminHelper.removeAdmin(SettingActivity.this);
                                }
                            }).create().show();
                } else {
                    // setCancelable(false) and a single button mean back and outside taps cannot
                    // close this dialog. The switch state is re-read from the system in onResume
                    // when the activity returns.
                    new android.support.v7.app.AlertDialog.Builder(SettingActivity.this).setCancelable(false).setTitle(R.string.dialog_active_title)
                            .setMessage(R.string.dialog_active_msg)
                            .setPositiveButton(R.string.dialog_active, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DeviceAdminHelper.requestAdmin(SettingActivity.this);
                                }
                            }).create().show();
                }
            }
        });

        // Set whether hide pattern view.
        hidePatternSwitch = findViewById(R.id.sc_hide_pattern);
        hidePatternSwitch.setChecked(PreferencesUtil.isStealthMode(this));
        hidePatternSwitch.setOnCheckedChangeListener(this);

        // Set whether enable random key.
        randomKeySwitch = findViewById(R.id.sc_random_key);
        randomKeySwitch.setChecked(PreferencesUtil.isRandomKeyboard(this));
        randomKeySwitch.setOnCheckedChangeListener(this);

        // Set item click listener.
        findViewById(R.id.rl_lockScreen).setOnClickListener(this);

        lockScreenFlagText = findViewById(R.id.tv_lockScreen_flag);

        // Set click listener.
        passcodeModeText = findViewById(R.id.tv_mode_passcode);
        passcodeModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the change screen for the current mode with isSetUp and restoreTheme false
                // and 0 as the theme id, because no theme was switched here.
                int lockMode = PreferencesUtil.getPinPatternLockMode(SettingActivity.this);
                openChangePassword(lockMode, false, false, 0);
            }
        });

        fingerprintSwitch = findViewById(R.id.sc_fingerprint);

        // When fingerprint auth is unavailable, the switch keeps the visibility set in the layout
        // and gets no listener.
        if (FingerprintAuthHelper.getInstance(this).isAvailable()) {
            fingerprintSwitch.setVisibility(View.VISIBLE);

            fingerprintSwitch.setChecked(PreferencesUtil.isFingerprintEnabled(this));
            fingerprintSwitch.setOnCheckedChangeListener(this);
        }

        // PIN mode index.
        pinModeRadio = findViewById(R.id.rb_pin);
        // Pattern mode index.
        patternModeRadio = findViewById(R.id.rb_pattern);

        // onResume repeats this selection and also sets the passcode label.
        switch (PreferencesUtil.getPinPatternLockMode(this)) {
            case 0:
                pinModeRadio.setChecked(true);
                break;

            case 1:
                patternModeRadio.setChecked(true);
                break;

            default:
                break;
        }

        pinModeRadio.setOnClickListener(this);
        patternModeRadio.setOnClickListener(this);

        findViewById(R.id.rl_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.sendFeedback(SettingActivity.this);
            }
        });

        findViewById(R.id.rl_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
            }
        });

        findViewById(R.id.ll_num).setOnClickListener(this);
        TextView luckyNumTxt = findViewById(R.id.tv_lucky_num);
        luckyNumDotView = findViewById(R.id.dot_view);
        // TextUtils.isEmpty treats both null and "" as unset. In that case the row reads
        // set_lucky_num and the dot shows; otherwise it reads change_lucky_num and the dot is
        // hidden.
        boolean isLuckyNumEmpty = TextUtils.isEmpty(PreferencesUtil.getLuckyNum(this));
        luckyNumTxt.setText(isLuckyNumEmpty ? R.string.set_lucky_num : R.string.change_lucky_num);
        luckyNumDotView.setVisibility(isLuckyNumEmpty ? View.VISIBLE : View.INVISIBLE);

        // Runs after deviceAdminSwitch has been found, because the overlay is built around that
        // view.
        if (getIntent() != null &&
                getIntent().getBooleanExtra("AlertUninstallProtection", false)) {
            showUninstallProtectionAlert();
        }

        whitelistView = findViewById(R.id.tv_add_whitelist);
        whitelistView.setOnClickListener(this);

        // On devices that FeatureSupport reports as lacking recents-whitelist support, the row is
        // hidden while its listener stays attached.
        if (!FeatureSupport.isRecentsWhitelistSupported()) {
            whitelistView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // Re-reads the values that can change while the user is on another screen or in a dialog.
        super.onResume();

        Log.i("onResume", "onResume ");
        // A radio tap that needs setup does not store the new mode. Checking the radio from the
        // stored mode here therefore moves the selection back if the stored mode did not change
        // while away.
        switch (PreferencesUtil.getPinPatternLockMode(this)) {
            case 0:
                pinModeRadio.setChecked(true);
                passcodeModeText.setText(R.string.pin_passcode);
                break;

            case 1:
                patternModeRadio.setChecked(true);
                passcodeModeText.setText(R.string.pattern_passcode);

                break;
            default:
                break;
        }

        boolean adminActive = DeviceAdminHelper.isAdminActive(this);
        deviceAdminSwitch.setChecked(adminActive);
        deviceAdminAlertView.setVisibility(adminActive ? View.GONE : View.VISIBLE);

        // The lock screen flag shows ON in the accent color and OFF in the secondary text color.
        if (PreferencesUtil.isLockScreenEnabled(this)) {
            lockScreenFlagText.setText("ON");
            lockScreenFlagText.setTextColor(getResources().getColor(R.color.accent));

        } else {
            lockScreenFlagText.setText("OFF");
            lockScreenFlagText.setTextColor(getResources().getColor(R.color.secondary_text));
        }

        // Only the dot is refreshed here; the row text set in initViews is left as it was.
        boolean isLuckyNumEmpty = TextUtils.isEmpty(PreferencesUtil.getLuckyNum(this));
        luckyNumDotView.setVisibility(isLuckyNumEmpty ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Runs two separate radio blocks, one for each group, each switching on the view id, so every
     * radio passes through both blocks. The plain rows are then matched by id.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof AppCompatRadioButton) {

            // A radio checks itself before onClick runs, so isChecked is true after a tap.
            boolean isChecked = ((AppCompatRadioButton) v).isChecked();
            // The cases share one intent. The delay case fills it later inside the dismiss
            // listener, which is why it is final.
            final Intent intentLockMode = new Intent("intent_switch_lock_mode");
            HashMap<String, String> params = new HashMap<>();
            switch (v.getId()) {
                case R.id.rb_default:
                    if (isChecked) {
                        PreferencesUtil.setLockMode(SettingActivity.this, 0);
                        intentLockMode.putExtra("intent_switch_lock_mode_key", 0);
                        sendBroadcast(intentLockMode);

                        params.put("LockOptions", "EveryTime");
                    }
                    break;

                case R.id.rb_screen_on_off:
                    if (isChecked) {
                        PreferencesUtil.setLockMode(SettingActivity.this, 1);
                        intentLockMode.putExtra("intent_switch_lock_mode_key", 1);
                        sendBroadcast(intentLockMode);

                        params.put("LockOptions", "AfterScreen");
                    }
                    break;

                case R.id.rb_delay:
                    if (isChecked) {
                        // Mode 2 is stored and broadcast only when the dialog is dismissed, in
                        // whatever way, and the broadcast carries the delay chosen there. The
                        // analytics entry is added right away.
                        final LockDelayDialog delayDialog = new LockDelayDialog(SettingActivity.this);
                        delayDialog.show();
                        delayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                PreferencesUtil.setLockMode(getApplicationContext(), 2);
                                intentLockMode.putExtra("intent_switch_lock_mode_key", 2);
                                intentLockMode.putExtra("intent_delay_lock_time_key", delayDialog.getSelectedDelay());
                                sendBroadcast(intentLockMode);
                            }
                        });

                        params.put("LockOptions", "DelayToLock");
                    }
                    break;

                default:
                    break;
            }

            // Reports only when a case added an option, which happens only for a checked lock-mode
            // radio.
            if (params != null && params.size() > 0) {
                com.analytics.events.EventReporter.reportEvent("LockOptions", params);
            }
        }

        if (v instanceof AppCompatRadioButton) {
            boolean isChecked = ((AppCompatRadioButton) v).isChecked();
            String mode = "";
            int preThemeId;
            switch (v.getId()) {
                case R.id.rb_pin:
                    if (isChecked) {
                        // needsSetup is true when no PIN is stored. The user must create one before
                        // the mode can change.
                        boolean needsSetup = TextUtils.isEmpty(PreferencesUtil.getPinPassword(this));

                        // Saves the current theme id, applies theme 0 and opens setup with
                        // restoreTheme set to true. The PIN mode is not stored here.
                        if (needsSetup) {
                            preThemeId = ThemeManager.getInstance().getCurrentTheme().getId();
                            ThemeManager.getInstance().switchTheme(0);
                            openChangePassword(0, needsSetup, true, preThemeId);
                        } else {
                            // A PIN already exists, so mode 0 is stored before the current theme
                            // is reloaded.
                            PreferencesUtil.setPinPatternLockMode(getApplicationContext(), 0);
                            ThemeManager.getInstance().reloadCurrentTheme();
                            passcodeModeText.setText(R.string.pin_passcode);
                        }
                        mode = "pin";
                    }
                    break;

                case R.id.rb_pattern:
                    if (isChecked) {
                        boolean needsSetup = TextUtils.isEmpty(PreferencesUtil.getPatternPassword(this));

                        // Same flow as the PIN case, using the stored pattern, theme 2 and mode 1.
                        if (needsSetup) {
                            preThemeId = ThemeManager.getInstance().getCurrentTheme().getId();
                            ThemeManager.getInstance().switchTheme(2);
                            openChangePassword(1, needsSetup, true, preThemeId);
                        } else {
                            passcodeModeText.setText(R.string.pattern_passcode);
                            PreferencesUtil.setPinPatternLockMode(getApplicationContext(), 1);
                            ThemeManager.getInstance().reloadCurrentTheme();
                        }
                        mode = "pattern";
                    }
                    break;

                default:
                    break;
            }

            // Sent on every radio tap. For lock-mode radios, mode stays the empty string.
            HashMap<String, String> modeParams = new HashMap<>();
            modeParams.put("mode", mode);
            com.analytics.events.EventReporter.reportEvent("Lock mode", modeParams);
        }

        // Radio ids match none of these three tests.
        if (v.getId() == R.id.rl_lockScreen) {
            startActivity(new Intent(SettingActivity.this, LockScreenSettingActivity.class));
        } else if (v.getId() == R.id.ll_num) {
            new LuckyNumberDialog(SettingActivity.this).show();
        } else if (v.getId() == R.id.tv_add_whitelist) {
            startActivity(new Intent(
                    SettingActivity.this, LockedInRecentsActivity.class));
            // Replaces the default activity transition with a fade.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        }
    }

    /**
     * Stores the new value for whichever switch changed, matched by id. Vibrate, stealth and
     * fingerprint also send a broadcast, and every branch reports its state as a string.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.sc_app_added) {
            PreferencesUtil.setInstallAppLocked(this, isChecked);

            HashMap<String, String> params = new HashMap<>();
            params.put("NewInstallReminder", isChecked ? "open" : "close");
            com.analytics.events.EventReporter.reportEvent("NewInstallReminder", params);
        }
        else if (buttonView.getId() == R.id.sc_vibrate) {
            PreferencesUtil.setVibrateEnabled(this, isChecked);

            Intent intent = new Intent("intent_vibrate_enabled");
            // The new value travels in the broadcast as a boolean extra.
            intent.putExtra("VibrateEnabled", isChecked);
            sendBroadcast(intent);

            HashMap<String, String> params = new HashMap<>();
            params.put("enabled", isChecked ? "true" : "false");
            com.analytics.events.EventReporter.reportEvent("Vibrate", params);
        }
        else if (buttonView.getId() == R.id.sc_hide_pattern) {
            PreferencesUtil.setStealthMode(this, isChecked);

            Intent intent = new Intent("intent_In_Stealth_Mode");
            intent.putExtra("InStealthMode", isChecked);
            sendBroadcast(intent);

            HashMap<String, String> params = new HashMap<>();
            params.put("hidden", isChecked ? "true" : "false");
            com.analytics.events.EventReporter.reportEvent("InStealthMode", params);
        }
        else if (buttonView.getId() == R.id.sc_random_key) {
            PreferencesUtil.setRandomKeyboard(this, isChecked);

            HashMap<String, String> params = new HashMap<>();
            params.put("random", isChecked ? "true" : "false");
            com.analytics.events.EventReporter.reportEvent("RandomKeyboard", params);
        }
        else if (buttonView.getId() == R.id.sc_fingerprint) {
            // Unlike vibrate and stealth, the fingerprint broadcast carries no extra, so the new
            // value is held only in the preference written here.
            PreferencesUtil.setFingerprintEnabled(this, isChecked);

            // Broadcast that the fingerprint setting changed.
            sendBroadcast(new Intent("intent_fingerprint"));

            HashMap<String, String> params = new HashMap<>();
            params.put("enable", isChecked ? "true" : "false");
            com.analytics.events.EventReporter.reportEvent("Fingerprint", params);
        }
    }

    /**
     * The passcode row calls this with isSetUp and restoreTheme both false. The PIN and pattern
     * radios call it with both true and the prior theme id when setup is needed.
     */
    private void openChangePassword(int lockMode, boolean isSetUp, boolean restoreTheme, int preThemeId) {
        final Intent intent = new Intent(this, ChangePasswordActivity.class);
        intent.putExtra("intent_mode", lockMode);
        intent.putExtra("intent_setUp", isSetUp);
        intent.putExtra("intent_pre_theme_id", preThemeId);
        intent.putExtra("intent_restore_theme", restoreTheme);
        startActivity(intent);
    }

    private void showUninstallProtectionAlert() {
        // The overlay covers the whole window and points at the uninstall protection switch; it is
        // added once the layout is done and any touch takes it away.
        FrameLayout layout = (FrameLayout) getWindow().getDecorView();
        OverlayView overlay = new OverlayView(this, deviceAdminSwitch);
        // The listener and the runnable receive the same layout and overlay, so a touch removes
        // exactly the view that was added.
        overlay.setOnTouchListener(new OverlayTouchListener(this, layout, overlay));
        layout.post(new OverlayAddRunnable(this, layout, overlay));
    }
}
