/*
 * Builds the premium screen in code and drives it from billing callbacks. onCreateView makes the
 * views and the provider, and the provider reports when setup is done. The fragment then asks for
 * the details of SKUS, fills one row per item, and each buy button starts the purchase of its SKU.
 * The provider field is the shared state: onDestroyView nulls it, and each callback that touches
 * the views checks it first, because billing answers can come after the view is gone.
 */
package com.dalrevan.diamante.hmi.android.license.extras.purchase.skulist;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.license.extras.DiamantePremiumHelper;
import com.dalrevan.diamante.hmi.android.license.extras.purchase.DiamanteBillingProvider;

import java.util.Arrays;
import java.util.List;

/**
 * The premium screen: once billing is set up it lists the items DiamanteBillingProvider handles,
 * each with a buy button that starts the purchase flow. The provider lives as long as the view.
 */
public class AcquireFragment extends Fragment implements DiamanteBillingProvider.DiamanteBillingProviderListener {

    private static final String TAG = AcquireFragment.class.getSimpleName();

    /**
     * The SKUs DiamanteBillingProvider consumes when bought.
     */
    static final List<String> SKUS = Arrays.asList(
            "diamante_programs_10",
            "diamante_programs_30",
            "diamante_programs_50",
            "diamante_programs_80",
            "diamante_programs_play",
            "diamante_drills_batch_edit",
            "diamante_programs_speed_spin_edit",
            "diamante_programs_details");

    /**
     * Non-null only between onCreateView and onDestroyView, so callbacks use it as the sign that
     * the views still exist.
     */
    DiamanteBillingProvider provider;
    TextView message_view;
    LinearLayout items_view;

    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public AcquireFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // 16 dp converted to pixels and truncated: density 2.0 gives 32 and density 1.5 gives 24.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        message_view = new TextView(context);
        message_view.setText(R.string.acquire_loading);
        layout.addView(message_view);

        items_view = new LinearLayout(context);
        items_view.setOrientation(LinearLayout.VERTICAL);
        layout.addView(items_view);

        // A ScrollView holds a single child, so the message and the item rows share one vertical
        // layout inside it, and a long list can scroll.
        ScrollView view = new ScrollView(context);
        view.addView(layout);

        provider = new DiamanteBillingProvider(getActivity(), this, DiamantePremiumHelper.getInstance());

        return view;
    }

    @Override
    public void onDestroyView() {
        // Destroyed before the field is cleared, so any billing callback that comes later finds
        // null and returns without touching the views.
        provider.destroy();
        provider = null;
        super.onDestroyView();
    }

    @Override
    public void onBillingManagerSetupFinished() {
        // Billing answers may arrive after the view is gone.
        if (provider == null)
            return;
        // The answer comes later through the listener, so the view may be gone by then, and the
        // listener repeats the null check.
        provider.getBillingManager().querySkuDetailsAsync(BillingClient.SkuType.INAPP, SKUS, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(SkuDetails.SkuDetailsResult result) {
                if (provider == null)
                    return;
                if (result.getResponseCode() != BillingClient.BillingResponse.OK) {
                    Log.w(TAG, "SKU details error: " + result.getResponseCode());
                    // On an error the loading text is replaced by a message with the response
                    // code, and no rows are added.
                    message_view.setText(getString(R.string.acquire_error, result.getResponseCode()));
                    return;
                }
                showItems(result.getSkuDetailsList());
            }
        });
    }

    private void showItems(List<SkuDetails> details) {
        Context context = items_view.getContext();
        // Cleared first, so a second answer replaces the rows instead of adding more.
        items_view.removeAllViews();
        message_view.setText(R.string.acquire_choose);
        for (final SkuDetails d : details) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);

            TextView title = new TextView(context);
            title.setText(getString(R.string.acquire_item, d.getTitle(), d.getPrice()));
            // Width 0 with weight 1 gives the title all the width the button leaves, so the button
            // keeps its natural size at the end of the row.
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            Button buy = new Button(context);
            buy.setText(R.string.acquire_buy);
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The provider is read when the button is pressed, not when the row is built.
                    provider.getBillingManager().initiatePurchaseFlow(d.getSku(), BillingClient.SkuType.INAPP);
                }
            });
            row.addView(buy);

            items_view.addView(row);
        }
    }

    @Override
    public void onBillingManagerNotify(String message) {
        if (provider == null)
            return;
        message_view.setText(message);
    }

    @Override
    public void onBillingManagerConsumed(String token) {
        // Logged before the check, so the token is recorded even when the view is gone.
        Log.d(TAG, "Purchase consumed: " + token);
        if (provider == null)
            return;
        message_view.setText(R.string.acquire_consumed);
    }
}
