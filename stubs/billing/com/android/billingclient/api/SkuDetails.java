/*
 * Stand-in for Google Play Billing (com.android.billingclient), not the real library: it has only
 * what this app calls and answers unpaid.
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetails {
    private final String sku;
    private final String title;
    private final String price;

    /**
     * Takes the three values directly; the library's SkuDetails is instead built from a JSON
     * string it parses.
     */
    public SkuDetails(String sku, String title, String price) {
        this.sku = sku;
        this.title = title;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public static class SkuDetailsResult {
        private final int responseCode;
        private final List<SkuDetails> skuDetailsList;

        public SkuDetailsResult(int responseCode, List<SkuDetails> skuDetailsList) {
            this.responseCode = responseCode;
            this.skuDetailsList = skuDetailsList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<SkuDetails> getSkuDetailsList() {
            return skuDetailsList;
        }
    }
}
