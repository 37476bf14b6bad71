/*
 * Stand-in for Google Play Billing (com.android.billingclient), not the real library: it has only
 * what this app calls and answers unpaid.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;
    private final String purchaseToken;
    private final String originalJson;
    private final String signature;

    /**
     * Unlike the library, which parses the SKU and token from the purchase JSON, this stub stores
     * all four values as given, unrelated to one another.
     */
    public Purchase(String sku, String purchaseToken, String originalJson, String signature) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        public PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
