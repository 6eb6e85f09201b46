// Stand-in for the store's billing service (not rebuilt here): every purchase answers unpaid
// (USER_CANCELED). Only a test's own call to setPaidForTest makes it answer OK.
package com.android.billingclient.api;

import android.app.Activity;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, String sku);
    }

    private static boolean paid = false;

    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    private final PurchasesUpdatedListener listener;

    public BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void launchBillingFlow(Activity activity, String sku) {
        listener.onPurchasesUpdated(paid ? OK : USER_CANCELED, sku);
    }
}
