/*
 * Shows one theme, received as the parcelable extra "Theme", with a scaled preview, a close button
 * and a single action button. onResume works out the button's label from the theme's state and
 * stores in needsDownload whether the theme's package is missing; onClick acts on that same flag,
 * so the label and the action always match. Applying switches the ThemeManager theme. If no
 * password of the theme's kind is saved yet, it opens ChangePasswordActivity with request code 300
 * first. RESULT_OK goes back to the caller only once the theme is applied or setup reports
 * success.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.analytics.events.EventTracker;
import com.facebook.f;
import com.facebook.share.a$a;
import com.zennolix.fingerprintpassword.fingerprintapplock.ad.view.NativeBannerView;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.Theme;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.DisplayUtils;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.EventLogger;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.ToastUtil;
import com.bumptech.glide.Glide;

public class ThemeDetailActivity extends BaseActivity implements View.OnClickListener {
    private Theme theme;
    private ImageView previewView, closeView;
    private NativeBannerView bannerView;
    private Button applyButton;
    /**
     * Written in onResume and read in onClick; it stays false for the current theme, whose button
     * is disabled anyway.
     */
    private boolean needsDownload;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setupStatusBar();
        setContentView(R.layout.activity_theme_detail);
        theme = getIntent().getParcelableExtra("Theme");
        // Without a theme there is nothing to show, so the screen closes before any view is set
        // up.
        if (theme == null) {
            finish();
            return;
        }
        initViews();
        EventTracker.logEvent("ThemeDetailActivity");
    }

    @Override
    protected void initViews() {
        super.initViews();
        applyButton = findViewById(R.id.tv_apply);
        applyButton.setOnClickListener(this);
        previewView = findViewById(R.id.iv_preview);
        closeView = findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Size the preview relative to the screen height, capping very tall screens
        int screenHeight = DisplayUtils.getScreenHeight(this);
        // Heights up to 3000 px are used as they are; any height above 3000 becomes 2560.
        screenHeight = screenHeight > 3000 ? 2560 : screenHeight;
        // Height is 1232/1920 of the screen and width keeps a 495:880 ratio; a 1920 screen gives
        // 1232 by 693, and a 3200 screen, taken as 2560, gives 1642 by 923.
        params.height = (int) (1232f * screenHeight / 1920f);
        params.width = (int) (495f * params.height / 880f);
        previewView.setLayoutParams(params);
        // The bundled theme_preview drawable shows until the remote preview loads.
        Glide.with(this).load(theme.getPreviewUrl()).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.theme_preview)).into(previewView);

        // Place the close button centred on the preview's top-left corner
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs after every layout pass, so the button follows the preview; a 100 px wide
                // button beside a preview whose left is 40 gets left -10.
                int left = previewView.getLeft() - closeView.getWidth() / 2;
                int top = previewView.getTop() - closeView.getHeight() / 2;
                Log.i("onGlobalLayout", "left:" + left);
                Log.i("onGlobalLayout", "top:" + top);
                closeView.layout(left, top, left + closeView.getWidth(), top + closeView.getHeight());
            }
        });
        bannerView = findViewById(R.id.bannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A theme that is already current cannot be applied again, so the button is disabled.
        if (ThemeManager.getInstance().getCurrentTheme().getId() == theme.getId()) {
            applyButton.setText(R.string.applied);
            applyButton.setEnabled(false);
        } else {
            needsDownload = isPackageMissing();
            if (needsDownload) {
                // A locked theme gets the share-to-unlock label only when one of the two packages
                // checked by isFacebookInstalled is present; otherwise it gets the download label.
                if (theme.isLocked() && isFacebookInstalled()) {
                    applyButton.setText(R.string.share_to_unlock);
                } else {
                    applyButton.setText(R.string.download);
                }
            } else {
                applyButton.setText(R.string.apply);
            }
        }
    }

    // Theme.THEME_REMOTE marks a theme shipped as a separate package
    private boolean isPackageMissing() {
        // Local themes never need a download, and a null theme returns false; a remote theme needs
        // one when its package is not installed.
        if (theme != null && theme.getResType() == Theme.THEME_REMOTE) {
            return !EventLogger.isAppInstalled(getApplicationContext(), theme.getPackageName());
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.tv_apply:
                // Follows the labels from onResume: a locked theme with the package present is
                // unlocked, other missing themes go to EventLogger.launchApp, and installed or
                // local themes are applied.
                if (needsDownload) {
                    if (theme.isLocked() && isFacebookInstalled()) {
                        unlockTheme();
                    } else {
                        EventLogger.launchApp(this, theme.getPackageName());
                    }
                } else {
                    applyTheme();
                }
                break;
        }
    }

    private void unlockTheme() {
        // Changes only the flag on this activity's Theme object; the button label is worked out
        // again on the next onResume.
        theme.setLocked(false);
    }

    private void applyTheme() {
        // Read before the switch so the setup screen receives the theme that was active until now.
        int prevThemeId = ThemeManager.getInstance().getCurrentTheme().getId();
        // The switch comes before the password check, so the new theme is already current while
        // setup runs.
        ThemeManager.getInstance().switchTheme(theme.getId());
        boolean needSetup = false;
        // Without a saved password of the needed kind, ask the user to set one up first
        if (theme.getThemeType() == Theme.THEME_PIN) {
            needSetup = TextUtils.isEmpty(PreferencesUtil.getPinPassword(getApplicationContext()));
            if (needSetup) {
                ThemeManager.getInstance().switchTheme(theme.getId());
                openPasswordSetup(0, needSetup, prevThemeId);
                return;
            }
        } else {
            needSetup = TextUtils.isEmpty(PreferencesUtil.getPatternPassword(getApplicationContext()));
            if (needSetup) {
                ThemeManager.getInstance().switchTheme(theme.getId());
                openPasswordSetup(1, needSetup, prevThemeId);
                return;
            }
        }
        // Reached only when a password of the needed kind already exists; RESULT_OK returns to
        // whoever started this screen, ThemeActivity under request code 100 when opened from
        // ThemeAdapter.
        setResult(RESULT_OK);
        applyButton.setText(R.string.applied);
        applyButton.setEnabled(false);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Sends the mode (0 PIN, 1 pattern), the setup flag, the previous theme id and a restore flag
     * that is always true here; request code 300 is matched in onActivityResult.
     */
    private void openPasswordSetup(int mode, boolean needSetup, int prevThemeId) {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        intent.putExtra("intent_mode", mode);
        intent.putExtra("intent_setUp", needSetup);
        intent.putExtra("intent_pre_theme_id", prevThemeId);
        intent.putExtra("intent_restore_theme", true);
        startActivityForResult(intent, 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, or a missing or false setUpSuccessfull extra, leaves the screen open
        // and the button unchanged.
        if (resultCode == RESULT_OK && requestCode == 300) {
            if (data != null && data.getBooleanExtra("setUpSuccessfull", false)) {
                EventLogger.logEvent("showToast-ThemeDetailActivity");
                ToastUtil.showToastRes(getApplicationContext(), R.string.apply_theme);
                applyButton.setText(R.string.applied);
                applyButton.setEnabled(false);
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean isFacebookInstalled() {
        // True when either of the two package names is installed; it decides between the unlock
        // and download paths.
        return EventLogger.isAppInstalled(getApplicationContext(), "com.facebook.katana") ||
                EventLogger.isAppInstalled(getApplicationContext(), "com.facebook.lite");
    }

    /**
     * Holds the activity it is given; both callback methods have empty bodies.
     */
    static class ShareCallback implements f<a$a> {
        final ThemeDetailActivity activity;

        ShareCallback(ThemeDetailActivity activity) {
            this.activity = activity;
        }

        public void a() {
        }

        public void a(Object result) {
        }

    }
}
