package com.dalrevan.diamante.server;

import android.app.IntentService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevan.diamante.AppHost;
import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.license.extras.DiamantePremiumHelper;
import com.dalrevan.diamante.hmi.android.license.v4.LicenseBundle;
import com.dalrevan.diamante.hmi.android.license.v4.LicenseBundleTest;
import com.dalrevan.diamante.hmi.android.ui.activity.DiamanteActivity;
import com.dalrevan.diamante.hmi.android.ui.activity.LoginActivity;
import com.dalrevan.diamante.hmi.android.ui.activity.RegistrationActivity;
import com.dalrevan.diamante.hmi.android.ui.dialog.ServerCheckDialog;
import com.dalrevan.diamante.hmi.android.ui.view.connection.MachineLicensedImageView;
import com.dalrevan.diamante.server.service.LicenseService;
import com.dalrevan.diamante.server.service.LoginService;
import com.dalrevan.diamante.server.service.UserRegistrationService;
import com.dalrevan.diamante.server.service.listener.CreateUserSessionListener;
import com.dalrevan.diamante.server.uid.ApplicationId;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.io.ByteArrayInputStream;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import diamante.stub.server.ServerStandIn;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in and licences on the started app against the server stand-in (on port 8443, the port
 * the app's server_url names). Services are built and handed their started intent, as Android does.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInAndLicenceTest {
    private static final String SERIAL = "ABCDEF0123456789";
    private static final String NAME = "Ada Tester";
    private static final String PASSWORD = "secret123";
    private final AppHost host = new AppHost();
    private ServerStandIn server;
    private DiamanteActivity a;

    @Before
    public void setUp() throws Exception {
        DiamanteServer.initInstance(null);
        ApplicationId.initInstance(null);
        RegistrationActivity.presetSerial = null;
        server = new ServerStandIn(ServerStandIn.DEFAULT_PORT);
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(200)) {
            try {
                server.start();
                break;
            } catch (BindException e) {
                assertTrue("port 8443 is taken by another program", System.currentTimeMillis() < end);
            }
        }
        WifiManager wm = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("DIAMANTE-" + SERIAL, "02:00:00:00:00:01", "[WPA2-PSK-CCMP]", -50, 2412)));
        a = host.start(); // its first scan lists the machine
    }

    @After
    public void tearDown() {
        host.stop();
        server.stop();
        RegistrationActivity.presetSerial = null;
    }

    @Test
    public void registrationValidatesLocallyThenRegistersAndRefusesTheSameEmail() throws Exception {
        RegistrationActivity r = openRegistration();
        fill(r, "", "ada@", "abcdefgh", "abcdefgh", "abcdef0123456789");
        r.findViewById(R.id.register_button).performClick();
        assertEquals("You must enter your full name", error(r, R.id.fullName_input));
        assertEquals("You must provide a valid e-mail address", error(r, R.id.email_input));
        assertEquals("Password must contain at least a number", error(r, R.id.password_input));
        assertEquals("You must provide a valid machine serial", error(r, R.id.serial_input));
        fill(r, NAME, "ada@example.com", PASSWORD, "secret124", SERIAL);
        r.findViewById(R.id.register_button).performClick();
        assertEquals("Password does not match", error(r, R.id.password_verify_input));
        assertNull("nothing is sent", started(UserRegistrationService.class));

        register("ada@example.com");

        r = openRegistration();
        fill(r, "Ada Again", "ada@example.com", PASSWORD, PASSWORD, SERIAL);
        r.findViewById(R.id.register_button).performClick();
        handle(UserRegistrationService.class);
        RegistrationActivity f = r;
        waitFor("the server's message", () -> error(f, R.id.email_input) != null);
        assertEquals("This e-mail address is already registered\n", error(r, R.id.email_input));
        assertEquals("Error: Bad Request: Failed Validation", overlay(r));
        assertFalse(r.isFinishing());
    }

    @Test
    public void loginRefusesShortPasswordAndWrongPasswordThenSignsInAndKeepsTheSession() throws Exception {
        register("bob@example.com");
        LoginActivity l = openLogin();
        type(l, R.id.email_input, "bob@example.com");
        type(l, R.id.password_input, "short1");
        l.findViewById(R.id.login_button).performClick();
        assertEquals("Password must be at least 8 characters length", error(l, R.id.password_input));
        assertNull("nothing is sent", started(LoginService.class));

        type(l, R.id.password_input, "wrongpass1");
        l.findViewById(R.id.login_button).performClick();
        handle(LoginService.class);
        waitFor("the error overlay", () -> String.valueOf(overlay(l)).startsWith("Error"));
        assertEquals("Error: Unable to sign in. Check the data and retry.", overlay(l));

        login("bob@example.com");
        assertHeader(a, NAME, "bob@example.com");
        assertTrue("the licence request is refused", server.getCalls().contains("POST /user/license 403"));
        assertFreeLicence();

        host.stop();
        a = host.start();
        assertHeader(a, NAME, "bob@example.com");
        assertEquals("the session still holds on the server", 403, licenceRequest());
    }

    @Test
    public void unlicensedMachineNeedsLoginThenIsRegisteredAndRefusedALicence() throws Exception {
        register("cy@example.com");
        View item = machine();
        assertEquals(SERIAL, ((TextView) item.findViewById(R.id.item_ssid)).getText().toString());

        item.performClick();
        waitFor("login is asked", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        l.findViewById(R.id.register_link_button).performClick();
        RegistrationActivity r = Robolectric.buildActivity(RegistrationActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
        assertEquals("the serial is kept for registration", SERIAL, ((EditText) r.findViewById(R.id.serial_input)).getText().toString());

        login("cy@example.com");
        int calls = server.getCalls().size();
        machine().performClick();
        waitFor("the stand-in records the machine", () -> server.getMachines("cy@example.com").get(SERIAL) != null);
        handle(LicenseService.class);
        waitFor("licence asked", () -> server.getCalls().size() == calls + 3);
        assertEquals(Arrays.asList("GET /status 200", "POST /user/machine 200", "POST /user/license 403"),
                server.getCalls().subList(calls, calls + 3));
        assertFreeLicence();
        assertFalse(((MachineLicensedImageView) machine().findViewById(R.id.item_licensed)).isLicensed());

        server.stop();
        machine().performClick();
        waitFor("the dialog says so", () -> {
            ServerCheckDialog d = (ServerCheckDialog) a.getSupportFragmentManager().findFragmentByTag("dialog");
            TextView m = d == null || d.getDialog() == null ? null : d.getDialog().findViewById(R.id.server_check_message);
            return m != null && m.getText().toString().equals(a.getString(R.string.server_check_unreachable));
        });
    }

    @Test
    public void signOutAfterConfirmClearsHeaderAndSession() throws Exception {
        register("dee@example.com");
        login("dee@example.com");
        assertHeader(a, NAME, "dee@example.com");
        header(a, R.id.user_action_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, header(a, R.id.user_unknown).getVisibility());
        assertEquals(View.GONE, header(a, R.id.user_logged).getVisibility());
        assertNull(host.app.getSharedPreferences(a.getString(R.string.preferences_name), 0).getString("session.token", null));
        assertEquals("no session: the server refuses unsigned calls", 401, licenceRequest());
    }

    @Test
    public void signOutWhileTheServiceIsGoneStillSignsOut() throws Exception {
        register("dan@example.com");
        login("dan@example.com");
        DiamanteActivity.service = null; // as onServiceDisconnected leaves it when Android kills the service
        header(a, R.id.user_action_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, header(a, R.id.user_unknown).getVisibility());
        assertNull(host.app.getSharedPreferences(a.getString(R.string.preferences_name), 0).getString("session.token", null));
    }

    @Test
    public void aStoredBundleThatDoesNotVerifyLeavesTheFreeLicence() throws Exception {
        register("eve@example.com");
        login("eve@example.com");
        byte[] bundle = LicenseBundleTest.encode(LicenseBundleTest.block(SERIAL, 0x7F), 0);
        assertNotNull(LicenseBundle.read(new ByteArrayInputStream(bundle), new byte[16]).getMachineLicense(SERIAL));
        Intent changed = new Intent(LicenseService.BROADCAST_LICENSE_CHANGED);
        changed.putExtra("license", bundle);
        changed.putExtra("signature", new byte[256]);
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stored", 2, host.app.getFilesDir().list((dir, n) -> n.endsWith(".lic") || n.endsWith(".lic.sig")).length);
        assertFreeLicence();

        host.stop();
        a = host.start(); // reads the stored bundle: its signature does not verify against the application certificate
        assertFreeLicence();
        assertFalse("no machine licence", ((MachineLicensedImageView) machine().findViewById(R.id.item_licensed)).isLicensed());

        host.stop();
        host.app.getSharedPreferences(a.getString(R.string.preferences_name), 0).edit().remove("application.cert").commit();
        a = host.start(); // no application certificate: the stored bundle is not used
        assertFreeLicence();
        assertFalse(((MachineLicensedImageView) machine().findViewById(R.id.item_licensed)).isLicensed());
    }

    @Test
    public void serverRefusalsComeBackAsFieldMessages() throws Exception {
        register("fay@example.com");
        Object[] result = new Object[3];
        CreateUserSessionListener listener = new CreateUserSessionListener() {
            @Override public void onSuccess(String user, String token, String uuid, String certificate) { result[0] = 1; }
            @Override public void onFailure(int code, String message, Bundle additional) {
                result[1] = message;
                result[2] = additional;
                result[0] = code;
            }
        };
        DiamanteServer.getInstance().registerUser("", "fay@example.com", "abcdefgh", "abcdef0123456789", listener);
        waitFor("registration answer", () -> result[0] != null);
        assertEquals(DiamanteServer.RESPONSE_DATA_ERROR, result[0]);
        assertEquals("Bad Request: Failed Validation", result[1]);
        Map<?, ?> fields = (Map<?, ?>) ((Bundle) result[2]).getSerializable("validation_messages");
        assertEquals(Arrays.asList("fullName", "email", "password", "serial"), new ArrayList<>(fields.keySet()));
        assertEquals("This e-mail address is already registered", ((Map<?, ?>) fields.get("email")).get("recordFound"));

        result[0] = null;
        DiamanteServer.getInstance().createUserSession("fay@example.com", "wrongpass1", listener);
        waitFor("login answer", () -> result[0] != null);
        assertEquals(DiamanteServer.RESPONSE_DATA_ERROR, result[0]);
        assertEquals("Invalid: Bad password", result[1]);
        assertEquals("Wrong password", ((Map<?, ?>) ((Bundle) result[2]).getSerializable("fields")).get("password"));
    }

    @Test
    public void aCertificateForAnotherFingerprintDropsTheSession() throws Exception {
        register("gil@example.com");
        login("gil@example.com");
        host.stop();
        host.app.getSharedPreferences(a.getString(R.string.preferences_name), 0).edit()
                .putString("application.fingerprint", ApplicationId.generateFingerprint()).commit();
        a = host.start();
        assertEquals(View.VISIBLE, header(a, R.id.user_unknown).getVisibility());
        assertNull(host.app.getSharedPreferences(a.getString(R.string.preferences_name), 0).getString("session.token", null));
        assertFalse(ApplicationId.getInstance().hasId());
    }

    // --- the user's steps

    private RegistrationActivity openRegistration() {
        header(a, R.id.user_action_register).performClick();
        return Robolectric.buildActivity(RegistrationActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    private LoginActivity openLogin() {
        header(a, R.id.user_action_login).performClick();
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    private void register(String email) throws Exception {
        RegistrationActivity r = openRegistration();
        fill(r, NAME, email, PASSWORD, PASSWORD, SERIAL);
        r.findViewById(R.id.register_button).performClick();
        assertEquals("Registering...", overlay(r));
        handle(UserRegistrationService.class);
        waitFor("registered", () -> String.valueOf(overlay(r)).startsWith("Registration success!"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue("the overlay closes the screen", r.isFinishing());
    }

    private void login(String email) throws Exception {
        LoginActivity l = openLogin();
        type(l, R.id.email_input, email);
        type(l, R.id.password_input, PASSWORD);
        l.findViewById(R.id.login_button).performClick();
        handle(LoginService.class);
        waitFor("signed in", () -> "Accessing...".equals(overlay(l)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(l.isFinishing());
        handle(LicenseService.class);
        waitFor("licence asked", () -> server.getCalls().get(server.getCalls().size() - 1).startsWith("POST /user/license"));
    }

    /** The machine in the list the Wi-Fi scan made. */
    private View machine() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = a.findViewById(R.id.connections_list);
        assertEquals(1, list.getAdapter().getItemCount());
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    // --- checks

    private void assertHeader(DiamanteActivity d, String name, String email) {
        assertEquals(View.VISIBLE, header(d, R.id.user_logged).getVisibility());
        assertEquals(View.GONE, header(d, R.id.user_unknown).getVisibility());
        assertEquals(name, ((TextView) header(d, R.id.user_info)).getText().toString());
        assertEquals(email, ((TextView) header(d, R.id.user_email)).getText().toString());
    }

    private void assertFreeLicence() {
        assertFalse(DiamantePremiumHelper.getInstance().canSave());
        assertFalse(DiamantePremiumHelper.getInstance().canPlayPrograms());
        assertFalse(DiamantePremiumHelper.getInstance().canViewMonitor());
    }

    /** The licence call LicenseService makes, answered to the test. */
    private int licenceRequest() throws Exception {
        AtomicReference<Integer> code = new AtomicReference<>();
        DiamanteServer.getInstance().generateLicenseBundle(new Callback<Map>() {
            @Override public void onResponse(Call<Map> call, Response<Map> response) { code.set(response.code()); }
            @Override public void onFailure(Call<Map> call, Throwable t) { code.set(-1); }
        });
        waitFor("licence answer", () -> code.get() != null);
        return code.get();
    }

    // --- the host's part and small helpers

    /** The next started intent for cls, or null; other services' intents are passed over. */
    private Intent started(Class<?> cls) {
        for (Intent i; (i = shadowOf(host.app).getNextStartedService()) != null; ) {
            if (cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** Builds the service the app started and hands it the intent, as Android does. */
    private <T extends IntentService> void handle(Class<T> cls) throws InterruptedException {
        AtomicReference<Intent> i = new AtomicReference<>();
        waitFor(cls.getSimpleName() + " is started", () -> i.get() != null || i.compareAndSet(null, started(cls)) && i.get() != null);
        Robolectric.buildIntentService(cls, i.get()).create().handleIntent().destroy();
    }

    private static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, cond.getAsBoolean());
    }

    private static View header(DiamanteActivity d, int id) {
        return ((NavigationView) d.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
    }

    private static void fill(RegistrationActivity r, String name, String email, String pw, String pw2, String serial) {
        type(r, R.id.fullName_input, name);
        type(r, R.id.email_input, email);
        type(r, R.id.password_input, pw);
        type(r, R.id.password_verify_input, pw2);
        type(r, R.id.serial_input, serial);
    }

    private static void type(android.app.Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    private static String error(android.app.Activity act, int id) {
        CharSequence e = ((EditText) act.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** The progress overlay's message, or null while it is hidden. */
    private static String overlay(android.app.Activity act) {
        if (act.findViewById(R.id.progress_overlay).getVisibility() != View.VISIBLE) return null;
        return ((TextView) act.findViewById(R.id.progress_message)).getText().toString();
    }
}
