/*
 * Drives the premium screen through the running app. A user is registered with ServerStandIn and
 * signed in, the drawer's premium item opens AcquireFragment, and a purchase row is clicked. setUp
 * starts the server before the app through AppHost, and tearDown stops them and resets
 * DiamantePremiumHelper. The checks compare ServerStandIn's call log, the LicenseService starts
 * Robolectric records, and the fragment's message and premium instance with their state before the
 * click, so a cancelled purchase or one answered unpaid must leave all of them unchanged.
 */
package com.dalrevan.diamante.hmi.android.license.extras.purchase.skulist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dalrevan.diamante.AppHost;
import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.license.extras.DiamantePremium;
import com.dalrevan.diamante.hmi.android.license.extras.DiamantePremiumHelper;
import com.dalrevan.diamante.hmi.android.ui.activity.DiamanteActivity;
import com.dalrevan.diamante.hmi.android.ui.activity.LoginActivity;
import com.dalrevan.diamante.server.DiamanteServer;
import com.dalrevan.diamante.server.service.LicenseService;
import com.dalrevan.diamante.server.service.LoginService;
import com.dalrevan.diamante.server.service.listener.CreateUserSessionListener;
import com.dalrevan.diamante.server.uid.ApplicationId;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import diamante.stub.server.ServerStandIn;

import static com.dalrevan.diamante.AppHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The premium screen on the started app against the server stand-in on port 8443 (the port the app's server_url names). Billing is
 * the stand-in: it answers unpaid unless this test sets BillingClient.testPurchases; the server answers every
 * purchase verification unpaid and refuses every licence request.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumScreenTest {
    /**
     * The credentials signIn uses both to register and to sign in; the two steps must use the same
     * pair.
     */
    static final String EMAIL = "bea@example.com", PASSWORD = "secret123";
    /**
     * Entries of ServerStandIn's call log written as method, path and status: a verification that
     * got HTTP 200 and a licence request refused with 403.
     */
    static final String PREMIUM_OK = "POST /user/premium 200", LICENCE_REFUSED = "POST /user/license 403";
    final AppHost host = new AppHost();
    ServerStandIn server;
    DiamanteActivity a;

    @Before
    public void setUp() throws Exception {
        // Both singletons are initialised with null before the app starts, and testPurchases is
        // cleared so no purchases from a previous test remain.
        DiamanteServer.initInstance(null);
        ApplicationId.initInstance(null);
        BillingClient.testPurchases = null;
        server = new ServerStandIn(ServerStandIn.DEFAULT_PORT);
        server.start();
        // The server starts first, so any request the app makes while starting finds it listening.
        a = host.start();
    }

    @After
    public void tearDown() {
        // Cleared again so purchases set by one test cannot reach the next.
        BillingClient.testPurchases = null;
        host.stop();
        server.stop();
        DiamantePremiumHelper.initInstance(null);
    }

    @Test
    public void premiumAsksForLoginThenListsTheItemsAndACancelledPurchaseChangesNothing() throws Exception {
        // Before sign-in the premium item is refused with false, and LoginActivity is started
        // instead.
        assertFalse(a.onNavigationItemSelected(premiumItem()));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        signIn();

        AcquireFragment f = openPremium();
        List<String> items = new ArrayList<>(); // "title - price"; the billing stand-in titles an item by its SKU
        for (int i = 0; i < f.items_view.getChildCount(); i++) {
            // Only the part before the first " - " is kept, so prices do not enter the comparison.
            items.add(((TextView) row(f, i).getChildAt(0)).getText().toString().split(" - ")[0]);
        }
        // Eight items in this fixed order; row 4 is diamante_programs_play, the row both tests
        // click.
        assertEquals(Arrays.asList("diamante_programs_10", "diamante_programs_30", "diamante_programs_50",
                "diamante_programs_80", "diamante_programs_play", "diamante_drills_batch_edit",
                "diamante_programs_speed_spin_edit", "diamante_programs_details"), items);

        // The premium instance is captured so the end can check it was not replaced.
        DiamantePremium before = DiamantePremiumHelper.getInstance();
        int calls = server.getCalls().size();
        // Child 1 of row 4 is its buy control; with testPurchases null, billing returns no
        // purchase, so the server call count stays the same and no licence request starts.
        row(f, 4).getChildAt(1).performClick();
        idle();
        assertEquals(calls, server.getCalls().size());
        assertNull(started(LicenseService.class));
        // The message is back to the acquire_choose text.
        assertEquals(a.getString(R.string.acquire_choose), f.message_view.getText().toString());
        assertSame(before, DiamantePremiumHelper.getInstance());
        assertFalse(before.canPlayPrograms());
    }

    @Test
    public void aPaidAnswerIsVerifiedOnceForTheBatchAnsweredUnpaidNotConsumedAndTheLicenceIsRefused() throws Exception {
        signIn();
        AcquireFragment f = openPremium();
        DiamantePremium before = DiamantePremiumHelper.getInstance();
        // One billing answer carrying two paid purchases, play and the 10-programs item.
        BillingClient.testPurchases = Arrays.asList(
                new Purchase("diamante_programs_play", "token-1", "{\"productId\":\"diamante_programs_play\"}", "sig-1"),
                new Purchase("diamante_programs_10", "token-2", "{\"productId\":\"diamante_programs_10\"}", "sig-2"));
        int calls = server.getCalls().size();

        row(f, 4).getChildAt(1).performClick();
        AtomicReference<Intent> licence = new AtomicReference<>();
        // Each poll takes the next LicenseService start off the queue; the first non-null one is
        // stored, after which the first check ends every poll, so the intent is taken only once.
        waitFor("the batch is answered", () -> licence.get() != null || licence.compareAndSet(null, started(LicenseService.class)) && licence.get() != null);
        // Exactly two verification calls are made after the click, one per purchase.
        assertEquals(Arrays.asList(PREMIUM_OK, PREMIUM_OK), server.getCalls().subList(calls, server.getCalls().size()));
        assertNull("one licence request per batch", started(LicenseService.class));

        // Robolectric only records service starts, so the recorded intent is run through
        // LicenseService by hand; this sends the licence request the server refuses.
        Robolectric.buildIntentService(LicenseService.class, licence.get()).create().handleIntent().destroy();
        // Waits until the last logged call is the refused licence request.
        waitFor("licence answer", () -> server.getCalls().get(server.getCalls().size() - 1).equals(LICENCE_REFUSED));
        idle();
        // Nothing changed: the same message, the same premium instance still unable to play, and
        // AcquireFragment still in the container.
        assertEquals(a.getString(R.string.acquire_choose), f.message_view.getText().toString());
        assertSame(before, DiamantePremiumHelper.getInstance());
        assertFalse(before.canPlayPrograms());
        assertSame(f, a.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    // --- the user's steps

    android.view.MenuItem premiumItem() {
        // Finds the premium entry in the NavigationView's menu, which the tests pass to
        // onNavigationItemSelected as if it had been tapped.
        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        return menu.findItem(R.id.nav_premium);
    }

    AcquireFragment openPremium() throws Exception {
        // After sign-in the item is accepted; idle lets the fragment transaction commit before the
        // container is read.
        assertTrue(a.onNavigationItemSelected(premiumItem()));
        idle();
        AcquireFragment f = (AcquireFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The rows arrive from billing later, so the method waits on the row count rather than
        // returning at once.
        waitFor("the items", () -> f.items_view.getChildCount() > 0);
        return f;
    }

    static ViewGroup row(AcquireFragment f, int i) {
        return (ViewGroup) f.items_view.getChildAt(i);
    }

    /** Registers with the stand-in, signs in through LoginService and hands the result to the app as LoginActivity does. */
    void signIn() throws Exception {
        // registerUser answers through the listener, which stores either the uuid or a "failed"
        // marker with the code, so the wait ends on either outcome.
        AtomicReference<String> registered = new AtomicReference<>();
        // The serial has the 16 letters and digits the registration form also requires.
        DiamanteServer.getInstance().registerUser("Bea Buyer", EMAIL, PASSWORD, "ABCDEF0123456789", new CreateUserSessionListener() {
            @Override public void onSuccess(String user, String token, String uuid, String cert) { registered.set(uuid); }
            @Override public void onFailure(int code, String message, Bundle additional) { registered.set("failed " + code); }
        });
        waitFor("registered", () -> registered.get() != null);
        assertFalse(registered.get().startsWith("failed"));

        // LoginService runs directly with request 1, the credentials bundle, and a ResultReceiver
        // that captures its result bundle.
        AtomicReference<Bundle> result = new AtomicReference<>();
        Bundle data = new Bundle();
        data.putString("email", EMAIL);
        data.putString("password", PASSWORD);
        Intent login = new Intent(host.app, LoginService.class).putExtra("request", 1).putExtra("data", data)
                .putExtra("receiver", new ResultReceiver(null) {
                    @Override protected void onReceiveResult(int code, Bundle b) { result.set(b); }
                });
        Robolectric.buildIntentService(LoginService.class, login).create().handleIntent().destroy();
        waitFor("signed in", () -> result.get() != null);
        Bundle r = result.get();
        // The result is broadcast as BROADCAST_USER_LOGGED with the extras LoginActivity sends, so
        // DiamanteActivity treats the user as signed in.
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(new Intent(DiamanteActivity.BROADCAST_USER_LOGGED)
                .putExtra(LoginActivity.RESPONSE_DATA_USER_NAME, r.getString(LoginService.RESPONSE_DATA_USER))
                .putExtra(LoginActivity.RESPONSE_DATA_USER_EMAIL, EMAIL)
                .putExtra(LoginActivity.RESPONSE_DATA_TOKEN, r.getString(LoginService.RESPONSE_DATA_TOKEN))
                .putExtra(LoginActivity.RESPONSE_DATA_UUID, r.getString(LoginService.RESPONSE_DATA_UUID))
                .putExtra(LoginActivity.RESPONSE_DATA_APPLICATION_CERTIFICATE, r.getString(LoginService.RESPONSE_DATA_APPLICATION_CERTIFICATE)));
        idle();
        // Sign-in starts one licence request; taking it off the queue here leaves later started()
        // calls to see only new starts.
        assertNotNull("the licence request after sign-in", started(LicenseService.class));
    }

    // --- host helpers

    /** The next started intent for cls, or null; other services' intents are passed over. */
    Intent started(Class<?> cls) {
        // Takes service starts off the queue until one matches cls; intents for other classes are
        // dropped and not put back.
        for (Intent i; (i = shadowOf(host.app).getNextStartedService()) != null; ) {
            if (cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    static void idle() {
        // Runs the queued main-looper tasks, such as fragment transactions and posted callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
