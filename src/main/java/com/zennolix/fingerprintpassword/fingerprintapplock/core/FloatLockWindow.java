/*
 * Draws a full-screen overlay lock screen over another app and reports unlock or failure to a
 * LockCallback. The constructor inflates the layout once and picks pattern or PIN input from the
 * current theme. showLockView then adds the overlay to the WindowManager, may start
 * FakeFingerprintActivity, and binds the target app's icon, name, ad and animations; hideLockView
 * stops those, closes child panels and removes the overlay. Pattern or PIN results come through a
 * LockVerifier and fingerprint results through the AuthListener methods, and both lead to
 * onUnlocked, or to onLockFailed plus an icon shake. release nulls the views and window manager
 * that show and hide read, so it must be the last call.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.core;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.SetupPasswordActivity;
import com.zennolix.fingerprintpassword.fingerprintapplock.ad.AdListenerAdapter;
import com.zennolix.fingerprintpassword.fingerprintapplock.ad.AdManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.ad.view.NativeAdView;
import com.zennolix.fingerprintpassword.fingerprintapplock.clean.CleanWindow;
import com.zennolix.fingerprintpassword.fingerprintapplock.fingerprint.FakeFingerprintActivity;
import com.zennolix.fingerprintpassword.fingerprintapplock.fingerprint.FingerprintAuthHelper;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.PatternTheme;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.PinTheme;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.Theme;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.video.VideoPlayerView;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.DisplayUtils;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.EventLogger;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.BackKeyRelativeLayout;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.LockPatternView;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.LockPinView;

public class FloatLockWindow implements View.OnClickListener, FingerprintAuthHelper.AuthListener,
        BackKeyRelativeLayout.OnBackKeyListener {
    private static final String TAG = "FloatLockWindow";

    private Context context;
    private WindowManager windowManager;

    /**
     * 窗口总容器View
     */
    private BackKeyRelativeLayout lockView;

    /**
     * The clean button's listener is set again on every initView call, not only when the root is
     * first inflated.
     */
    private View cleanButton;

    /**
     * 屏幕解锁手势View
     */
    private LockPatternView patternView;

    /**
     * 密码View
     */
    private LockPinView pinView;

    /**
     * 密码验证器
     */
    private LockVerifier verifier;

    /**
     * Bound to the looper of the constructing thread. Deferred add and remove attempts run on it,
     * and showLockView and hideLockView both clear it first, so a queued attempt from one cannot
     * run after the other.
     */
    private Handler handler;
    private LockCallback callback;
    private Theme theme;
    private AnimatorSet animatorSet;
    private View adPhoneView;
    /**
     * 动画View
     */
    private ImageView themePanel;

    private TextView guideView;

    private NativeAdView adView;

    private ImageView appIconView;

    private ImageView appIconBigView;

    private TextView appNameView;

    private TextView forgetPswView;

    /**
     * 内容布局容器
     */
    private View contentView;

    private ObjectAnimator panelAnimator;
    /**
     * Bottom margins for the input view, read in initView from the dimension resources of the
     * theme's type. switchLayout applies lockBottomMargin for the no-ad layout and adBottomMargin
     * for the ad layout.
     */
    private int lockBottomMargin;
    private int adBottomMargin;
    private VideoPlayerView videoView;

    private View themeButton;
    private ImageView fingerprintIcon;

    /**
     * Read from preferences in initView and changeable through setAdFree. When true, bindAppInfo
     * binds no ad listener.
     */
    private boolean adFree;
    /**
     * A cached copy used only by showLockView, refreshed by initView and refreshFingerprintState.
     * startFakeFingerprint and hideLockView read preferences directly instead.
     */
    private boolean fingerprintEnabled;
    /**
     * Non-null only while the matching child panel is open. The back key and hideLockView dismiss
     * the panel and set this back to null.
     */
    private ForgetPasswordWindow forgetWindow;
    private CleanWindow cleanWindow;

    /**
     * Must run on a thread with a Looper, because new Handler() binds to the current thread's
     * looper. initView runs here, so the input mode is fixed by the theme current at construction.
     */
    public FloatLockWindow(Context context, LockCallback callback) {
        this.context = context;
        this.callback = callback;

        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        handler = new Handler();
        initView();
    }

    /**
     * The window params and root view are built only while they are null, but the theme section
     * runs on every call. It reads the current theme, inflates the pattern or PIN ViewStub, hands
     * that view to the verifier and applies the theme's colours.
     */
    public void initView() {
        if (layoutParams == null) {
            initLayoutParams();
        }

        if (lockView == null) {
            lockView = (BackKeyRelativeLayout) LayoutInflater.from(context)
                    .inflate(R.layout.layout_service_lock_view, null);
            lockView.setOnBackKeyListener(this);

            contentView = lockView.findViewById(R.id.rl_content);
            adPhoneView = lockView.findViewById(R.id.iv_ad_phone);
            themeButton = lockView.findViewById(R.id.fl_theme);
            themePanel = lockView.findViewById(R.id.iv_theme_panel);
            cleanButton = lockView.findViewById(R.id.iv_clean);
            appIconView = lockView.findViewById(R.id.iv_app_icon);
            appIconBigView = lockView.findViewById(R.id.iv_app_icon_big);
            appNameView = lockView.findViewById(R.id.tv_app_name);
            guideView = lockView.findViewById(R.id.tv_guide);
            adView = lockView.findViewById(R.id.nativeAdView);

            themeButton.setOnClickListener(this);
            adPhoneView.setOnClickListener(this);

            fingerprintIcon = lockView.findViewById(R.id.iv_fingerprint);

            // 初始化 密码输入框
            pinView = lockView.findViewById(R.id.lockPinView);

            // A correct entry only forwards onUnlocked. A wrong one reports onLockFailed, shakes
            // whichever app icon is showing, and reveals the forgot-password link only when a
            // lucky number has been stored.
            verifier = new LockVerifier(context, new LockVerifier.VerifyListener() {
                @Override
                public void onVerifyResult(boolean succeed) {
                    if (succeed) {
                        if (callback != null) {
                            callback.onUnlocked();
                        }
                    } else {
                        if (callback != null) {
                            callback.onLockFailed();
                        }
                        if (appIconBigView.getVisibility() == View.VISIBLE) {
                            // The shake amplitude is a third of the icon width. For a 150 px icon
                            // the view moves through 50, 0, -50, 0 px in 150 ms, and two repeats
                            // give three passes, 450 ms in all.
                            int width = appIconBigView.getWidth() / 3;
                            ObjectAnimator animator = ObjectAnimator.ofFloat(appIconBigView,
                                    "TranslationX", width, 0, -width, 0);
                            animator.setDuration(150);
                            animator.setRepeatCount(2);
                            animator.start();
                        } else {
                            int width = appIconView.getWidth() / 3;
                            ObjectAnimator animator = ObjectAnimator.ofFloat(appIconView,
                                    "TranslationX", width, 0, -width, 0);
                            animator.setDuration(150);
                            animator.setRepeatCount(2);
                            animator.start();
                        }
                        if (!TextUtils.isEmpty(PreferencesUtil.getLuckyNum(context))) {
                            forgetPswView.setVisibility(View.VISIBLE);
                            forgetPswView.setOnClickListener(FloatLockWindow.this);
                        }
                    }
                }
            });
            // forgetPswView is assigned after the verifier is created. This still works because
            // the listener only reads it when a result arrives, by which time this line has run.
            forgetPswView = lockView.findViewById(R.id.tv_forget_psw);
        }

        adFree = PreferencesUtil.isBillingAdEnabled(context);
        fingerprintEnabled = PreferencesUtil.isFingerprintEnabled(context);

        cleanButton.setOnClickListener(this);

        // A null current theme triggers ThemeManager init with this context and a second read. The
        // code after this point assumes the second read returns a theme.
        theme = ThemeManager.getInstance().getCurrentTheme();
        if (theme == null) {
            ThemeManager.getInstance().init(context);
            theme = ThemeManager.getInstance().getCurrentTheme();
        }

        Theme lockTheme;
        // The theme type selects exactly one input mode. Only patternView or pinView is inflated
        // and bound to the verifier, and switchLayout repeats the same check to pick the view that
        // exists.
        if (theme.getThemeType() == Theme.THEME_PATTERN) {
            lockTheme = new PatternTheme(theme);
            guideView.setText(R.string.draw_locker_pattern);
            lockBottomMargin = (int) context.getResources()
                    .getDimension(R.dimen.pattern_bottom_margin);
            adBottomMargin = (int) context.getResources()
                    .getDimension(R.dimen.pattern_ad_bottom_margin);
            ViewStub viewStub = lockView.findViewById(R.id.vs_patternView);
            patternView = (LockPatternView) viewStub.inflate();
            verifier.setPatternView(patternView);
        } else {
            lockTheme = new PinTheme(theme);
            guideView.setText(R.string.input_four_pin);

            lockBottomMargin = (int) context.getResources()
                    .getDimension(R.dimen.pin_bottom_margin);
            adBottomMargin = (int) context.getResources().getDimension(R.dimen.pin_ad_bottom_margin);

            ViewStub viewStub = lockView.findViewById(R.id.vs_pinView);
            pinView = (LockPinView) viewStub.inflate();
            verifier.setPinView(pinView);
        }

        // The video player stub is inflated only for video themes. bindAppInfo checks videoView
        // for null before using it.
        if (theme.isVideo()) {
            ViewStub viewStub = lockView.findViewById(R.id.vs_videoView);
            videoView = (VideoPlayerView) viewStub.inflate();
        }

        // lockTheme wraps the raw theme so that it can supply the pattern- or PIN-specific
        // background and text colour.
        lockTheme.setThemeBackground(contentView);
        appNameView.setTextColor(lockTheme.getTextColor());
        guideView.setTextColor(lockTheme.getTextColor());
        forgetPswView.setTextColor(lockTheme.getTextColor());
    }

    private WindowManager.LayoutParams layoutParams;

    /**
     * Builds full-screen, portrait, translucent overlay params. From API 26 on, apps must use
     * TYPE_APPLICATION_OVERLAY for such windows, and older versions use TYPE_SYSTEM_ALERT. No
     * not-focusable flag is set, so the overlay can take focus and key input.
     */
    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams
                .FLAG_LAYOUT_NO_LIMITS;

        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Zero means no window animation resource, so the overlay appears and disappears at once.
        layoutParams.windowAnimations = 0;
    }

    /**
     * Checks the preference directly rather than the cached fingerprintEnabled, so it follows the
     * current setting even if refreshFingerprintState has not been called.
     */
    public void startFakeFingerprint() {
        if (FingerprintAuthHelper.getInstance(context).isAvailable()
                && PreferencesUtil.isFingerprintEnabled(context)) {
            Log.i(TAG, "fakeFingerprint");
            FakeFingerprintActivity.start(context, this);
        }
    }

    public void showLockView(String packageName) {
        // Drops any deferred add or remove left from an earlier show or hide before a new attempt
        // is made.
        handler.removeCallbacksAndMessages(null);

        Log.i(TAG, "showLockView");

        // The fingerprint activity starts with this object as listener, so its results arrive in
        // onSucceeded and onFailed.
        if (FingerprintAuthHelper.getInstance(context).isAvailable() && fingerprintEnabled) {
            FakeFingerprintActivity.start(context, this);
            fingerprintIcon.setImageResource(R.drawable.ic_fingerprint);
            fingerprintIcon.setVisibility(View.VISIBLE);
        } else {
            fingerprintIcon.setVisibility(View.INVISIBLE);
        }

        try {
            // A detached root is added directly. A root that still reports being attached has the
            // add deferred to a later handler pass, and any exception there is only logged.
            if (!ViewCompat.isAttachedToWindow(lockView)) {
                Log.i(TAG, "showLockView addView");
                windowManager.addView(lockView, layoutParams);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.i(TAG, "showLockView Handler post");
                            windowManager.addView(lockView, layoutParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        windowManager.addView(lockView, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Binding runs whether or not the add succeeded.
        bindAppInfo(packageName);
    }

    /**
     * Fills in the target package's icon and label. A missing icon still lets the label be set,
     * while an unknown package skips the label through the outer catch.
     */
    private void bindAppInfo(String packageName) {
        contentView.setVisibility(View.VISIBLE);
        try {
            PackageManager pm = context.getPackageManager();
            try {
                Drawable drawable = pm.getApplicationIcon(packageName);
                appIconView.setImageDrawable(drawable);
                appIconBigView.setImageDrawable(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            appIconView.setVisibility(View.VISIBLE);
            appNameView.setVisibility(View.VISIBLE);
            appNameView.setText(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts in the no-ad layout, which shows the big icon and guide and hides the small icon
        // and name made visible just above.
        switchLayout(false);
        // An ad listener is bound only when adFree is false and the locked package is not the one
        // fixed package name checked here.
        if (!adFree && !"com.android.vending".equals(packageName)) {
            AdManager.getInstance().bindListener("YOUR_AD_PLACEMENT_ID", new AdListenerAdapter() {
                @Override
                public void onAdLoaded() {
                    if (adView != null) {
                        adView.release();
                        switchLayout(false);
                    }
                }
            });
        }

        // The forgot-password link is hidden on every show and reappears only after a failed
        // pattern or PIN attempt.
        forgetPswView.setVisibility(View.INVISIBLE);
        themeButton.setVisibility(View.VISIBLE);

        // The theme panel spins on its Y axis once every 1.6 s while the stored last theme count
        // is below the current count, for example 5 stored and 7 available. The animator is built
        // once and reused.
        int themeCount = ThemeManager.getInstance().getThemeCount();
        if (PreferencesUtil.getLastThemeCount(context) < themeCount) {
            if (panelAnimator == null) {
                panelAnimator = ObjectAnimator.ofFloat(themePanel, "rotationY", 0.0f, 360.0f);
                panelAnimator.setDuration(1600L);
                panelAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                panelAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            }
            panelAnimator.start();
        }

        // The phone view wobbles only while the fixed package checked here is not installed. With
        // offsetPx being 10 dp converted by DisplayUtils, Y moves to -offsetPx, X to +offsetPx and
        // rotation to twice that number, each reversing, 240 ms per leg. The set is built once and
        // restarted on later shows.
        if (!EventLogger.isAppInstalled(context, "com.call.flash.screen.ringtone")) {
            if (animatorSet == null) {
                float offsetPx = DisplayUtils.dpToPx(context, 10.0f);
                ObjectAnimator translationY = ObjectAnimator.ofFloat(adPhoneView,
                        "translationY", -offsetPx);
                translationY.setRepeatCount(ObjectAnimator.INFINITE);
                translationY.setRepeatMode(ObjectAnimator.REVERSE);

                ObjectAnimator translationX = ObjectAnimator.ofFloat(adPhoneView,
                        "translationX", offsetPx);
                translationX.setRepeatCount(ObjectAnimator.INFINITE);
                translationX.setRepeatMode(ObjectAnimator.REVERSE);

                ObjectAnimator rotation = ObjectAnimator.ofFloat(adPhoneView, "rotation", 2 * offsetPx);
                rotation.setRepeatCount(ObjectAnimator.INFINITE);
                rotation.setRepeatMode(ObjectAnimator.REVERSE);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(translationY, translationX, rotation);
                animatorSet.setDuration(240);
            }
            animatorSet.start();
        }

        // For video themes the player is shown, and the static content is hidden only when the
        // first frame renders. If setting the data source fails, the static background stays
        // visible.
        if (theme.isVideo() && videoView != null) {
            videoView.setVisibility(View.VISIBLE);
            videoView.setPlayBackListener(new VideoPlayerView.PlaybackListener() {
                @Override
                public void onRenderingStart() {
                    contentView.setVisibility(View.GONE);
                }
            });
            try {
                videoView.setDataSource(theme.getVideoFileDesc());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the active input view and sets its bottom margin. isAd true shows the ad, small icon
     * and name and hides the big icon and guide, using adBottomMargin; false does the reverse with
     * lockBottomMargin. For PIN themes, every call also clears any digits already entered.
     */
    private void switchLayout(boolean isAd) {
        View target;
        if (theme.getThemeType() == Theme.THEME_PATTERN) {
            patternView.setVisibility(View.VISIBLE);
            target = patternView;
        } else {
            pinView.reset();
            pinView.requestLayout();
            pinView.setVisibility(View.VISIBLE);
            target = pinView;
        }

        // This local shadows the window params field. The cast requires the input view to sit
        // directly inside a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                target.getLayoutParams();

        if (isAd) {
            adView.setVisibility(View.VISIBLE);
            appIconView.setVisibility(View.VISIBLE);
            appNameView.setVisibility(View.VISIBLE);
            appIconBigView.setVisibility(View.INVISIBLE);
            guideView.setVisibility(View.INVISIBLE);
            layoutParams.bottomMargin = adBottomMargin;
        } else {
            adView.setVisibility(View.INVISIBLE);
            appIconView.setVisibility(View.INVISIBLE);
            appNameView.setVisibility(View.INVISIBLE);
            appIconBigView.setVisibility(View.VISIBLE);
            guideView.setVisibility(View.VISIBLE);
            layoutParams.bottomMargin = lockBottomMargin;
        }

        target.setLayoutParams(layoutParams);
    }

    /**
     * Clears deferred posts, dismisses the fingerprint activity, stops the animators, closes child
     * panels, releases the video and hides the content before the overlay is removed.
     */
    public void hideLockView() {
        handler.removeCallbacksAndMessages(null);

        if (FingerprintAuthHelper.getInstance(context).isAvailable()
                && PreferencesUtil.isFingerprintEnabled(context)) {
            FakeFingerprintActivity.dismiss();
        }

        Log.i(TAG, "hideLockView");
        // end() moves the animation to its final value before cancel, so the panel stops at a full
        // turn rather than partway through.
        if (panelAnimator != null && panelAnimator.isRunning()) {
            panelAnimator.end();
            panelAnimator.cancel();
        }

        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
            animatorSet.cancel();
        }

        // Child panels are dismissed and cleared here so that the next show starts without them.
        if (cleanWindow != null) {
            cleanWindow.dismiss(true);
            cleanWindow = null;
        }

        if (forgetWindow != null) {
            forgetWindow.dismiss();
            forgetWindow = null;
        }

        if (videoView != null) {
            videoView.setVisibility(View.INVISIBLE);
            videoView.releasePlayer();
        }

        contentView.setVisibility(View.INVISIBLE);

        if (adView != null) {
            adView.resetCloseButton();
        }

        // An attached root is removed directly. Otherwise the removal is posted to the handler,
        // and failures in either case are only logged.
        if (ViewCompat.isAttachedToWindow(lockView)) {
            Log.i(TAG, "hideLockView removeView");
            try {
                windowManager.removeView(lockView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i(TAG, "hideLockView handler post");
                        windowManager.removeView(lockView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Removes the ad for the placement, releases the PIN and ad views, then nulls the fields. Any
     * later show, hide or click handling reads these fields.
     */
    public void release() {
        AdManager.getInstance().removeAd("YOUR_AD_PLACEMENT_ID");

        if (pinView != null) {
            pinView.release();
        }

        if (adView != null) {
            adView.release();
            adView = null;
        }

        pinView = null;
        patternView = null;
        lockView = null;
        windowManager = null;
        cleanWindow = null;
    }

    /**
     * Applies to whichever input view was inflated and skips the one that is null.
     */
    public void setTactileFeedback(boolean enabled) {
        if (patternView != null) {
            patternView.setTactileFeedbackEnabled(enabled);
        }

        if (pinView != null) {
            pinView.setTactileFeedbackEnabled(enabled);
        }
    }

    /**
     * Only the pattern view has a stealth setting; PIN themes ignore this call.
     */
    public void setStealthMode(boolean enable) {
        if (patternView != null) {
            patternView.setInStealthMode(enable);
        }
    }

    public void setAdFree(boolean free) {
        adFree = free;
    }

    /**
     * Call after the fingerprint setting changes, since showLockView reads only the cached flag.
     */
    public void refreshFingerprintState() {
        fingerprintEnabled = PreferencesUtil.isFingerprintEnabled(context);
    }

    @Override
    public void onBackKeyPressed() {
        if (lockView != null && lockView.isDisableBackKey()) {
            lockView.setDisableBackKey(false);
            if (cleanWindow != null) {
                cleanWindow.dismiss(false);
                cleanWindow = null;
            } else if (forgetWindow != null) {
                forgetWindow.dismiss();
                forgetWindow = null;
            }
        } else {
            try {
                // 回到手机原有的桌面上
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                context.startActivity(intent);

                // Only receivers inside this app get this broadcast. The overlay itself is not
                // removed here.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("intent_lock_action_home"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailed() {
        if (callback != null) {
            callback.onLockFailed();
        }
        if (appIconBigView.getVisibility() == View.VISIBLE) {
            int width = appIconBigView.getWidth() / 3;
            ObjectAnimator animator = ObjectAnimator.ofFloat(appIconBigView, "TranslationX",
                    width, 0, -width, 0);
            animator.setDuration(150);
            animator.setRepeatCount(2);
            animator.start();
        } else {
            int width = appIconView.getWidth() / 3;
            ObjectAnimator animator = ObjectAnimator.ofFloat(appIconView, "TranslationX",
                    width, 0, -width, 0);
            animator.setDuration(150);
            animator.setRepeatCount(2);
            animator.start();
        }
    }

    @Override
    public void onSucceeded() {
        if (callback != null) {
            callback.onUnlocked();
        }
    }

    @Override
    public void onClick(View v) {
        // NEW_TASK is added to both activity starts in this switch so they work from a
        // non-activity context.
        switch (v.getId()) {
            case R.id.fl_theme:
                if (FingerprintAuthHelper.getInstance(context).isAvailable()) {
                    FakeFingerprintActivity.dismiss();
                }
                try {
                    Intent activityIntent = new Intent(context, SetupPasswordActivity.class);
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(activityIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_ad_close:
                switchLayout(false);
                break;
            case R.id.iv_ad_phone:
                EventLogger.openApp(context, "com.call.flash.screen.ringtone");
                break;
            case R.id.iv_clean:
                // The clean panel is drawn over lockView. The back-key flag makes the next back
                // press close it instead of going home.
                cleanWindow = new CleanWindow(lockView, context);
                cleanWindow.show();
                if (lockView != null) {
                    lockView.setDisableBackKey(true);
                }
                break;
            case R.id.tv_forget_psw:
                if (FingerprintAuthHelper.getInstance(context).isAvailable()) {
                    FakeFingerprintActivity.dismiss();
                }
                // ForgetPasswordWindow inflates itself into lockView in its constructor, so it
                // needs no separate show call.
                forgetWindow = new ForgetPasswordWindow(lockView, context);
                if (lockView != null) {
                    lockView.setDisableBackKey(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * onUnlocked fires on a correct pattern, PIN or fingerprint. onLockFailed fires once per wrong
     * attempt.
     */
    public interface LockCallback {
        public void onUnlocked();

        public void onLockFailed();
    }
}
