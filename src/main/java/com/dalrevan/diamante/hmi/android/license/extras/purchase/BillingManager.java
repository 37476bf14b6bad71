/*
 * Wraps the Play billing client. It connects on construction, and on a successful setup tells the
 * listener and loads existing in-app and subscription purchases. The public request methods run
 * their work through executeServiceRequest, which runs it at once when connected or reconnects
 * first and runs it from the setup callback. Each purchase from the store or from the query is
 * sent to DiamanteServer.processOrder; confirmed ones collect in mPurchases, and only when
 * mPendingPurchases empties is that whole list passed to the listener. Consumption results are
 * forwarded per token to onConsumeFinished.
 */
package com.dalrevan.diamante.hmi.android.license.extras.purchase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dalrevan.diamante.server.DiamanteServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    public interface ServiceConnectedListener {
        void onServiceConnected(int responseCode);
    }

    /**
     * Same value that mBillingClientResponseCode holds before onBillingSetupFinished first reports
     * a code.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;
    private BillingClient mBillingClient;
    /**
     * Set true only by a setup callback with OK and cleared on disconnect; executeServiceRequest
     * reads it to choose between running a request directly and reconnecting first.
     */
    private boolean mIsServiceConnected;
    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Created by the first consumeAsync call; tokens are never removed, so each token is handed to
     * the client at most once per manager.
     */
    private Set<String> mTokensToBeConsumed;
    private static final String TAG = "BillingManager";
    private int mBillingClientResponseCode = -1;
    private DiamanteServer server;
    /**
     * Purchases the server confirmed. It is cleared only at the start of a query refresh, so store
     * updates in between append to it.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    /**
     * Purchases still waiting for a server answer; the listener is called when this reaches zero.
     */
    private final List<Purchase> mPendingPurchases = new ArrayList<>();

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        Log.d(TAG, "Creating Billing client.");
        this.mActivity = activity;
        this.mBillingUpdatesListener = updatesListener;
        this.mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        server = DiamanteServer.getInstance();

        Log.d(TAG, "Starting setup.");

        // The setup callback and the inventory query run only if this first connection returns OK;
        // on any other code neither runs. The query then runs directly because the service is
        // already marked connected.
        this.startServiceConnection(new Runnable() {
            public void run() {
                BillingManager.this.mBillingUpdatesListener.onBillingClientSetupFinished();
                Log.d(TAG, "Setup successful. Querying inventory.");
                BillingManager.this.queryPurchases();
            }
        });
    }

    /**
     * Code 0 is BillingResponse OK and 1 is user cancelled; other codes are only logged. An empty
     * OK list starts no server call, so the listener is not called for it.
     */
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        Log.d(TAG, "Updating purchases...");
        if (responseCode == 0) {
            Log.d(TAG, "Purchases: " + purchases.size());
            // The whole batch is marked pending before any server call starts, so the listener
            // fires once, after the last answer, rather than after each one.
            mPendingPurchases.clear();
            mPendingPurchases.addAll(purchases);
            for (Purchase purchase : purchases) {
                Log.d(TAG, "Handling purchases: " + purchase.getSku());
                handlePurchase(purchase);
            }
        } else if (responseCode == 1) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }

    }

    /**
     * When oldSkus is non-null it goes to setOldSkus to replace earlier SKUs; the flow is launched
     * on mActivity once the service is connected.
     */
    public void initiatePurchaseFlow(final String skuId, final ArrayList<String> oldSkus, final String billingType) {
        Runnable purchaseFlowRequest = new Runnable() {
            public void run() {
                Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).setOldSkus(oldSkus).build();
                BillingManager.this.mBillingClient.launchBillingFlow(BillingManager.this.mActivity, purchaseParams);
            }
        };
        this.executeServiceRequest(purchaseFlowRequest);
    }

    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        initiatePurchaseFlow(skuId, null, billingType);
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * The client is ended and cleared only when it reports ready. After that, request methods must
     * not be called, since they dereference mBillingClient.
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }

    }

    /**
     * The caller's listener receives the raw result, whatever its response code.
     */
    public void querySkuDetailsAsync(final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        Runnable queryRequest = new Runnable() {
            public void run() {
                BillingManager.this.mBillingClient.querySkuDetailsAsync(itemType, skuList, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(SkuDetails.SkuDetailsResult result) {
                        listener.onSkuDetailsResponse(result);
                    }
                });
            }
        };
        this.executeServiceRequest(queryRequest);
    }

    /**
     * A token already in the set is skipped. On the first call the set is created empty, so no
     * duplicate check is needed then.
     */
    public void consumeAsync(final String purchaseToken) {
        if (this.mTokensToBeConsumed == null) {
            this.mTokensToBeConsumed = new HashSet<>();
        } else if (this.mTokensToBeConsumed.contains(purchaseToken)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }

        this.mTokensToBeConsumed.add(purchaseToken);
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(String outToken, int billingResult) {
                // The result code passes through unchanged; DiamanteBillingProvider treats only OK
                // as success.
                BillingManager.this.mBillingUpdatesListener.onConsumeFinished(outToken, billingResult);
            }
        };

        Runnable consumeRequest = new Runnable() {
            public void run() {
                BillingManager.this.mBillingClient.consumeAsync(purchaseToken, onConsumeListener);
            }
        };
        this.executeServiceRequest(consumeRequest);
    }

    public int getBillingClientResponseCode() {
        return this.mBillingClientResponseCode;
    }

    /**
     * Sends the purchase's original JSON and signature to the server; the boolean result field in
     * the reply decides acceptance. An error status or a failed request drops the purchase without
     * adding it, but in every outcome it leaves the pending list.
     */
    private void handlePurchase(final Purchase purchase) {
        Log.d(TAG, "Verifying signature...");
        server.processOrder(purchase.getOriginalJson(), purchase.getSignature(), new Callback<Map>() {
            @Override
            public void onResponse(Call<Map> call, Response<Map> response) {
                mPendingPurchases.remove(purchase);
                if (response.isSuccessful()) {
                    Log.d(TAG, "Server response OK");
                    boolean result = (boolean) response.body().get("result");
                    if (result) {
                        Log.d(TAG, "Signature OK");
                        mPurchases.add(purchase);
                    }
                } else {
                    Log.d(TAG, "Server response ERROR");
                }
                // With three purchases pending, the listener fires only on the third answer,
                // whatever order they arrive in, and receives every purchase confirmed so far.
                if (mPendingPurchases.size() == 0)
                    mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
            }

            @Override
            public void onFailure(Call<Map> call, Throwable t) {
                Log.d(TAG, "Server request ERROR");
                mPendingPurchases.remove(purchase);
                if (mPendingPurchases.size() == 0)
                    mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
            }
        });

    }

    /**
     * A null client (after destroy) or a non-OK code ends the refresh, leaving mPurchases as it
     * was.
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        if (this.mBillingClient == null || result.getResponseCode() != 0) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode() + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "Query inventory was successful.");

        // Refresh the purchases inventory with the new list of purchases
        mPurchases.clear();
        // Reuses the store-update path with OK, so the refreshed list is verified and reported the
        // same way.
        onPurchasesUpdated(BillingClient.BillingResponse.OK, result.getPurchasesList());
    }

    /**
     * Called on the client directly, not through executeServiceRequest, so the client must exist;
     * 0 means supported.
     */
    public boolean areSubscriptionsSupported() {
        int responseCode = this.mBillingClient.isFeatureSupported("subscriptions");
        if (responseCode != 0) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }

        return responseCode == 0;
    }

    /**
     * Both queries run synchronously inside the request: in-app purchases first, then
     * subscriptions if supported.
     */
    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            public void run() {
                long time = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesResult = BillingManager.this.mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                if (BillingManager.this.areSubscriptionsSupported()) {
                    Purchase.PurchasesResult subscriptionResult = BillingManager.this.mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    Log.i(TAG, "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                    Log.i(TAG, "Querying subscriptions result code: " + subscriptionResult.getResponseCode() + " res: " + subscriptionResult.getPurchasesList().size());
                    if (subscriptionResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                        // Adds subscriptions to the in-app result's own list, so the merged list
                        // reaches onQueryPurchasesFinished, which checks only the in-app response
                        // code.
                        purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                    } else {
                        Log.e(TAG, "Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                    Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w(TAG, "queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
                }

                BillingManager.this.onQueryPurchasesFinished(purchasesResult);
            }
        };

        this.executeServiceRequest(queryToExecute);
    }

    /**
     * The setup code is stored for getBillingClientResponseCode whatever its value.
     * executeOnSuccess runs only on OK, so a request passed in by executeServiceRequest does not
     * run after a failed setup.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {

        mBillingClient.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(int billingResponseCode) {
                Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);
                BillingManager.this.mBillingClientResponseCode = billingResponseCode;
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    BillingManager.this.mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            public void onBillingServiceDisconnected() {
                BillingManager.this.mIsServiceConnected = false;
            }
        });
    }

    /**
     * Each call while disconnected starts its own connection attempt carrying only this runnable.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (this.mIsServiceConnected) {
            runnable.run();
        } else {
            this.startServiceConnection(runnable);
        }

    }
}
