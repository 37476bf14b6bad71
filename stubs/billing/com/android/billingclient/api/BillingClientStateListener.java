/*
 * Stand-in for Google Play Billing (com.android.billingclient), not the real library: it has only
 * what this app calls and answers unpaid.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int billingResponseCode);

    void onBillingServiceDisconnected();
}
