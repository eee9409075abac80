/*
 * Runs the unlock step of the lock screen. It shows either a pattern view or a PIN view, chosen by
 * the stored lock mode and given a built-in default theme, and passes both views to LockVerifier.
 * The verifier's callback hides the lock window on success. On failure it shows a guide message
 * for 1150 ms and, if a lucky number is stored, reveals a forgot link whose click opens
 * LuckyNumDialog over the root view. guideHandler is shared by that callback and cancelGuideHide.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.lockscreeen;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.core.LockVerifier;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.PatternTheme;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.PinTheme;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.Theme;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.LockPatternView;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.LockPinView;

public class PasswordPanel implements View.OnClickListener {

    private Context context;
    private View rootView;
    private LockScreenWindow lockScreen;
    private LuckyNumDialog forgotDialog;
    private boolean hasPassword;
    private LockPatternView patternView;
    private LockPinView pinView;
    private TextView guideText;
    private Handler guideHandler;
    private TextView forgotText;

    public PasswordPanel(LockScreenWindow lockScreen, View rootView, Context context, boolean hasPassword) {
        this.lockScreen = lockScreen;
        this.rootView = rootView;
        this.context = context;
        this.hasPassword = hasPassword;
        // new Handler() binds to the constructing thread's Looper, so the delayed hide of the
        // guide runs on that thread.
        this.guideHandler = new Handler();
        initViews();
    }

    private void initViews() {
        // When hasPassword is false, all children are removed and nothing else is set up, so the
        // view fields stay null.
        if (!hasPassword) {
            ((ViewGroup) rootView).removeAllViews();
            return;
        }
        guideText = rootView.findViewById(R.id.tv_guide);
        // The back arrow's clicks go to LockScreenWindow itself, which acts as the click listener.
        rootView.findViewById(R.id.iv_back).setOnClickListener(lockScreen);
        patternView = rootView.findViewById(R.id.lockPatternView);
        pinView = rootView.findViewById(R.id.lockPinView);
        forgotText = rootView.findViewById(R.id.tv_forget_psw);

        LockVerifier verifier = new LockVerifier(context, new LockVerifier.VerifyListener() {
            @Override
            public void onVerifyResult(boolean correct) {
                if (correct) {
                    guideText.setVisibility(View.INVISIBLE);
                    lockScreen.hide();
                } else {
                    // The forgot link appears only when a lucky number is saved. The same listener
                    // is set again on each failure.
                    if (!TextUtils.isEmpty(PreferencesUtil.getLuckyNum(context))) {
                        forgotText.setVisibility(View.VISIBLE);
                        forgotText.setOnClickListener(PasswordPanel.this);
                    }
                    // Clearing pending callbacks restarts the 1150 ms window. Failures at 0 ms and
                    // 1000 ms hide the guide at 2150 ms, not at 1150 ms.
                    guideHandler.removeCallbacksAndMessages(null);
                    guideText.setVisibility(View.VISIBLE);
                    guideHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            guideText.setVisibility(View.INVISIBLE);
                        }
                    }, 1150);
                }
            }
        });
        verifier.setPatternView(patternView);
        verifier.setPinView(pinView);
        // Only mode 1 selects the pattern view; any other value falls back to PIN. The pattern
        // branch also resets the hidden PIN view, which the PIN branch does not do for the pattern
        // view.
        if (PreferencesUtil.getPinPatternLockMode(context) == 1) {
            Theme theme = new Theme();
            theme.setId(2);
            theme.setName("Default Pattern");
            theme.setResType(Theme.THEME_LOCAL);
            theme.setThemeType(Theme.THEME_PATTERN);
            theme.setPreviewUrl("http://www.themes.example/res/pattern_2_preview.jpg");
            theme.setNew(false);

            patternView.setVisibility(View.VISIBLE);
            patternView.setTheme(new PatternTheme(theme));
            pinView.setVisibility(View.INVISIBLE);
            pinView.reset();
            // The guide text is set to the matching wrong-input message in advance, ready for the
            // failure callback to show.
            guideText.setText(R.string.wrong_pattern);
        } else {
            Theme theme = new Theme();
            theme.setId(0);
            theme.setName("Default Pin");
            theme.setResType(Theme.THEME_LOCAL);
            theme.setThemeType(Theme.THEME_PIN);
            theme.setPreviewUrl("http://www.themes.example/res/pin_0_preview.jpg");
            theme.setNew(false);
            pinView.setTheme(new PinTheme(theme));
            patternView.setVisibility(View.INVISIBLE);
            pinView.setVisibility(View.VISIBLE);
            guideText.setText(R.string.wrong_pincode);

        }
    }

    /**
     * Drops a pending hide, so the guide keeps its current visibility. The handler is created in
     * the constructor, so this also works when hasPassword is false.
     */
    public void cancelGuideHide() {
        guideHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // A new dialog is built on each click. The root view is cast to RelativeLayout, so the
        // panel's root must be one.
        forgotDialog = new LuckyNumDialog(lockScreen, (RelativeLayout) rootView, context);
    }

}
