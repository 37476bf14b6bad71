/*
 * Ties BillingManager to the app's licence object. It creates the manager with an inner listener
 * and answers licence queries from the current DiamantePremium, which setPremium can replace. When
 * verified purchases arrive, each one whose SKU is in the known list is consumed, and
 * LicenseService is then started from the activity whether or not any SKU matched. A consumption
 * result reaches the outer listener only on OK, while setup completion is passed on directly.
 */
package com.dalrevan.diamante.hmi.android.license.extras.purchase;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dalrevan.diamante.hmi.android.license.extras.DiamantePremium;
import com.dalrevan.diamante.server.service.LicenseService;

import java.util.List;

public class DiamanteBillingProvider implements BillingProvider {
    private final static String TAG = "DiamanteBillingProvider";
    BillingManager billingManager;
    DiamantePremium premium;
    Activity activity;
    DiamanteBillingProviderListener listener;
    private final UpdateListener updateListener;

    /**
     * Inner class so it can reach the enclosing provider's billingManager, activity and listener.
     */
    private class UpdateListener implements BillingManager.BillingUpdatesListener {


        @Override
        public void onPurchasesUpdated(List<Purchase> purchaseList) {
            Log.d(TAG, "Processing purchases...");

            for (Purchase purchase : purchaseList) {
                // Every listed case makes the same consumeAsync call and differs only in its log
                // text; any other SKU is skipped.
                switch (purchase.getSku()) {
                    case "diamante_programs_10":
                        Log.d(TAG, "You bought 10 programs! Consuming...");
                        billingManager.consumeAsync(purchase.getPurchaseToken());
                        break;
                    case "diamante_programs_30":
                        Log.d(TAG, "You bought 30 programs! Consuming...");
                        billingManager.consumeAsync(purchase.getPurchaseToken());
                        break;
                    case "diamante_programs_50":
                        Log.d(TAG, "You bought 50 programs! Consuming...");
                        billingManager.consumeAsync(purchase.getPurchaseToken());
                        break;
                    case "diamante_programs_80":
                        Log.d(TAG, "You bought 80 programs! Consuming...");
                        billingManager.consumeAsync(purchase.getPurchaseToken());
                        break;
                    case "diamante_programs_play":
                        Log.d(TAG, "You can play multiple programs now!");
                        billingManager.consumeAsync(purchase.getPurchaseToken());
                        break;
                    case "diamante_drills_batch_edit":
                        Log.d(TAG, "You can batch edit now!");
                        billingManager.consumeAsync(purchase.getPurchaseToken());
                        break;
                    case "diamante_programs_speed_spin_edit":
                        Log.d(TAG, "You can edit speed and spin now!");
                        billingManager.consumeAsync(purchase.getPurchaseToken());
                        break;
                    case "diamante_programs_details":
                        Log.d(TAG, "You can edit programs details now!");
                        billingManager.consumeAsync(purchase.getPurchaseToken());
                        break;
                }

            }

            // Started after every report, including an empty list or one where no SKU matched.
            Intent service = new Intent(activity, LicenseService.class);
            activity.startService(service);
        }

        @Override
        public void onBillingClientSetupFinished() {
            listener.onBillingManagerSetupFinished();
        }

        @Override
        public void onConsumeFinished(String token, int result) {
            Log.d(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);

            // Only OK reaches the outer listener. A failure is just logged, and because
            // BillingManager keeps the token in its set, a later consumeAsync for that token is
            // skipped.
            if (result == BillingClient.BillingResponse.OK) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                listener.onBillingManagerConsumed(token);
            } else {
                Log.d(TAG, "Consumption error!");
            }

            Log.d(TAG, "End consumption flow.");

        }

    }

    /**
     * Building the manager starts the billing connection at once, so listener and activity must be
     * set first, as they are above. premium is read by the can methods and must be non-null when
     * they are called.
     */
    public DiamanteBillingProvider(Activity activity, DiamanteBillingProviderListener listener, final DiamantePremium premium) {
        this.listener = listener;
        this.premium = premium;
        this.activity = activity;

        updateListener = new UpdateListener();
        billingManager = new BillingManager(activity, updateListener);
    }

    public void setPremium(DiamantePremium premium) {
        this.premium = premium;
    }

    @Override
    public BillingManager getBillingManager() {
        return billingManager;
    }

    @Override
    public boolean canPlayMultiplePrograms() {
        return premium.canPlayPrograms();
    }

    @Override
    public boolean canBatchEdit() {
        return premium.canBatchEdit();
    }

    /**
     * True only when both speed and spin editing are allowed.
     */
    @Override
    public boolean canEditSpeedSpin() {
        return premium.canEditDrillSpeed() && premium.canEditDrillSpin();
    }

    @Override
    public boolean canEditProgramsDetails() {
        return premium.canEditProgramsDetails();
    }

    /**
     * Delegates to BillingManager.destroy, which ends the connection only if the client is ready.
     */
    public void destroy() {
        Log.d(TAG, "Destroying helper.");
        if (billingManager != null) {
            billingManager.destroy();
        }
    }

    /**
     * Host callbacks for setup completion and for a token that was consumed successfully.
     */
    public interface DiamanteBillingProviderListener {
        void onBillingManagerSetupFinished();

        void onBillingManagerNotify(String message);

        void onBillingManagerConsumed(String token);
    }
}
