/*
 * Every public operation follows one order: startSetup must report success before queries or
 * purchases run, and dispose ends the helper for good. Setup state, the bound store interface and
 * a single async-in-progress flag are shared by the main thread and the query worker;
 * flagStartAsync and flagEndAsync bracket each query or purchase so a second one throws. Between
 * launchPurchaseFlow and handleActivityResult the helper holds the request code, listener and item
 * type, which the result needs to be matched and turned into a Purchase.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API v3): binds to it in startSetup, queries
 * products and owned purchases off the main thread, and launches purchase flows whose result comes
 * back through the host activity's onActivityResult into handleActivityResult. Listeners run on
 * the main thread. One asynchronous operation runs at a time.
 */
public class BillingHelper {
    private static final String TAG = "BillingHelper";

    /**
     * Codes 0, 1 and 3 come from the store; the negative codes are this helper's own, for failures
     * outside the store's answer, so they never clash with a store code.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    /**
     * Item type strings passed to the store's calls and stored in each Purchase.
     */
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String ITEM_TYPE_SUBS = "subs";

    private final Context context;
    private final String publicKey;
    /**
     * Bound to the main looper so query results reach listeners on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    /**
     * True only after the store confirmed v3 in-app support; every query and purchase checks it.
     */
    private boolean setupDone;
    /**
     * Once true it stays true; startSetup, launchPurchaseFlow and queryInventoryAsync then throw.
     */
    private boolean disposed;
    private boolean disposeAfterAsync;
    /**
     * Decides whether queryInventory also asks for subscription purchases and details.
     */
    private boolean subscriptionsSupported;
    /**
     * Read and written under this object's lock in flagStartAsync, flagEndAsync, dispose and
     * disposeWhenFinished.
     */
    private boolean asyncInProgress;
    /**
     * Names the running operation for the exception message; empty when none runs.
     */
    private String asyncOperation = "";
    /**
     * Null until the bind completes and again after a disconnect or dispose; the query code copies
     * it to a local before each call because the main thread can clear it while the worker runs.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * Set only when a purchase screen is actually started; handleActivityResult matches on them
     * and clears the listener.
     */
    private int requestCode;
    private String purchasingItemType;
    private PurchaseFinishedListener purchaseListener;

    /**
     * @param key the app's base64-encoded licence key from the Play console; purchases are
     *            verified against it
     */
    public BillingHelper(Context context, String key) {
        // The application context is kept, so the helper does not hold the activity that made it;
        // bind and unbind both use it.
        this.context = context.getApplicationContext();
        this.publicKey = key;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    /**
     * Binds to the store; the listener hears the outcome once (on the main thread).
     */
    public void startSetup(final SetupFinishedListener listener) {
        checkNotDisposed();
        // Setup runs at most once per helper; a second call throws.
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // setupDone stays true, so later queries pass their checks and meet the null
                // service instead: queryPurchases answers -1001.
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // dispose may land before the bind completes; the late connection is then ignored
                // and the listener never called.
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                String packageName = context.getPackageName();
                try {
                    int response = service.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
                    // Without v3 in-app support setupDone stays false, so every later query or
                    // purchase throws IllegalStateException.
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is optional; when absent, inventory queries just skip
                    // subscriptions.
                    subscriptionsSupported = service.isBillingSupported(3, packageName, ITEM_TYPE_SUBS)
                            == BILLING_RESPONSE_RESULT_OK;
                    setupDone = true;
                } catch (RemoteException e) {
                    listener.onSetupFinished(new BillingResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                // Reached only after setupDone is set, so the listener may query straight away, as
                // MainActivity does.
                listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Pinning the package makes the bind reach only the Play Store app.
        serviceIntent.setPackage("com.android.vending");
        // When the bind can't start, the listener hears code 3 before startSetup returns.
        if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Releases the store connection; no listener is called afterwards.
     *
     * @throws IabAsyncInProgressException while a query or purchase is running
     */
    public void dispose() throws IabAsyncInProgressException {
        synchronized (this) {
            // Only the check runs under the lock; the release below does not.
            if (asyncInProgress) {
                throw new IabAsyncInProgressException("Can't dispose because an async operation ("
                        + asyncOperation + ") is in progress.");
            }
        }
        // onServiceConnected tests disposed, so a bind still pending after this is ignored;
        // clearing purchaseListener makes any later handleActivityResult return false.
        setupDone = false;
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        disposed = true;
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * Disposes now, or as soon as the running asynchronous operation ends.
     */
    public synchronized void disposeWhenFinished() throws IabAsyncInProgressException {
        if (asyncInProgress) {
            // flagEndAsync sees this flag and calls dispose once the running operation ends.
            disposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    /**
     * Starts the store's purchase screen for a subscription sku; its result must be handed to
     * handleActivityResult with the same request code.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        // The checks come before flagStartAsync, so a failed check never leaves the async flag
        // set.
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        // Always the subscription type; purchasingItemType carries it to the Purchase built in
        // handleActivityResult.
        String itemType = ITEM_TYPE_SUBS;
        BillingResult result;
        try {
            // API version 3, with an empty developer payload.
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, itemType, "");
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // The flag is cleared before the listener runs, so the listener may start another
                // operation.
                flagEndAsync();
                result = new BillingResult(response, "Unable to buy item");
                if (listener != null) listener.onPurchaseFinished(result, null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the screen starts, so its result can be matched; the async flag stays
            // set until handleActivityResult takes that result.
            this.requestCode = requestCode;
            purchaseListener = listener;
            purchasingItemType = itemType;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            logDebug("Failed to launch purchase flow: " + e);
            flagEndAsync();
            // RemoteException maps to -1001; anything else, such as a failed intent send or a
            // missing bundle or pending intent, maps to -1004.
            result = new BillingResult(e instanceof RemoteException ? IABHELPER_REMOTE_EXCEPTION
                    : IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
            if (listener != null) listener.onPurchaseFinished(result, null);
        }
    }

    /**
     * Takes the purchase screen's result. Returns false for another request code. A cancel is
     * reported as response 1, a purchase whose signature does not verify as -1003.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A foreign request code, or no pending purchase, leaves the result to the host.
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        PurchaseFinishedListener listener = purchaseListener;
        // Cleared first, so a repeated result with the same code returns false instead of calling
        // the listener twice.
        purchaseListener = null;
        flagEndAsync();
        BillingResult result;
        Purchase purchase = null;
        // A cancel counts as such whatever the data holds.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new BillingResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
        } else if (data == null) {
            result = new BillingResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // A missing RESPONSE_CODE extra reads as 0.
            int response = getResponseCode(data.getExtras());
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
                try {
                    // A missing signature extra fails verification and yields -1003.
                    if (verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
                        purchase = new Purchase(purchasingItemType, purchaseData);
                        result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success");
                    } else {
                        result = new BillingResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
                    }
                } catch (JSONException e) {
                    // Thrown by the Purchase constructor when purchaseData is not a JSON object.
                    result = new BillingResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            } else {
                // Example: RESULT_OK with response 0 but no purchase data gives -1002, while
                // response 7 is passed on as 7.
                result = new BillingResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                        "Problem purchasing item.");
            }
        }
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Queries owned purchases and, with querySkuDetails, the products of the given skus (inapp
     * and subscription lists) on a worker thread; the listener runs on the main thread unless the
     * helper was disposed meanwhile.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // Each query gets its own worker thread, keeping the blocking store calls off the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ProductRegistry inventory = new ProductRegistry();
                BillingResult result;
                try {
                    result = queryInventory(inventory, querySkuDetails, moreItemSkus, moreSubsSkus);
                } catch (RemoteException e) {
                    result = new BillingResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new BillingResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final BillingResult finalResult = result;
                // The listener gets the inventory only on success, otherwise null.
                final ProductRegistry finalInventory = result.isSuccess() ? inventory : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // flagEndAsync may run a deferred dispose first; disposed is then true and
                        // the listener is skipped.
                        flagEndAsync();
                        if (!disposed && listener != null) {
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                        }
                    }
                });
            }
        }).start();
    }

    private BillingResult queryInventory(ProductRegistry inventory, boolean querySkuDetails, List<String> moreItemSkus,
                                         List<String> moreSubsSkus) throws RemoteException, JSONException {
        // Order: in-app purchases, in-app details, then the same two for subscriptions when
        // supported; the first non-zero code skips the rest and becomes the result.
        int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
        if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
            response = querySkuDetails(ITEM_TYPE_INAPP, inventory, moreItemSkus);
        }
        if (response == BILLING_RESPONSE_RESULT_OK && subscriptionsSupported) {
            response = queryPurchases(inventory, ITEM_TYPE_SUBS);
            if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                response = querySkuDetails(ITEM_TYPE_SUBS, inventory, moreSubsSkus);
            }
        }
        return new BillingResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful."
                : "Error refreshing inventory (querying owned items or prices).");
    }

    private int queryPurchases(ProductRegistry inventory, String itemType) throws RemoteException, JSONException {
        String continueToken = null;
        // The store returns owned items in pages, each with a token for the next; an absent or
        // empty token ends the loop.
        do {
            // Read into a local once per page, since the main thread may clear the field.
            IInAppBillingService store = service;
            if (store == null) return IABHELPER_REMOTE_EXCEPTION;
            Bundle ownedItems = store.getPurchases(3, context.getPackageName(), itemType, continueToken);
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            // A page without the purchase list counts as a bad response, -1002.
            if (!ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")) return IABHELPER_BAD_RESPONSE;
            ArrayList<String> purchases = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < purchases.size(); i++) {
                // The signature list may be missing or shorter; such a purchase has no signature,
                // fails verification and is skipped, not reported as an error.
                String signature = signatures != null && i < signatures.size() ? signatures.get(i) : null;
                if (verifyPurchase(purchases.get(i), signature)) {
                    inventory.addPurchase(new Purchase(itemType, purchases.get(i)));
                } else {
                    logDebug("Purchase signature verification failed; not owned: " + purchases.get(i));
                }
            }
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && continueToken.length() > 0);
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(String itemType, ProductRegistry inventory, List<String> moreSkus)
            throws RemoteException, JSONException {
        // Owned skus of this type plus the extra ones, without duplicates. Example: owned 10001
        // and extras 10001, 10002 give the list 10001, 10002.
        ArrayList<String> skus = new ArrayList<>(inventory.getPurchaseNames(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) skus.add(sku);
            }
        }
        // Nothing to ask about counts as success.
        if (skus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        IInAppBillingService store = service;
        if (store == null) return IABHELPER_REMOTE_EXCEPTION;
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = store.getSkuDetails(3, context.getPackageName(), itemType, query);
        // Without a details list, the store's own error code is returned, or -1002 when it
        // reported 0.
        if (!details.containsKey("DETAILS_LIST")) {
            int response = getResponseCode(details);
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            // A malformed entry throws JSONException, which queryInventoryAsync reports as -1002.
            inventory.addProduct(new Product(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * True when signature is the store's Base64 SHA1withRSA signature of purchaseData under the
     * helper's Base64 X.509 RSA key; false when the key or the signature can't be read.
     */
    private boolean verifyPurchase(String purchaseData, String signature) {
        // A null key or signature fails without trying to verify.
        if (publicKey == null || signature == null) return false;
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            verifier.update(purchaseData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Purchase signature can't be verified: " + e);
            return false;
        }
    }

    private static int getResponseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        // A bundle without RESPONSE_CODE, or no bundle at all, counts as success.
        if (code == null) return BILLING_RESPONSE_RESULT_OK;
        if (code instanceof Integer) return (Integer) code;
        // A Long is narrowed to int; any other type gives -1002.
        if (code instanceof Long) return (int) (long) (Long) code;
        return IABHELPER_BAD_RESPONSE;
    }

    private void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // Synchronized with flagEndAsync, so the check and the set happen together and two
        // operations can't both start.
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private synchronized void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
        // Runs the dispose that disposeWhenFinished deferred; asyncInProgress is already false, so
        // dispose does not throw.
        if (disposeAfterAsync) {
            disposeAfterAsync = false;
            try {
                dispose();
            } catch (IabAsyncInProgressException e) {
                // not reached: no operation is running any more
            }
        }
    }

    private void logDebug(String msg) {
        if (debugLog) Log.d(TAG, msg);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, ProductRegistry inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }
}
