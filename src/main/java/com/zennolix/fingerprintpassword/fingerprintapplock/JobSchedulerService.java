/*
 * Keeps LockService running whenever the job fires and, at most once per two-hour window,
 * refreshes the stored subscription state from the store inventory. onStartJob starts the service,
 * then compares the saved billing check time with now; if more than 7200000 ms (2 h) have passed,
 * it calls initBilling. The setup callback in initBilling queries the inventory and hands the
 * result to inventoryListener, which writes the ad flag and SKU preferences, broadcasts the
 * outcome and releases the helper. The billingHelper field is the shared state: initBilling sets
 * it, disposeBilling nulls it, and both callbacks return early once it is null.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab.BillingHelper;
import com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab.BillingResult;
import com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab.ProductRegistry;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Call: query user paid for ad
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {

    private static final String TAG = "JobSchedulerService";

    // billing
    BillingHelper billingHelper;

    /**
     * Receives the asynchronous inventory result, which arrives after onStartJob has already
     * returned.
     */
    BillingHelper.QueryInventoryListener inventoryListener = new BillingHelper.QueryInventoryListener() {

        @Override
        public void onQueryInventoryFinished(BillingResult result, ProductRegistry inventory) {
            Log.i(TAG, "Query inventory finished.");

            // billing may be disposed before the query finish
            if (billingHelper == null) return;

            // query failed: release billing and quit
            if (result.isFailure()) {
                disposeBilling();
                Log.i(TAG, "Failed to query inventory: " + result);
                return;
            }

            // True when either SKU is owned. Example: if only "10002" is owned, the monthly SKU is
            // stored as "", the yearly SKU as "10002", the ad flag is true and paidForAd is true.
            boolean paid = false;

            if (inventory.hasPurchase("10001")) {
                PreferencesUtil.setBillingAdEnabled(getApplicationContext(), true);
                PreferencesUtil.setMonthlySku(getApplicationContext(), "10001");
                paid = true;
            } else {
                PreferencesUtil.setMonthlySku(getApplicationContext(), "");
            }

            if (inventory.hasPurchase("10002")) {
                PreferencesUtil.setBillingAdEnabled(getApplicationContext(), true);
                PreferencesUtil.setYearlySku(getApplicationContext(), "10002");
                paid = true;
            } else {
                PreferencesUtil.setYearlySku(getApplicationContext(), "");
            }

            // The flag is cleared only here, after both checks, so owning one SKU is never undone
            // by the other branch.
            if (!paid) PreferencesUtil.setBillingAdEnabled(getApplicationContext(), false);

            try {
                // The "intent_paid_for_ad" broadcast carries the boolean extra "paidForAd"; a
                // failure while sending is only logged.
                Intent intent = new Intent("intent_paid_for_ad");
                intent.putExtra("paidForAd", paid);
                sendBroadcast(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The helper is released on success too, so a later job run starts from a null helper.
            disposeBilling();
        }
    };

    @Override
    public boolean onStartJob(final JobParameters params) {

        Log.i(TAG, "onStartJob");

        try {
            //start lock service
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(new Intent(getApplicationContext(), LockService.class));
            } else {
                startService(new Intent(getApplicationContext(), LockService.class));
            }

            // sync check 8h, does nothing
            if (System.currentTimeMillis() - PreferencesUtil.getLastSyncTime(getApplicationContext()) > 28800000L) {
            }

            // check billing 2h
            if (System.currentTimeMillis() - PreferencesUtil.getBillingCheckTime(getApplicationContext()) > 7200000L) {
                initBilling();
                // The time is saved as soon as the check starts, so a failed setup or query still
                // waits another two hours before the next try.
                PreferencesUtil.setBillingCheckTime(getApplicationContext(), System.currentTimeMillis());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Returning false tells the system no work remains for this job, while the billing query
        // goes on by itself.
        return false;
    }

    /**
     * When the system stops the job, the lock service is started again, and false asks the system
     * not to reschedule this run.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(new Intent(getApplicationContext(), LockService.class));
            } else {
                startService(new Intent(getApplicationContext(), LockService.class));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Starts the lock service again when the app's task is removed.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(new Intent(getApplicationContext(), LockService.class));
        } else {
            startService(new Intent(getApplicationContext(), LockService.class));
        }
    }

    private void initBilling() {
        Log.i(TAG, "initAndCheckBilling");

        // Each check creates a new helper and stores it in the field that the callbacks read.
        billingHelper = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        // enable debug logging (for a production application, you should set this to false).
        billingHelper.enableDebugLogging(false);

        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                // On setup failure the helper is released and no inventory query is made.
                if (!result.isSuccess()) {
                    disposeBilling();
                    Log.i(TAG, "Setup error.");
                    return;
                }

                // billing helper may be unknown when get back to here
                if (billingHelper == null) return;

                Log.i(TAG, "Setup successful. Querying inventory.");

                // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                List<String> moreSkus = new ArrayList<>();
                moreSkus.add("10001");
                moreSkus.add("10002");

                try {
                    // The same SKU list is passed for both list arguments. If another async
                    // operation is already running, the clash is only logged.
                    billingHelper.queryInventoryAsync(true, moreSkus, moreSkus, inventoryListener);
                } catch (BillingHelper.IabAsyncInProgressException e) {
                    Log.i(TAG, "Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    /**
     * This can be called more than once: a second call sees null and does nothing. The field is
     * nulled even when dispose throws.
     */
    private void disposeBilling() {

        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (BillingHelper.IabAsyncInProgressException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            billingHelper = null;
        }
    }

}
