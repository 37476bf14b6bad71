/*
 * Checks the billing rules that run without a server. BillingManager must drop cancelled and empty
 * purchase answers and consume a repeated token once. DiamanteBillingProvider must consume only
 * known SKUs and start LicenseService once per batch. Its speed-and-spin rule is checked
 * separately. Each test builds a bare Activity, feeds events in directly, and calls idle to run
 * posted work before comparing the events list.
 */
package com.dalrevan.diamante.hmi.android.license.extras.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dalrevan.diamante.hmi.android.license.extras.DiamanteExtras;
import com.dalrevan.diamante.server.DiamanteServer;
import com.dalrevan.diamante.server.service.LicenseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules under the premium screen that need no server: what BillingManager sends on and consumes, which
 * SKUs DiamanteBillingProvider consumes, and its speed-and-spin rule. The batch answered by the server is in
 * PremiumScreenTest.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
    Activity activity;
    /**
     * Records every listener callback in arrival order; each test compares the whole list, so any
     * unexpected callback fails the check.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // No server: anything BillingManager sent for verification would fail here.
        DiamanteServer.initInstance(null);
        // A started Activity gives the billing classes a context whose service starts
        // Robolectric's shadow records.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void billingManagerSendsNoEmptyOrCancelledAnswerOnAndConsumesEachTokenOnce() {
        BillingManager m = new BillingManager(activity, new BillingManager.BillingUpdatesListener() {
            @Override public void onBillingClientSetupFinished() { events.add("setup"); }
            @Override public void onConsumeFinished(String token, int result) { events.add("consumed " + token + " " + result); }
            @Override public void onPurchasesUpdated(List<Purchase> purchases) { events.add("purchases " + purchases.size()); }
        });
        idle(); // setup, then the query of owned purchases, which finds none
        assertEquals(BillingClient.BillingResponse.OK, m.getBillingClientResponseCode());
        // A cancel with null purchases and an OK with an empty list must both be dropped, which
        // the final list shows by holding no "purchases" entry.
        m.onPurchasesUpdated(BillingClient.BillingResponse.USER_CANCELED, null);
        m.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.<Purchase>emptyList());
        // t1 is requested twice but consumed once; each consumption reports 0, the value of
        // BillingResponse.OK.
        m.consumeAsync("t1");
        m.consumeAsync("t1");
        m.consumeAsync("t2");
        idle();
        assertEquals(Arrays.asList("setup", "consumed t1 0", "consumed t2 0"), events);
    }

    @Test
    public void providerConsumesKnownSkusOnlyAsksForTheLicenceOncePerBatchAndReportsOkConsumptions() throws Exception {
        DiamanteBillingProvider p = new DiamanteBillingProvider(activity, new DiamanteBillingProvider.DiamanteBillingProviderListener() {
            @Override public void onBillingManagerSetupFinished() { events.add("setup"); }
            @Override public void onBillingManagerNotify(String message) { events.add(message); }
            @Override public void onBillingManagerConsumed(String token) { events.add("consumed " + token); }
        }, new DiamanteExtras());
        idle();
        // What BillingManager hands on once the server has accepted a batch (the server stand-in never does).
        Field f = DiamanteBillingProvider.class.getDeclaredField("updateListener");
        f.setAccessible(true);
        BillingManager.BillingUpdatesListener accepted = (BillingManager.BillingUpdatesListener) f.get(p);

        // Three purchases, one with an unknown SKU: only the two known SKUs are consumed, and t2
        // is left alone.
        accepted.onPurchasesUpdated(Arrays.asList(purchase("diamante_programs_details", "t1"), purchase("other_item", "t2"),
                purchase("diamante_programs_80", "t3")));
        idle();
        assertEquals(Arrays.asList("setup", "consumed t1", "consumed t3"), events);
        // One LicenseService start per batch: the first read finds it and the second finds no
        // more.
        assertEquals(LicenseService.class.getName(), startedService().getComponent().getClassName());
        assertNull(startedService());

        // A batch holding only an unknown SKU still starts LicenseService but consumes nothing.
        accepted.onPurchasesUpdated(Collections.singletonList(purchase("other_item", "t4")));
        assertEquals(LicenseService.class.getName(), startedService().getComponent().getClassName());
        // A consumption that did not end OK is not reported, so events keeps its three entries.
        accepted.onConsumeFinished("t5", BillingClient.BillingResponse.USER_CANCELED);
        idle();
        assertEquals(3, events.size());
    }

    @Test
    public void speedAndSpinEditNeedsBothOptions() {
        // Three option sets: speed only, spin only, and both.
        DiamanteExtras speed = new DiamanteExtras(), spin = new DiamanteExtras(), both = new DiamanteExtras();
        speed.setCanEditDrillSpeed(true);
        spin.setCanEditDrillSpin(true);
        both.setCanEditDrillSpeed(true);
        both.setCanEditDrillSpin(true);
        // canEditSpeedSpin reads whichever DiamanteExtras was last given, by the constructor or by
        // setPremium; only the set with both flags passes.
        DiamanteBillingProvider p = new DiamanteBillingProvider(activity, null, speed);
        assertFalse(p.canEditSpeedSpin());
        p.setPremium(spin);
        assertFalse(p.canEditSpeedSpin());
        p.setPremium(both);
        assertTrue(p.canEditSpeedSpin());
    }

    static Purchase purchase(String sku, String token) {
        // The JSON body names the same productId as the sku argument, so the SKU the provider
        // reads agrees with the one passed in.
        return new Purchase(sku, token, "{\"productId\":\"" + sku + "\"}", "sig");
    }

    Intent startedService() {
        // Each call takes the next recorded service start off the queue, so a second call after a
        // single start returns null.
        return shadowOf(activity).getNextStartedService();
    }

    static void idle() {
        // Runs the tasks queued on the main looper so that posted callbacks finish before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
