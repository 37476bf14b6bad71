/*
 * Stand-in for Google Play Billing (com.android.billingclient), not the real library: it has only
 * what this app calls and answers unpaid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers on the main thread, after the call returns, as the real client does: setup OK, no
 * purchases, details for every asked SKU, and a purchase flow that ends without a purchase
 * (USER_CANCELED).
 */
public class BillingClient {
    private static final String TAG = "BillingClient(stand-in)";

    public static class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /**
     * Only test code sets this. When not null, a purchase flow ends with a copy of these purchases
     * (answered OK) instead of none.
     */
    public static List<Purchase> testPurchases = null;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Answers still pending are dropped.
     */
    public void endConnection() {
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }

    public int isFeatureSupported(String feature) {
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<Purchase>());
    }

    public void querySkuDetailsAsync(String itemType, final List<String> skuList, final SkuDetailsResponseListener responseListener) {
        handler.post(new Runnable() {
            public void run() {
                List<SkuDetails> details = new ArrayList<>();
                for (String sku : skuList) {
                    details.add(new SkuDetails(sku, sku, "€0.99"));
                }
                responseListener.onSkuDetailsResponse(new SkuDetails.SkuDetailsResult(BillingResponse.OK, details));
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.d(TAG, "Purchase flow for " + params.getSku() + " (" + params.getSkuType() + ")");
        final List<Purchase> purchases = testPurchases;
        handler.post(new Runnable() {
            public void run() {
                if (purchases != null) {
                    listener.onPurchasesUpdated(BillingResponse.OK, new ArrayList<>(purchases));
                } else {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                }
            }
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        handler.post(new Runnable() {
            public void run() {
                consumeListener.onConsumeResponse(purchaseToken, BillingResponse.OK);
            }
        });
    }
}
