/*
 * Runs a two-step password setup in PIN or pattern mode, chosen by an intent extra. The first
 * entry is held in firstEntry and the second must match it. A match stores an MD5 hash and the
 * lock mode, returns RESULT_OK with a success flag, can open MainActivity, and finishes. A
 * mismatch shows a reset link that returns to the first step. The screen is painted with the
 * current theme. When the caller asks for a restore, onStop switches back to the previous theme
 * unless the password was saved, and onRestart puts the current theme back.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.theme.PatternTheme;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.PinTheme;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.Theme;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.HashUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.LockPatternView;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.LockPinView;

import java.util.List;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener,
        LockPatternView.OnPatternListener,
        LockPinView.OnPinListener {

    private TextView guideView;
    private TextView resetView;
    private TextView titleText;
    private LockPatternView patternView;
    private LockPinView pinView;
    /**
     * Holds the first PIN or the pattern's string form in plain text until the second entry is
     * compared.
     */
    private String firstEntry;
    /**
     * True while waiting for the first entry, false while waiting for the confirmation.
     */
    private boolean firstStep;
    /**
     * 0 selects PIN mode and any other value pattern mode; this matches the lock-mode values saved
     * on success.
     */
    private int mode;
    /**
     * When true, leaving the screen without a saved password reverts the theme to preThemeId.
     */
    private boolean restoreTheme;
    /**
     * Only read when restoreTheme is true; it defaults to 2 if the extra is missing.
     */
    private int preThemeId;
    /**
     * The theme active when the screen opened, reapplied by onRestart.
     */
    private int themeId;
    /**
     * Set just before finishing on success, so onStop does not revert the theme.
     */
    private boolean passwordSaved;
    /**
     * The three prompt resources are picked once by mode and reused by both the pattern and the
     * PIN callbacks.
     */
    private int promptRes;
    private int confirmPromptRes;
    private int mismatchRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_change_password);
        initViews();
        // Set after initViews, so every run starts at the first-entry step.
        firstStep = true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        guideView = findViewById(R.id.tv_guide);
        resetView = findViewById(R.id.tv_reset);
        titleText = findViewById(R.id.tv_title);
        titleText.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        // 0 = PIN mode, anything else = pattern mode
        mode = intent.getIntExtra("intent_mode", 1);

        if (mode == 0) {
            pinView = findViewById(R.id.pinView);
            pinView.setVisibility(View.VISIBLE);
            pinView.setOnPinListener(this);
            promptRes = R.string.input_four_pin;
            confirmPromptRes = R.string.confirm_four_pin;
            mismatchRes = R.string.pin_not_match;
        } else {
            patternView = findViewById(R.id.lockPatternView);
            patternView.setVisibility(View.VISIBLE);
            patternView.setOnPatternListener(this);
            promptRes = R.string.draw_locker_pattern;
            confirmPromptRes = R.string.draw_to_confirm;
            mismatchRes = R.string.pattern_to_redraw;
        }

        guideView.setText(promptRes);
        resetView.setOnClickListener(this);


        boolean setUp = intent.getBooleanExtra("intent_setUp", false);

        // The setup flag only changes the title; the flow is the same either way.
        titleText.setText(setUp ? R.string.setup_password : R.string.change_passcode);

        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        themeId = theme.getId();
        Theme lockTheme;
        // The wrapper is picked by the theme's type, not by mode, and only its background and text
        // color are used here.
        if (theme.getThemeType() == Theme.THEME_PIN) {
            lockTheme = new PinTheme(theme);
        } else {
            lockTheme = new PatternTheme(theme);
        }

        lockTheme.setThemeBackground(findViewById(R.id.rl_content));
        titleText.setTextColor(lockTheme.getTextColor());
        guideView.setTextColor(lockTheme.getTextColor());
        resetView.setTextColor(lockTheme.getTextColor());

        restoreTheme = intent.getBooleanExtra("intent_restore_theme", false);
        if (restoreTheme) {
            preThemeId = intent.getIntExtra("intent_pre_theme_id", 2);
        }

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {

    }

    @Override
    public void onPatternComplete(List<LockPatternView.PatternCell> cellPattern) {

        // A three-cell pattern shows the four-dot message and is cleared without moving to the
        // next step; four or more cells proceed.
        if (cellPattern != null && cellPattern.size() < 4) {
            guideView.setText(R.string.pattern_least_4_dots);
            patternView.clearPattern();
        } else {
            if (firstStep) {
                guideView.setText(confirmPromptRes);
                // The pattern becomes a string so it can be compared with equals and then hashed.
                firstEntry = LockPatternView.patternToString(cellPattern);
                patternView.clearPattern();
                firstStep = false;
            } else {
                if (firstEntry.equals(LockPatternView.patternToString(cellPattern))) {
                    // save the new pattern
                    PreferencesUtil.setPatternPassword(getApplicationContext(), HashUtil.md5(firstEntry));
                    PreferencesUtil.setPinPatternLockMode(getApplicationContext(), 1);
                    ThemeManager.getInstance().reloadCurrentTheme();
                    passwordSaved = true;
                    Intent data = new Intent();
                    data.putExtra("setUpSuccessfull", passwordSaved);
                    setResult(RESULT_OK, data);
                    // The caller can ask to open MainActivity before this screen finishes.
                    if (getIntent().getBooleanExtra("intent_enter_home", false)) {
                        startActivity(new Intent(this, MainActivity.class));
                    }
                    finish();

                } else {
                    // On a mismatch the first entry is kept, so a retry is compared against it
                    // again until the user taps reset.
                    guideView.setText(mismatchRes);
                    patternView.clearPattern();
                    resetView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public void onPatternStarted(List<LockPatternView.PatternCell> pattern) {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellRemoved() {

    }

    @Override
    public void onPatternStopped() {

    }

    @Override
    public void onPatternAborted() {

    }

    @Override
    public void onPinCleared() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reset:
                // Going back to the first step does not clear firstEntry; the next entry
                // overwrites it.
                firstStep = true;
                guideView.setText(promptRes);
                // Hidden again until the next mismatch.
                resetView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onPinEntered(String pin) {
        if (firstStep) {
            guideView.setText(confirmPromptRes);
            firstEntry = pin;
            pinView.reset();
            firstStep = false;
        } else {
            if (firstEntry.equals(pin)) {
                //set new pin here
                PreferencesUtil.setPinPassword(getApplicationContext(), HashUtil.md5(firstEntry));
                PreferencesUtil.setPinPatternLockMode(getApplicationContext(), 0);
                passwordSaved = true;
                Intent data = new Intent();
                data.putExtra("setUpSuccessfull", passwordSaved);
                setResult(RESULT_OK, data);
                if (getIntent().getBooleanExtra("intent_enter_home", false)) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();

            } else {
                guideView.setText(mismatchRes);
                pinView.reset();
                resetView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop also runs when the screen only goes to the background, so the previous theme is
        // restored even when the user may come back.
        if (restoreTheme && !passwordSaved) {
            Log.i("ChangePasswordActivity", "restore theme");
            ThemeManager.getInstance().switchTheme(preThemeId);
        }
        Log.i("ChangePasswordActivity", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("ChangePasswordActivity", "onDestroy");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("ChangePasswordActivity", "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop put the previous theme back; the theme being set up comes back with the screen.
        if (restoreTheme && !passwordSaved) {
            ThemeManager.getInstance().switchTheme(themeId);
        }
    }
}
