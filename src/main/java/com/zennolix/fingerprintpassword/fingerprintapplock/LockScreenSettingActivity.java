/*
 * Settings screen with two switches, one for the lock screen and one for its password; the
 * password switch works only while the lock screen is on. initViews reads both states from
 * PreferencesUtil, and onCheckedChanged writes each change back and logs an analytics event. For
 * the lock screen switch it also broadcasts the new state. A text link opens the system's
 * set-password screen and is hidden when the device has no secure keyguard.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

import java.util.HashMap;

/**
 * One listener handles both switches and tells them apart by view id.
 */
public class LockScreenSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private SwitchCompat lockScreenSwitch;
    private SwitchCompat lockScreenPasswordSwitch;
    private TextView turnOffSysText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(R.layout.activity_lockscreen_setting);
        //init view
        initViews();
        //amnt
        com.a.a.b_2.a(LockScreenSettingActivity.class.getSimpleName());
    }

    @Override
    protected void initViews() {
        super.initViews();

        titleView.setText(R.string.safe_lockscreen);
        turnOffSysText = findViewById(R.id.tv_turn_off_sys);

        turnOffSysText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no activity handles the action, the exception is dropped and nothing
                    // opens.
                    startActivity(new Intent(android.app.admin.DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
                } catch (Exception ex) {
                }
            }
        });

        // init lock screen switch
        lockScreenSwitch = findViewById(R.id.sc_lock_screen);
        boolean enabled = PreferencesUtil.isLockScreenEnabled(this);
        lockScreenSwitch.setChecked(enabled);
        // The listener is attached after setChecked, so showing the stored state at start does not
        // trigger a write or an event.
        lockScreenSwitch.setOnCheckedChangeListener(this);

        lockScreenPasswordSwitch = findViewById(R.id.sc_lock_screen_psw);
        // disable lock screen password and switch if lock screen is disabled
        if (!enabled) {
            lockScreenPasswordSwitch.setChecked(false);
            lockScreenPasswordSwitch.setEnabled(false);
            lockScreenPasswordSwitch.setTextColor(getResources().getColor(R.color.secondary_text));
            // Keeps the stored password setting false while the lock screen is off, matching the
            // unchecked switch.
            PreferencesUtil.setLockScreenPasswordEnabled(this, false);
            turnOffSysText.setEnabled(false);
            lockScreenPasswordSwitch.setTextColor(getResources().getColor(R.color.secondary_text));
        } else {
            lockScreenPasswordSwitch.setChecked(PreferencesUtil.isLockScreenPasswordEnabled(this));
        }
        // Attached after the setChecked calls above for the same reason.
        lockScreenPasswordSwitch.setOnCheckedChangeListener(this);

        // The link is hidden, not just disabled, when the keyguard is not secure.
        if (!isDeviceSecure()) {
            turnOffSysText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.getId() == R.id.sc_lock_screen) {
            PreferencesUtil.setLockScreenEnabled(this, isChecked);

            HashMap<String, String> params = new HashMap<>();
            params.put("setting_enable", (isChecked) ? "true" : "false");
            com.a.a.b_2.a("EnableLockScreen", params);

            // enable lock screen ? update lock screen password state
            if (isChecked) {
                // Enabling leaves the password switch unchecked, so the user must turn it on
                // again.
                lockScreenPasswordSwitch.setEnabled(true);
                lockScreenPasswordSwitch.setTextColor(getResources().getColor(R.color.primary_text));
                turnOffSysText.setEnabled(true);
                lockScreenPasswordSwitch.setTextColor(getResources().getColor(R.color.primary_text));
            } else {
                // The listener is already attached, so if the password switch was checked this
                // fires onCheckedChanged for it, which stores false and logs a
                // "LockScreenPassword" event.
                lockScreenPasswordSwitch.setChecked(false);
                lockScreenPasswordSwitch.setEnabled(false);
                lockScreenPasswordSwitch.setTextColor(getResources().getColor(R.color.secondary_text));
                turnOffSysText.setEnabled(false);
                lockScreenPasswordSwitch.setTextColor(getResources().getColor(R.color.secondary_text));
            }

            // broadcast the new lock screen state
            Intent intent = new Intent("intent_lockscreen_enable");
            // Receivers of "intent_lockscreen_enable" get the new state in the boolean extra
            // "LockScreenEnabled".
            intent.putExtra("LockScreenEnabled", isChecked);
            sendBroadcast(intent);
        } else if (buttonView.getId() == R.id.sc_lock_screen_psw) {
            PreferencesUtil.setLockScreenPasswordEnabled(this, isChecked);

            HashMap<String, String> params = new HashMap<>();
            params.put("setting_enable", (isChecked) ? "true" : "false");
            com.a.a.b_2.a("LockScreenPassword", params);
        }
    }

    /**
     * Returns false below Jelly Bean or when the keyguard call throws, and in both cases the
     * set-password link is hidden.
     */
    public boolean isDeviceSecure() {
        boolean result = false;
        try {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                result = keyguardManager.isKeyguardSecure();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
