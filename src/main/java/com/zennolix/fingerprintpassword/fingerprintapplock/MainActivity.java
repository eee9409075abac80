/*
 * Wires the home screen's seven entries to their screens and dialogs through one click handler,
 * and keeps their visibility in step with stored preferences on every resume. Billing runs as a
 * chain: onCreate starts setup, the setup callback queries the two skus, and the query callback
 * fills the product fields and refreshes an open billing dialog. Purchase results return through
 * onActivityResult, and onDestroy unregisters the overlay watcher and releases the helper.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.zennolix.fingerprintpassword.fingerprintapplock.billing.BillingDialogFragment;
import com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab.BillingHelper;
import com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab.BillingResult;
import com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab.Product;
import com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab.ProductRegistry;
import com.zennolix.fingerprintpassword.fingerprintapplock.dialog.LockScreenDialog;
import com.zennolix.fingerprintpassword.fingerprintapplock.dialog.PermitDialog;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: one entry per feature screen, the permission prompt while a lock permission is
 * missing, the remove-ads plans while unpaid and the lock screen prompt while it is off.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Store products, read by BillingDialogFragment; null until the inventory query returns.
     */
    public Product purchase10001;
    /**
     * Same as purchase10001, for sku 10002; both are set together in the inventory callback.
     */
    public Product purchase10002;

    /**
     * Set to null in onDestroy; the billing callbacks test for null so they stop once the screen
     * is gone.
     */
    private BillingHelper billingHelper;
    /**
     * The last billing dialog opened; kept so prices that arrive after it opened can be pushed
     * into it.
     */
    private BillingDialogFragment billingDialog;
    private PermitDialog permitDialog;
    /**
     * Non-null exactly while the overlay op is watched; startWatchingOverlayOp uses it to register
     * at most one listener.
     */
    private AppOpsManager.OnOpChangedListener overlayOpListener;
    private View removeAdsView;
    private View lockScreenView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        setupBilling();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // All seven entries share this activity as their listener; onClick tells them apart by
        // view id.
        int[] entries = {R.id.tv_apps, R.id.tv_themes, R.id.tv_clean, R.id.tv_settings, R.id.tv_help,
                R.id.tv_remove_ads, R.id.tv_lock_screen};
        for (int id : entries) {
            findViewById(id).setOnClickListener(this);
        }
        removeAdsView = findViewById(R.id.tv_remove_ads);
        lockScreenView = findViewById(R.id.tv_lock_screen);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so the entries follow preference changes made while this
        // screen was hidden.
        setVipState(PreferencesUtil.isBillingAdEnabled(this));
        lockScreenView.setVisibility(PreferencesUtil.isLockScreenEnabled(this) ? View.GONE : View.VISIBLE);
        // The dialog object is built once and kept across resumes.
        if (permitDialog == null) {
            permitDialog = new PermitDialog(this);
        }
        permitDialog.create();
        // Permissions are rechecked on each resume: the prompt closes when checkPermits passes and
        // otherwise is shown, unless it already is.
        if (permitDialog.checkPermits()) {
            permitDialog.dismiss();
        } else if (!permitDialog.isShowing()) {
            permitDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_apps:
                startActivity(new Intent(this, AppListActivity.class));
                break;
            case R.id.tv_themes:
                startActivity(new Intent(this, ThemeActivity.class));
                break;
            case R.id.tv_clean:
                startActivity(new Intent(this, MemoryCleanActivity.class));
                break;
            case R.id.tv_settings:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.tv_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.tv_remove_ads:
                // A new fragment on each tap; it gets this activity, whose product fields it
                // reads, and the shared helper.
                billingDialog = new BillingDialogFragment();
                billingDialog.setActivity(this);
                billingDialog.setHelper(billingHelper);
                billingDialog.show(getSupportFragmentManager(), "billing");
                break;
            case R.id.tv_lock_screen:
                new LockScreenDialog(this).show();
                break;
        }
    }

    /**
     * The remove-ads entry is offered only while unpaid.
     */
    public void setVipState(boolean vip) {
        removeAdsView.setVisibility(vip ? View.GONE : View.VISIBLE);
    }

    private void setupBilling() {
        // verifyPurchase decodes this string as a Base64 X.509 RSA key; if it can't be read, every
        // signature check fails and no purchase is reported as owned or successful.
        billingHelper = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                // After a failed setup both product fields stay null.
                if (!result.isSuccess() || billingHelper == null) {
                    return;
                }
                List<String> skus = new ArrayList<>();
                // The same list goes in as both in-app and subscription skus, so each type is
                // asked about both ids; subscriptions are asked only when the store supports them.
                skus.add("10001");
                skus.add("10002");
                try {
                    billingHelper.queryInventoryAsync(true, skus, skus, new BillingHelper.QueryInventoryListener() {
                        @Override
                        public void onQueryInventoryFinished(BillingResult result, ProductRegistry inventory) {
                            // On failure the fields keep their earlier values.
                            if (billingHelper == null || result.isFailure()) {
                                return;
                            }
                            purchase10001 = inventory.getProduct("10001");
                            purchase10002 = inventory.getProduct("10002");
                            // The dialog may already be open without prices; this fills them in.
                            if (billingDialog != null) {
                                billingDialog.updateMonthPrice();
                                billingDialog.updateYearPrice();
                            }
                        }
                    });
                } catch (BillingHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Purchase flows are launched with this activity, so their results come back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (billingHelper != null) {
            // Every result is passed on; the helper itself ignores request codes other than its
            // purchase flow's.
            billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Watches the overlay permission while its settings screen is open; once granted, the permit
     * prompt records it and this screen comes back.
     */
    public void startWatchingOverlayOp() {
        // OPSTR_SYSTEM_ALERT_WINDOW needs API 23; the listener check keeps repeated calls from
        // registering a second watcher.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || overlayOpListener != null) {
            return;
        }
        final AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        overlayOpListener = new AppOpsManager.OnOpChangedListener() {
            @Override
            public void onOpChanged(String op, String packageName) {
                // onOpChanged carries no mode, so the current mode is read to tell a grant from a
                // revoke, and changes for other packages are ignored.
                if (getPackageName().equals(packageName) && appOps.checkOpNoThrow(op,
                        android.os.Process.myUid(), packageName) == AppOpsManager.MODE_ALLOWED) {
                    permitDialog.setOverdrawPermitted(true);
                    // Unregistered before relaunching, so the grant is acted on once.
                    stopWatchingOverlayOp();
                    PermitDialog.startMainActivity();
                }
            }
        };
        appOps.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, getPackageName(), overlayOpListener);
    }

    public void stopWatchingOverlayOp() {
        if (overlayOpListener != null) {
            ((AppOpsManager) getSystemService(APP_OPS_SERVICE)).stopWatchingMode(overlayOpListener);
            overlayOpListener = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so AppOpsManager no longer holds a listener tied to this destroyed activity.
        stopWatchingOverlayOp();
        if (permitDialog != null) {
            permitDialog.dismiss();
        }
        if (billingHelper != null) {
            // dispose throws while a query or purchase is still running; the error is only printed
            // and the reference is dropped either way.
            try {
                billingHelper.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
            billingHelper = null;
        }
    }
}
