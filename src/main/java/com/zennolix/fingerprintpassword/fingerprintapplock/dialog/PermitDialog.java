/*
 * Guides the user through turning on up to three permissions (usage access, drawing over other
 * apps, auto-run) from one dialog. initViews hides each row whose feature is unsupported or
 * already granted, and checkPermits re-reads the state of the rows still shown, syncs their
 * switches and scrolls to the first one missing. Checking a switch opens the matching system
 * settings screen; for usage and overlay it also starts a PermitHandler loop that polls every 160
 * ms and brings MainActivity back to the front once the permission appears. The overlay paths cast
 * the owner activity to MainActivity, so the dialog needs a MainActivity context.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import com.zennolix.fingerprintpassword.fingerprintapplock.LockApplication;
import com.zennolix.fingerprintpassword.fingerprintapplock.MainActivity;
import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.core.LockStateChecker;
import com.zennolix.fingerprintpassword.fingerprintapplock.device.permission.FeatureSupport;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.PermitIndicatorLayout;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.PermitLinearLayout;

/**
 * 引导开启权限的弹窗.
 */
public class PermitDialog extends Dialog implements CompoundButton.OnCheckedChangeListener {

    /**
     * Scrollable container; checkPermits asks it to bring the first missing permission's switch
     * into view.
     */
    private PermitLinearLayout contentLayout;
    /**
     * Visibility of these rows is decided once in initViews and then serves checkPermits as the
     * record of which permissions still need checking.
     */
    private PermitIndicatorLayout usageLayout;
    private PermitIndicatorLayout overdrawLayout;
    private PermitIndicatorLayout autoRunLayout;
    private SwitchCompat autoRunSwitch;
    private SwitchCompat overdrawSwitch;

    private SwitchCompat usageSwitch;

    /**
     * Created with the no-argument constructor, so it runs on the thread that builds the dialog;
     * it carries the delayed polling messages that checkPermits and cancelOverdrawMessage remove.
     */
    private Handler handler = new PermitHandler();

    /**
     * True when the overlay row is hidden in initViews, when canDrawOverlays reports access in
     * checkPermits, or when set from outside; checkPermits counts it as granted even if
     * canDrawOverlays is false.
     */
    private boolean overdrawPermitted;

    public PermitDialog(Context context) {
        super(context);
        // Owner is set only for a MainActivity context, and the overlay code paths rely on that
        // owner being present.
        if (context instanceof MainActivity) {
            setOwnerActivity((MainActivity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The title feature must be requested before setContentView, otherwise the window throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Transparent window background plus a 0.7 dim leaves the layout's own shape over a
        // darkened screen.
        window.setDimAmount(0.7f);
        setContentView(R.layout.dialog_permit);
        // Neither outside touches nor back (see onBackPressed) dismiss this dialog, so it stays
        // until code closes it.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        // 内容
        contentLayout = findViewById(R.id.pll_content);
        // 权限布局
        usageLayout = findViewById(R.id.ll_usage);
        overdrawLayout = findViewById(R.id.ll_overdraw);
        autoRunLayout = findViewById(R.id.ll_autoRun);
        // 按钮
        autoRunSwitch = findViewById(R.id.sc_auto_run);
        overdrawSwitch = findViewById(R.id.sc_overdraw);
        usageSwitch = findViewById(R.id.sc_app_usage);
        // One listener serves all three switches; onCheckedChanged tells them apart by view id.
        usageSwitch.setOnCheckedChangeListener(this);
        overdrawSwitch.setOnCheckedChangeListener(this);
        autoRunSwitch.setOnCheckedChangeListener(this);

        // A hidden row is never checked again by checkPermits and never counts against its result.
        if (!FeatureSupport.isUsageAccessSupported() || FeatureSupport.hasUsageAccess(getContext())) {
            usageLayout.setVisibility(View.GONE);
        }
        if (!FeatureSupport.isOverlayPermissionRequired(getContext()) || FeatureSupport.canDrawOverlays(getContext())) {
            overdrawLayout.setVisibility(View.GONE);
            // 如果不用提示，就认为已获得该权限
            overdrawPermitted = true;
        }
        if (!FeatureSupport.isAutoRunSupported() || FeatureSupport.isAutoRunEnabled(getContext())) {
            autoRunLayout.setVisibility(View.GONE);
        }
    }

    public void setOverdrawPermitted(boolean permitted) {
        overdrawPermitted = permitted;
    }

    public boolean isOverdrawPermitted() {
        return overdrawPermitted;
    }

    public static void startMainActivity() {
        Intent intent = new Intent();
        intent.setClass(LockApplication.getInstance(), MainActivity.class);
        // NEW_TASK is needed because the start comes from the application context rather than an
        // activity; CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of
        // stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        LockApplication.getInstance().startActivity(intent);
    }

    /**
     * 检查各个权限是否都已经打开.
     *
     * @return true都已打开, 否则false.
     */
    public boolean checkPermits() {
        // Cancels both polling loops before the fresh check; they start again only when a switch
        // is checked.
        handler.removeCallbacksAndMessages(null);
        boolean permitPassed = true;
        boolean granted;
        // scrollPending stays true until some missing permission has been scrolled to, so only the
        // first missing row in usage, overlay, auto-run order is scrolled; e.g. usage granted,
        // overlay and auto-run missing scrolls to the overlay switch only.
        boolean scrollPending = true;
        // 检查usage
        if (usageLayout.getVisibility() == View.VISIBLE) {
            granted = FeatureSupport.hasUsageAccess(getContext());
            // The listener is detached while the state is set in code; otherwise setChecked(true)
            // would call onCheckedChanged and reopen the settings screen.
            usageSwitch.setOnCheckedChangeListener(null);
            usageSwitch.setChecked(granted);
            // A granted switch is disabled so it can't be turned off here.
            usageSwitch.setEnabled(!granted);
            usageLayout.setChecked(granted);
            usageSwitch.setOnCheckedChangeListener(this);
            // The &= keeps the result false once any shown permission is missing.
            permitPassed &= granted;
            // 如果没有权限, 将其滚动到屏幕中
            if (!granted) {
                scrollPending = false;
                contentLayout.scrollToView(R.id.sc_app_usage);
            }
        }
        // 检查overdraw
        if (overdrawLayout.getVisibility() == View.VISIBLE) {
            // Starts from the stored flag, so a value given through setOverdrawPermitted counts
            // even when canDrawOverlays is false.
            granted = overdrawPermitted;
            if (FeatureSupport.canDrawOverlays(getContext())) {
                granted = true;
                overdrawPermitted = true;
                // Once overlay access is seen, both its polling message and the activity's overlay
                // watch are stopped.
                cancelOverdrawMessage();
                ((MainActivity) getOwnerActivity()).stopWatchingOverlayOp();
            }
            overdrawSwitch.setOnCheckedChangeListener(null);
            overdrawSwitch.setChecked(granted);
            overdrawLayout.setChecked(granted);
            overdrawSwitch.setEnabled(!granted);
            overdrawSwitch.setOnCheckedChangeListener(this);
            permitPassed &= granted;
            if (!granted && scrollPending) {
                contentLayout.scrollToView(R.id.sc_overdraw);
                scrollPending = false;
            }
        }
        // 检查autorun
        if (autoRunLayout.getVisibility() == View.VISIBLE) {
            // Auto-run has no polling loop, so its switch is updated after the settings screen
            // only through this check.
            granted = FeatureSupport.isAutoRunEnabled(getContext());
            autoRunSwitch.setOnCheckedChangeListener(null);
            autoRunSwitch.setChecked(granted);
            autoRunLayout.setChecked(granted);
            autoRunSwitch.setOnCheckedChangeListener(this);
            permitPassed &= granted;
            // scrollPending is not cleared here because autorun is the last check.
            if (!granted && scrollPending) {
                contentLayout.scrollToView(R.id.sc_auto_run);
            }
        }
        return permitPassed;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking does nothing; since checkPermits detaches the listener while it sets state,
        // this reacts only to the user turning a switch on.
        if (!isChecked) {
            return;
        }
        switch (buttonView.getId()) {
            case R.id.sc_app_usage:
                FeatureSupport.openUsageAccessSettings(getOwnerActivity());
                // Polling starts 200 ms later and then repeats every 160 ms in PermitHandler until
                // access is granted or checkPermits removes the messages.
                handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_PERMIT_USAGE), 200);
                break;
            case R.id.sc_overdraw:
                FeatureSupport.openOverlaySettings(getOwnerActivity());
                handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_PERMIT_OVERDRAW), 200);
                ((MainActivity) getOwnerActivity()).startWatchingOverlayOp();
                break;
            case R.id.sc_auto_run:
                // Auto-run only opens settings; its state is read back by the next checkPermits.
                FeatureSupport.openAutoRunSettings(getOwnerActivity());
                break;
        }
    }

    /**
     * Message codes for the two polling loops in PermitHandler.
     */
    private static final int MESSAGE_PERMIT_USAGE = 100;
    private static final int MESSAGE_PERMIT_OVERDRAW = 101;

    /**
     * 轮询权限状态, 获得权限后回到主界面.
     */
    private class PermitHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_PERMIT_USAGE) {
                Log.i("PermitDialog", "MESSAGE_PERMIT_USAGE");
                if (LockStateChecker.hasUsagePermission(LockApplication.getInstance())) {
                    startMainActivity();
                } else {
                    handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_PERMIT_USAGE), 160);
                }
            } else if (msg.what == MESSAGE_PERMIT_OVERDRAW) {
                Log.i("PermitDialog", "MESSAGE_PERMIT_OVERDRAW");
                if (FeatureSupport.canDrawOverlays(LockApplication.getInstance())) {
                    Log.i("PermitDialog", "MESSAGE_PERMIT_OVERDRAW  enabled");
                    ((MainActivity) getOwnerActivity()).stopWatchingOverlayOp();
                    startMainActivity();
                } else {
                    handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_PERMIT_OVERDRAW), 160);
                }
            }
        }
    }

    /**
     * Removes only the overlay poll; the usage loop keeps running.
     */
    public void cancelOverdrawMessage(){
        handler.removeMessages(MESSAGE_PERMIT_OVERDRAW);
    }

    /**
     * The empty override keeps the back key from closing the dialog.
     */
    @Override
    public void onBackPressed() {
        // ignore it
    }
}
