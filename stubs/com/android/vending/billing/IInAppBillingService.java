// Stand-in for Google Play's in-app billing service interface (com.android.vending.billing.IInAppBillingService,
// AIDL v3), which is not served here: the calls BillingHelper makes, answered by the local store InAppBillingService.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * No Play Store process answers the bind here, so whatever binder the bind hands back,
         * the local store of this device answers.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            // The binder, even null, is ignored for the local store; generated AIDL code returns
            // null for null and otherwise wraps the binder.
            return InAppBillingService.get();
        }
    }
}
