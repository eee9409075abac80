/*
 * Forwards every broadcast it gets to one listener and ignores the intent's contents, so the
 * listener alone decides what to query again. With a null listener each broadcast is dropped. It
 * registers nothing itself.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's com.android.vending.billing.PURCHASES_UPDATED broadcast and tells its
 * listener to query the purchases again.
 */
public class PurchaseReceiver extends BroadcastReceiver {
    private final PurchaseUpdateListener listener;

    public PurchaseReceiver(PurchaseUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onPurchaseBroadcast();
        }
    }

    public interface PurchaseUpdateListener {
        void onPurchaseBroadcast();
    }
}
