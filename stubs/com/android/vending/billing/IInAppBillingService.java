// Stand-in for Play Store's retired in-app billing v3 AIDL service: whatever binder it is handed, the interface
// reports billing unavailable (response code 3, BILLING_UNAVAILABLE) to every call.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final int BILLING_UNAVAILABLE = 3;

        /**
         * Unlike AIDL-generated asInterface, no queryLocalInterface lookup is made, so even an
         * in-process Stub is wrapped and its own methods never run; a null binder still gives
         * null.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            return new IInAppBillingService() {
                public int isBillingSupported(int apiVersion, String packageName, String type) {
                    return BILLING_UNAVAILABLE;
                }

                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) {
                    return unavailable();
                }

                public Bundle getPurchases(int apiVersion, String packageName, String type,
                        String continuationToken) {
                    return unavailable();
                }

                public IBinder asBinder() {
                    return obj;
                }
            };
        }

        private static Bundle unavailable() {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return bundle;
        }
    }
}
