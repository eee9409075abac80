/*
 * Checks that billing never marks ads as paid for unless the purchase is verified, on every path
 * that reaches the store. The screen tests load BillingActivity or MainActivity's billing dialog
 * and wait for prices to appear. They then use upgrade to tap Upgrade and read the requested sku,
 * hand the purchase screen's result back with callOnActivityResult, and check the toast and
 * PreferencesUtil's flag and skus. The background tests start the check from SyncAlarmReceiver,
 * BillingService and JobSchedulerService, and find what these started or broadcast with
 * startedService and paidBroadcast. All tests share the Robolectric application, whose
 * preferences, started-service queue and broadcast list are read in the order the steps fill them.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zennolix.fingerprintpassword.fingerprintapplock.LockAppsTest.await;
import static com.zennolix.fingerprintpassword.fingerprintapplock.LockAppsTest.text;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.zennolix.fingerprintpassword.fingerprintapplock.billing.BillingActivity;
import com.zennolix.fingerprintpassword.fingerprintapplock.billing.BillingService;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Action the billing code binds to in order to reach the store's service;
     * setupFailureStopsTheCheckAndUpgradeDoesNothing declares it unbindable so the store looks
     * absent.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * The application whose preferences the billing code reads and writes, and whose shadow
     * records started services and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps Upgrade and returns the sku of the store's purchase screen started with request 100. */
    private static String upgrade(Activity host, View root) {
        root.findViewById(R.id.tv_upgrade).performClick();
        // The purchase screen is launched as an IntentSender for a result; the request code
        // checked here is the one each test passes back to callOnActivityResult.
        ShadowActivity.IntentSenderRequest request = shadowOf(host).getLastIntentSenderRequest();
        assertEquals(100, request.requestCode);
        // Taking the next started activity consumes it, so each call reads the sku of the purchase
        // screen its own tap opened.
        return shadowOf(host).getNextStartedActivity().getStringExtra("sku");
    }

    @Test
    public void billingActivityOffersPlansAndRefusesAnUnsignedPurchase() throws Exception {
        final BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        final View root = activity.getWindow().getDecorView();
        // Prices arrive off the main thread, so the test polls until the yearly label is filled
        // before reading either plan.
        await(() -> text(root, R.id.tv_year).length() > 0);
        assertEquals("Remove ads monthly:$0.99", text(root, R.id.tv_month));
        assertEquals("Remove ads yearly:$5.99", text(root, R.id.tv_year));
        // The yearly plan starts selected, which is why the first Upgrade asks for sku 10002.
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_year_selected).getVisibility());
        assertEquals("10002", upgrade(activity, root));
        shadowOf(activity).callOnActivityResult(100, Activity.RESULT_OK, InAppBillingService.get().purchaseScreenResult());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("response: 6"));

        // Tapping the monthly row moves the selection mark, so the next Upgrade asks for 10001
        // instead.
        root.findViewById(R.id.fl_month).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_month_selected).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.iv_year_selected).getVisibility());
        assertEquals("10001", upgrade(activity, root));
        shadowOf(activity).callOnActivityResult(100, Activity.RESULT_OK, InAppBillingService.get().purchaseScreenResult());
        assertFalse(PreferencesUtil.isBillingAdEnabled(app));

        // the store's purchase carries no signature that the app's key verifies: not owned
        InAppBillingService.get().recordPurchase("10002");
        PreferencesUtil.setYearlySku(app, "10002");
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        await(() -> PreferencesUtil.getYearlySku(app).isEmpty());
        assertFalse(PreferencesUtil.isBillingAdEnabled(app));
    }

    @Test
    public void mainActivityDialogOffersPlansAndCancelShowsNoToast() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // purchase10002 is set once MainActivity has loaded the prices, so waiting on it keeps the
        // dialog from opening with empty labels.
        await(() -> main.purchase10002 != null);
        main.findViewById(R.id.tv_remove_ads).performClick();
        // Running the main looper commits the fragment transaction; without it findFragmentByTag
        // would return null.
        ShadowLooper.idleMainLooper();
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("billing");
        View root = dialog.getView();
        assertEquals("Remove ads yearly:$5.99", text(root, R.id.tv_year));
        root.findViewById(R.id.fl_month).performClick();
        assertEquals("10001", upgrade(main, root));
        shadowOf(main).callOnActivityResult(100, Activity.RESULT_CANCELED, null);
        assertEquals(0, ShadowToast.shownToastCount());

        // a completed purchase whose signature the app's key does not verify is an error
        Intent bought = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"10001\"}").putExtra("INAPP_DATA_SIGNATURE", "");
        // Each purchase needs its own Upgrade tap; the intent built above reports success with an
        // empty signature and must end in an error toast, no saved sku, the flag off and Remove
        // ads still shown.
        upgrade(main, root);
        shadowOf(main).callOnActivityResult(100, Activity.RESULT_OK, bought);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("response: -1003"));
        assertEquals("", PreferencesUtil.getMonthlySku(app));
        assertFalse(PreferencesUtil.isBillingAdEnabled(app));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_remove_ads).getVisibility());
    }

    @Test
    public void alarmAndJobChecksRefuseUnsignedPurchasesAndBroadcastUnpaid() throws Exception {
        InAppBillingService.get().recordPurchase("10001");
        PreferencesUtil.setBillingAdEnabled(app, true);
        PreferencesUtil.setYearlySku(app, "10002"); // a lapsed yearly plan
        // The alarm receiver starts BillingService; its start intent is taken from the queue and
        // used to build the service, so the check runs as the receiver asked.
        new SyncAlarmReceiver().onReceive(app, new Intent());
        final BillingService service = Robolectric.buildService(BillingService.class, startedService(BillingService.class))
                .create().get();
        // The service stops itself when the check ends; all paid state is then cleared, because no
        // verified purchase exists.
        await(() -> shadowOf(service).isStoppedBySelf());
        assertFalse(PreferencesUtil.isBillingAdEnabled(app));
        assertEquals("", PreferencesUtil.getMonthlySku(app));
        assertEquals("", PreferencesUtil.getYearlySku(app));

        PreferencesUtil.setBillingAdEnabled(app, true);
        PreferencesUtil.setMonthlySku(app, "10001");
        JobSchedulerService job = Robolectric.buildService(JobSchedulerService.class).create().get();
        // onStartJob returns false, so the job reports no work still running, yet it starts
        // LockService and, in the background, the billing check.
        assertFalse(job.onStartJob(null));
        assertNotNull(startedService(LockService.class));
        await(() -> paidBroadcast() != null);
        // The broadcast must carry paidForAd as false; the default of true makes a missing extra
        // fail the check.
        assertFalse(paidBroadcast().getBooleanExtra("paidForAd", true));
        assertFalse(PreferencesUtil.isBillingAdEnabled(app));
        assertEquals("", PreferencesUtil.getMonthlySku(app));
        // the next check waits two hours
        shadowOf(app).clearBroadcastIntents();
        job.onStartJob(null);
        ShadowLooper.idleMainLooper();
        // Sleeping and idling twice gives a background check time to broadcast; none arrives,
        // because the next check waits.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(paidBroadcast());
    }

    /** The next service started (since the last look) of the given class, or null. */
    private Intent startedService(Class<?> cls) {
        // Draws from the started-service queue until it finds a match, so non-matching entries
        // before it are dropped and later calls see only newer starts.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && cls.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /**
     * Returns the first intent_paid_for_ad broadcast sent since the last clear, or null if there
     * is none.
     */
    private Intent paidBroadcast() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("intent_paid_for_ad".equals(intent.getAction())) return intent;
        }
        return null;
    }

    @Test
    public void setupFailureStopsTheCheckAndUpgradeDoesNothing() throws Exception {
        // no store on the device: the service stops at once and the screen's Upgrade does nothing
        shadowOf(app).declareActionUnbindable(BIND);
        PreferencesUtil.setBillingAdEnabled(app, true);
        // With binding refused the service stops inside create, so no waiting is needed; the
        // stored flag is left as it was.
        BillingService service = Robolectric.buildService(BillingService.class).create().get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(PreferencesUtil.isBillingAdEnabled(app));
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        // With setup failed, prices never load, so Upgrade launches no purchase screen and the
        // yearly label stays empty.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.tv_upgrade).performClick();
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.tv_year));
    }
}
