/*
 * Runs both first-time lock setup and the unlock check on one screen, using a PIN pad or a pattern
 * pad chosen from the stored lock mode or from a theme passed in the intent. initViews sets the
 * prompt texts and, through showGuideOrFingerprint, the needsGuide flag, so it must run before any
 * input arrives. With needsGuide set, the user enters the secret twice and only its hash is
 * stored; pattern setup then also asks for a lucky number. Without it, the entry is hashed and
 * compared with the stored hash. A correct entry or a fingerprint opens MainActivity, and
 * finishSetup closes the screen without animation.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.dialog.CheckLuckyNumberDialog;
import com.zennolix.fingerprintpassword.fingerprintapplock.fingerprint.FingerprintAuthHelper;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.PackageThemeResources;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.PatternTheme;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.PinTheme;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.Theme;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeStore;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.video.VideoPlayerView;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.DisplayUtils;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.HashUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.GuideNumView;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.LockPatternView;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.LockPinView;

import java.util.List;

/**
 * Of the listener callbacks implemented here, only onPatternComplete, onPinEntered, onSucceeded
 * and onClick do any work; the rest are empty.
 */
public class SetupPasswordActivity extends BaseActivity implements View.OnClickListener,
        FingerprintAuthHelper.AuthListener, LockPatternView.OnPatternListener, LockPinView.OnPinListener {
    //true:第一次输入   false:确认输入
    private boolean isFirstStep = true;
    /**
     * Raw first entry, kept between the two setup steps; the second entry is compared with it as a
     * string, and only its hash is ever stored.
     */
    private String firstInput;
    /**
     * Set true by showGuideOrFingerprint when no secret of the active lock type is stored; nothing
     * sets it back to false. It switches both input handlers between setup and verification, and
     * finishSetup reads it too.
     */
    private boolean needsGuide;
    //提示文字的资源ID
    private int introTextRes;
    //  请确认您的密码
    private int confirmTextRes;
    //两次输入密码不一致
    private int mismatchTextRes;

    private TextView guideText;
    private GuideNumView guideNum1;
    private GuideNumView guideNum2;
    private GuideNumView guideNum3;
    private TextView resetText;
    private TextView guideTitle;
    private ImageView fingerprintIcon;
    private ImageView appIcon;
    private TextView forgotText;

    private TextView luckyNumTitle;
    private TextView luckyNumAnswer;
    private Button luckyNumButton;

    private LockPatternView patternView;
    private LockPinView pinView;

    private Theme theme;
    private VideoPlayerView videoView;
    private View contentView;
    /**
     * Launch count after this opening's increment; 1 marks the first launch, which sends a
     * confirmed PIN to RecommendLockActivity and gates the com.a.a.b_2.a calls in the setup steps.
     */
    private int startCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_setup_password);
        initViews();
        // The counter rises on every creation, so it counts openings of this screen; onBackPressed
        // takes one back.
        incrementLaunchCount();
        // From Android O, a service started from the background must be started with
        // startForegroundService; older versions use plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(getApplicationContext(), LockService.class));
        } else {
            startService(new Intent(getApplicationContext(), LockService.class));
        }
    }

    /**
     * Reads the stored start count, adds one, writes it back and keeps it in startCount; for
     * example, a stored 0 becomes 1, which the input handlers treat as the first launch.
     */
    private void incrementLaunchCount() {
        startCount = PreferencesUtil.getStartCount(this);
        startCount += 1;
        PreferencesUtil.setStartCount(this, startCount);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // 0 selects the PIN pad and any other value the pattern pad; a plug-in theme in the intent
        // can override it below.
        int lockType = PreferencesUtil.getPinPatternLockMode(this);
        theme = ThemeManager.getInstance().getCurrentTheme();
        // Either view may be null here; the branches below inflate the matching ViewStub only when
        // the needed pad is still null.
        patternView = findViewById(R.id.lockPatternView);
        pinView = findViewById(R.id.lockPinView);
        contentView = findViewById(R.id.rl_content);

        Intent intent = getIntent();
        if (intent != null) {
            // Every extra has a default, so a plain launch leaves isFromPlugin false and themeId
            // -1, and the plug-in block is skipped.
            boolean isFromPlugin = intent.getBooleanExtra("FromThemePlugin", false);
            int themeId = intent.getIntExtra("ThemeId", -1);
            String themeName = intent.getStringExtra("ThemeName");
            String packageName = intent.getStringExtra("ThemePackageName");
            int themeType = intent.getIntExtra("ThemeType", -1);
            boolean isVideo = intent.getBooleanExtra("isVideo", false);
            // A plug-in launch with a positive id replaces the current theme, looked up under its
            // id as a string key.
            if (isFromPlugin && themeId > 0) {
                theme = ThemeStore.loadThemes().get(themeId + "");
                if (theme == null) {
                    // Without a theme type no theme can be built, so the screen closes, and the
                    // return skips the rest of initViews.
                    if (themeType < 0) {
                        finish();
                        return;
                    }
                    // The new theme is marked remote and registered with ThemeManager, so later
                    // lookups by id find it.
                    theme = new Theme();
                    theme.setId(themeId);
                    theme.setName(themeName);
                    theme.setPackageName(packageName);
                    theme.setThemeType(themeType);
                    theme.setResType(Theme.THEME_REMOTE);
                    theme.setVideo(isVideo);
                    ThemeManager.getInstance().addTheme(theme);
                }
                PackageThemeResources.getInstance().init(getApplicationContext(), theme.getPackageName());
                // The theme type picks the pad and overrides the stored mode: a pattern theme
                // gives lockType 1, any other type 0.
                if (theme.getThemeType() == Theme.THEME_PATTERN) {
                    lockType = 1;
                    ViewStub stub = findViewById(R.id.vs_patternView);
                    patternView = (LockPatternView) stub.inflate();
                    patternView.setTheme(theme);
                } else {
                    ViewStub stub = findViewById(R.id.vs_pinView);
                    pinView = (LockPinView) stub.inflate();
                    pinView.setTheme(theme);
                    lockType = 0;
                }
                // On Android O and later, the plug-in theme becomes current here only when a
                // secret of its type already exists; otherwise the input handlers switch to it
                // once setup is confirmed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if(theme.getThemeType() == Theme.THEME_PIN){
                        String oldPassword = PreferencesUtil.getPinPassword(this);
                        if(!TextUtils.isEmpty(oldPassword)) {
                            ThemeManager.getInstance().switchTheme(themeId);
                        }
                    }else if(theme.getThemeType() == Theme.THEME_PATTERN){
                        String oldPassword = PreferencesUtil.getPatternPassword(this);
                        if(!TextUtils.isEmpty(oldPassword)) {
                            ThemeManager.getInstance().switchTheme(themeId);
                        }
                    }
                }
            }
        }

        guideText = findViewById(R.id.tv_guide);
        // The guide text is anchored above whichever pad is active, 30 dp higher; the rule goes on
        // the existing params before they are set back.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) guideText.getLayoutParams();
        layoutParams.bottomMargin = DisplayUtils.dpToPx(this, 30);
        if (lockType == 0) {
            if (pinView == null) {
                ViewStub stub = findViewById(R.id.vs_pinView);
                pinView = (LockPinView) stub.inflate();
            }
            pinView.setOnPinListener(this);
            introTextRes = R.string.input_four_pin;
            confirmTextRes = R.string.confirm_four_pin;
            mismatchTextRes = R.string.pin_not_match;
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.lockPinView);
        } else {
            if (patternView == null) {
                ViewStub stub = findViewById(R.id.vs_patternView);
                patternView = (LockPatternView) stub.inflate();
            }
            patternView.setOnPatternListener(this);
            introTextRes = R.string.draw_locker_pattern;
            confirmTextRes = R.string.draw_to_confirm;
            mismatchTextRes = R.string.pattern_to_redraw;
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.lockPatternView);
        }
        guideText.setLayoutParams(layoutParams);
        appIcon = findViewById(R.id.iv_app_icon);
        resetText = findViewById(R.id.tv_reset);
        resetText.setOnClickListener(this);
        guideText.setText(introTextRes);

        fingerprintIcon = findViewById(R.id.iv_fingerprint);

        forgotText = findViewById(R.id.tv_forget_psw);
        forgotText.setOnClickListener(this);

        // Must follow the lookups above: it reads appIcon, fingerprintIcon and forgotText, and the
        // guide branch needs theme to be set.
        showGuideOrFingerprint(lockType);

        Theme themeStyle;
        // Background and text colour come from a pattern or PIN wrapper; a null theme takes the
        // PinTheme branch.
        if (theme != null && theme.getThemeType() == Theme.THEME_PATTERN) {
            themeStyle = new PatternTheme(theme);
        } else {
            themeStyle = new PinTheme(theme);
        }
        themeStyle.setThemeBackground(contentView);
        guideText.setTextColor(themeStyle.getTextColor());
        resetText.setTextColor(themeStyle.getTextColor());
        forgotText.setTextColor(themeStyle.getTextColor());

        // The video view is inflated only for video themes, and onStart and onStop treat a null
        // videoView as no video.
        if (theme.isVideo()) {
            videoView = (VideoPlayerView) ((ViewStub) findViewById(R.id.vs_videoView)).inflate();
        }

        // The lucky-number views are always looked up but are made visible only after a pattern
        // setup is confirmed.
        luckyNumTitle = findViewById(R.id.tv_lucky_num_title);
        luckyNumAnswer = findViewById(R.id.et_lucky_num_an);
        luckyNumButton = findViewById(R.id.bt_lucky_num);
        luckyNumButton.setOnClickListener(this);
    }

    /**
     * Sets needsGuide when no secret of the given type is stored (for example, lockType 0 with an
     * empty PIN) and then inflates the three-step guide. For an existing secret it instead starts
     * fingerprint listening when the sensor is available and enabled, and shows the forgot link
     * when a lucky number is saved.
     */
    private void showGuideOrFingerprint(int lockType) {
        String patternPassword = PreferencesUtil.getPatternPassword(this);
        String pinPassword = PreferencesUtil.getPinPassword(this);
        if (lockType == 0) {
            if (TextUtils.isEmpty(pinPassword)) {
                needsGuide = true;
            }
        } else {
            if (TextUtils.isEmpty(patternPassword)) {
                needsGuide = true;
            }
        }
        if (needsGuide) {
            appIcon.setVisibility(View.INVISIBLE);
            ViewStub guideStub = findViewById(R.id.vs_guide);
            View guideLayout = guideStub.inflate();

            guideTitle = guideLayout.findViewById(R.id.tv_title);
            // Uses the raw theme's text colour, while initViews colours the other texts through
            // themeStyle.
            guideTitle.setTextColor(theme.getTextColor());
            guideNum1 = guideLayout.findViewById(R.id.gnv_1);
            guideNum2 = guideLayout.findViewById(R.id.gnv_2);
            guideNum3 = guideLayout.findViewById(R.id.gnv_3);
        } else {
            if (FingerprintAuthHelper.getInstance(this).isAvailable() && PreferencesUtil.isFingerprintEnabled(this)) {
                fingerprintIcon.setImageResource(R.drawable.ic_fingerprint);
                FingerprintAuthHelper.getInstance(this).startListening(this);
            }
            String luckyNum = PreferencesUtil.getLuckyNum(this);
            if (!TextUtils.isEmpty(luckyNum)) {
                forgotText.setVisibility(View.VISIBLE);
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
    public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {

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

    /**
     * Handles a finished pattern in three modes: verification compares hashes, the first setup
     * step keeps the pattern and asks for confirmation, and the second step saves the hash only
     * when both entries match.
     */
    @Override
    public void onPatternComplete(List<LockPatternView.PatternCell> pattern) {
        // Patterns under four cells are turned away before any mode logic, so they never count as
        // a first entry or as a wrong unlock; a null pattern passes this check.
        if (pattern != null && pattern.size() < 4) {
            guideText.setText(R.string.pattern_least_4_dots);
            patternView.clearPattern();
            return;
        }
        if (!needsGuide) {//非引导页
            String input = LockPatternView.patternToString(pattern);
            String inputHash = HashUtil.md5(input);
            // Only the hash is stored, so the entry is hashed the same way before the comparison.
            if (inputHash.equals(PreferencesUtil.getPatternPassword(getApplicationContext()))) {
                startActivity(new Intent(this, MainActivity.class));
                finishSetup();
            } else {
                guideText.setText(R.string.wrong_pattern);
                patternView.clearPattern();
            }
        } else {//引导页
            if (isFirstStep) {//第一次输入
                if (startCount == 1) {
                    com.a.a.b_2.a("SetupPasswordActivity_FirstStep");
                }
                guideText.setText(confirmTextRes);
                // The string form is kept because the second step compares strings from
                // patternToString.
                firstInput = LockPatternView.patternToString(pattern);
                patternView.clearPattern();
                isFirstStep = false;
                guideNum1.show();
            } else {//第二次输入
                String input = LockPatternView.patternToString(pattern);
                // On a match, the hash of the first entry is saved and the theme becomes current.
                // The pad and reset link are then hidden, so the lucky-number button is the only
                // way on.
                if (firstInput.equals(input)) {
                    if (startCount == 1) {
                        com.a.a.b_2.a("SetupPasswordActivity_SecondStep");
                    }
                    guideNum2.show();
                    PreferencesUtil.setPatternPassword(getApplicationContext(), HashUtil.md5(firstInput));
                    ThemeManager.getInstance().switchTheme(theme.getId());
                    // 设置幸运号码
                    luckyNumTitle.setVisibility(View.VISIBLE);
                    luckyNumAnswer.setVisibility(View.VISIBLE);
                    luckyNumButton.setVisibility(View.VISIBLE);
                    guideText.setText(R.string.lucky_num_desc);
                    // 隐藏图案解锁
                    patternView.setVisibility(View.INVISIBLE);
                    resetText.setVisibility(View.INVISIBLE);
                } else {
                    // A mismatch leaves isFirstStep false, so later patterns are compared with the
                    // same first entry until the reset link restarts step one.
                    try {
                        guideText.setText(mismatchTextRes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    patternView.clearPattern();
                    resetText.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Restarts setup so that the next entry becomes a new first entry; the reset link is
            // shown only after a setup mismatch, which is when the guide views exist.
            case R.id.tv_reset://重设密码
                isFirstStep = true;
                guideText.setText(introTextRes);
                resetText.setVisibility(View.INVISIBLE);
                com.a.a.b_2.a("reset pin");
                guideNum1.hide();
                break;
            case R.id.tv_forget_psw://忘记密码
                // showGuideOrFingerprint makes this link visible only when a secret exists and a
                // lucky number is saved.
                CheckLuckyNumberDialog dialog = new CheckLuckyNumberDialog(this);
                dialog.setListener(new CheckLuckyNumberDialog.LuckyNumberListener() {
                    @Override
                    public void onLuckyNumberMatched() {
                        // A matching lucky number opens ChangePasswordActivity for the stored lock
                        // mode, and this screen closes.
                        int lockType = PreferencesUtil.getPinPatternLockMode(SetupPasswordActivity.this);
                        Intent intent = new Intent(SetupPasswordActivity.this, ChangePasswordActivity.class);
                        intent.putExtra("intent_mode", lockType);
                        intent.putExtra("intent_setUp", false);
                        intent.putExtra("intent_enter_home", true);
                        intent.putExtra("intent_pre_theme_id", 0);
                        intent.putExtra("intent_restore_theme", false);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                dialog.show();
                break;
            case R.id.bt_lucky_num:
                // 保存幸运号码
                CharSequence answer = luckyNumAnswer.getText();
                // An empty answer does nothing; otherwise the button is disabled so it cannot save
                // twice during the 650 ms pause before RecommendLockActivity opens.
                if (!TextUtils.isEmpty(answer)) {
                    luckyNumButton.setEnabled(false);
                    guideNum3.show();
                    PreferencesUtil.setLuckyNum(this, answer.toString());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(SetupPasswordActivity.this, RecommendLockActivity.class));
                            finishSetup();
                        }
                    }, 650);
                }
                break;
        }
    }

    @Override
    public void onPinCleared() {

    }

    /**
     * Has the same three modes as onPatternComplete, but PIN setup has no lucky-number step and no
     * minimum-length check here.
     */
    @Override
    public void onPinEntered(String input) {
        if (!needsGuide) {//非引导模式
            String inputHash = HashUtil.md5(input);
            if (inputHash.equals(PreferencesUtil.getPinPassword(this))) {
                startActivity(new Intent(this, MainActivity.class));
                finishSetup();
            } else {
                guideText.setText(R.string.wrong_pincode);
                pinView.reset();
            }
        } else {
            if (isFirstStep) {//第一次输入
                guideText.setText(confirmTextRes);
                firstInput = input;
                pinView.reset();
                isFirstStep = false;
            } else {//第二次输入
                // A confirmed PIN is hashed, stored and its theme switched to; startCount 1 leads
                // to RecommendLockActivity, later launches to MainActivity. A mismatch keeps
                // firstInput for the next try.
                if (firstInput.equals(input)) {
                    PreferencesUtil.setPinPassword(getApplicationContext(), HashUtil.md5(firstInput));
                    ThemeManager.getInstance().switchTheme(theme.getId());
                    if (startCount == 1) {
                        startActivity(new Intent(this, RecommendLockActivity.class));
                    } else {
                        startActivity(new Intent(this, MainActivity.class));
                    }
                    finishSetup();
                } else {
                    guideText.setText(mismatchTextRes);
                    pinView.reset();
                    resetText.setVisibility(View.VISIBLE);
                    com.a.a.b_2.a("confirm pin");
                }
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // contentView shows on each start and hides once the video renders, so the static
        // background covers the wait.
        contentView.setVisibility(View.VISIBLE);
        if (theme.isVideo() && videoView != null) {
            videoView.setVisibility(View.VISIBLE);
            videoView.setPlayBackListener(new VideoPlayerView.PlaybackListener() {
                @Override
                public void onRenderingStart() {
                    contentView.setVisibility(View.GONE);
                }
            });
            // A failing data source is only logged, and contentView then stays visible.
            try {
                videoView.setDataSource(theme.getVideoFileDesc());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is released on every stop, and onStart sets the data source again when the
        // screen returns.
        if (videoView != null) {
            videoView.releasePlayer();
        }
    }

    @Override
    public void onBackPressed() {
        // Back takes one from the start count (never below zero), sends the user to the home
        // screen and stops fingerprint listening before closing.
        int startCount = PreferencesUtil.getStartCount(this);
        if (startCount > 0) {
            PreferencesUtil.setStartCount(this, startCount - 1);
        } else {
            PreferencesUtil.setStartCount(this, startCount);
        }
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FingerprintAuthHelper.getInstance(this).stopListening();
        finish();
    }

    /**
     * A fingerprint match unlocks the same way as a correct PIN or pattern.
     */
    @Override
    public void onSucceeded() {
        startActivity(new Intent(this, MainActivity.class));
        finishSetup();
    }

    @Override
    public void onFailed() {

    }

    /**
     * Stops fingerprint listening only under the conditions that started it in
     * showGuideOrFingerprint, then closes with no transition animation.
     */
    private void finishSetup() {
        if (FingerprintAuthHelper.getInstance(this).isAvailable()
                && !needsGuide && PreferencesUtil.isFingerprintEnabled(this)) {
            FingerprintAuthHelper.getInstance(this).stopListening();
        }
        finish();
        overridePendingTransition(0, 0);
    }

}
