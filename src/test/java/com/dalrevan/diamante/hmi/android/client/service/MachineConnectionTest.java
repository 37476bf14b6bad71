package com.dalrevan.diamante.hmi.android.client.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevan.diamante.AppHost;
import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.client.service.notification.DiamanteNotification;
import com.dalrevan.diamante.hmi.android.license.extras.DiamanteExtras;
import com.dalrevan.diamante.hmi.android.license.extras.DiamantePremiumHelper;
import com.dalrevan.diamante.hmi.android.ui.activity.DiamanteActivity;
import com.dalrevan.diamante.hmi.android.ui.dialog.ServerCheckDialog;
import com.dalrevan.diamante.hmi.android.ui.fragment.WifiConnectionFragment;
import com.dalrevan.diamante.hmi.android.ui.view.connection.ConnectionStateTextView;
import com.dalrevan.diamante.hmi.android.ui.view.connection.MachineLicensedImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;

import diamante.stub.machine.MachineStandIn;

import static com.dalrevan.diamante.AppHost.network;
import static com.dalrevan.diamante.AppHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Machine list, link and status on the started app against the machine stand-in on this machine's fixed ports (the app's 1336, the
 * machine's 1337). Android's part is played here: scan results, the joined network's info (IP 127.0.0.1) and the
 * SCAN_RESULTS_AVAILABLE and NETWORK_STATE_CHANGED broadcasts. The app holds no machine licence, so the link is made
 * through DiamanteService.connect(ssid, password).
 */
@RunWith(RobolectricTestRunner.class)
public class MachineConnectionTest {
    static final String SERIAL = "0123456789ABCDEF", OTHER = "FEDCBA9876543210";
    /**
     * JUnit creates a new instance for each test method, so each test gets its own host and app.
     */
    final AppHost host = new AppHost();
    MachineStandIn machine;
    DiamanteActivity activity;
    DiamanteService service;
    WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        awaitFree(1336);
        awaitFree(1337);
        machine = startMachine();
        wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        // Only the two networks named with the machine prefix become rows; the scan test counts
        // them as 2.
        shadowOf(wifi).setScanResults(Arrays.asList(network("HomeNet", -40), network("DIAMANTE-" + SERIAL, -50),
                network("DIAMANTE-" + OTHER, -80)));
        activity = host.start(); // its first scan lists the machines
        service = host.service.get();
    }

    @After
    public void tearDown() throws Exception {
        try {
            host.stop();
        } finally {
            if (machine != null) machine.stop();
        }
        // Resets the premium helper that the monitor test sets, so its extras do not reach other
        // tests.
        DiamantePremiumHelper.initInstance(null);
    }

    static MachineStandIn startMachine() throws Exception {
        MachineStandIn m = new MachineStandIn(1337, "127.0.0.1", 1336);
        m.setSerial(SERIAL);
        m.setFramePeriod(100);
        m.start();
        return m;
    }

    /** The app's and the machine's ports are fixed: nothing else may hold them while this class runs. */
    static void awaitFree(int port) throws InterruptedException {
        // Polls every 200 ms for up to 20 s. The loop has no exit condition, so it ends either by
        // returning once the port opens or by the assertion failing after the deadline. For
        // example, a port held for 3 s costs about 15 tries.
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(200)) {
            try {
                // The socket is closed at once so the check itself does not keep the port.
                new DatagramSocket(port).close();
                return;
            } catch (SocketException e) {
                assertTrue("UDP port " + port + " is taken by another program", System.currentTimeMillis() < end);
            }
        }
    }

    void idle() {
        // Runs every task now queued on the main looper, so UI updates posted by clicks and
        // broadcasts land before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    WifiConnectionFragment machineList() {
        // The cast fails if another screen has replaced the list in the container.
        return (WifiConnectionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The rows of the machine list, laid out. */
    RecyclerView rows() {
        RecyclerView list = machineList().getView().findViewById(R.id.connections_list);
        // RecyclerView creates child views only during layout. Without a measure and layout at a
        // fixed 800 by 1200, getChildAt would have no rows to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
        return list;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The connect path behind the machine licence: join the machine's Wi-Fi with its password, then the data link. */
    void connect() throws Exception {
        // The password is stored in the Wi-Fi configuration that the connect test later reads
        // back.
        service.connect("DIAMANTE-" + SERIAL, "secret");
        idle(); // the scan finds the network, the app enables it and reconnects
        // joinWifi plays the system's part by reporting the joined network, after which the app
        // opens its data link.
        host.joinWifi();
        waitFor("status bar shows the machine", () -> text(R.id.connection_level_current_text).equals(SERIAL)
                && text(R.id.battery_level_current_text).equals("80%"));
    }

    @Test
    public void scanListsMachinesOnlyWithSignalLicensedAndConnectedMarks() throws Exception {
        // Three scan results give two rows because the non-machine network is left out.
        assertEquals(2, rows().getAdapter().getItemCount());
        shadowOf(wifi).setScanResults(Arrays.asList(network("HomeNet", -40)));
        machineList().getView().findViewById(R.id.scan_button).performClick();
        idle();
        // With no machine network in the scan, the list empties and the scan hint shows.
        assertEquals(0, rows().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, machineList().getView().findViewById(R.id.scan_info).getVisibility());
        shadowOf(wifi).setScanResults(Arrays.asList(network("HomeNet", -40), network("DIAMANTE-" + SERIAL, -50),
                network("DIAMANTE-" + OTHER, -80)));
        machineList().getView().findViewById(R.id.scan_button).performClick();
        idle();
        RecyclerView list = rows();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, machineList().getView().findViewById(R.id.scan_info).getVisibility());
        View first = list.getChildAt(0);
        // The row text is the serial without the network-name prefix. SERIAL comes first, as it
        // does in the scan list, and it also has the stronger signal.
        assertEquals(SERIAL, ((TextView) first.findViewById(R.id.item_ssid)).getText().toString());
        assertEquals(OTHER, ((TextView) list.getChildAt(1).findViewById(R.id.item_ssid)).getText().toString());
        assertFalse(((MachineLicensedImageView) first.findViewById(R.id.item_licensed)).isLicensed());
        assertFalse(((ConnectionStateTextView) first.findViewById(R.id.item_state)).isConnected());
        // A -50 signal shows as drawable level 5 on the row's signal icon.
        assertEquals(5, ((ImageView) first.findViewById(R.id.item_signal)).getDrawable().getLevel());

        machineList().getView().findViewById(R.id.wifi_settins_button).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Auto-connect: while the app waits for the machine's network the overlay shows; its button stops it.
        shadowOf(wifi).setScanResults(Arrays.asList());
        service.connect("DIAMANTE-" + SERIAL, "secret");
        // The scan results are empty, so the machine's network is not found and the service stays
        // in auto-connect, which the overlay reflects.
        host.app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        View overlay = machineList().getView().findViewById(R.id.autoconnect_info_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.findViewById(R.id.autoconnecting_button).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(service.isAutoConnecting());
    }

    @Test
    public void tappingAnUnlicensedMachineOpensServerCheckInsteadOfConnecting() throws Exception {
        // This is SERIAL's row, whose licensed mark was false in the scan test.
        rows().getChildAt(0).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ServerCheckDialog);
        // No Wi-Fi configuration was added, so no join was attempted.
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        // The half-second wait gives a link attempt time to start, so the check does not pass just
        // by running too early.
        Thread.sleep(500);
        assertFalse(service.client.isConnected());
    }

    @Test
    public void connectsWithPasswordShowsMachineStatusThenDisconnectsOnConfirm() throws Exception {
        connect();
        // Android stores a WPA key wrapped in double quotes, so the password reads back quoted.
        assertEquals("\"secret\"", wifi.getConfiguredNetworks().get(0).preSharedKey);
        assertEquals("v1.0.0-standin.1", DiamanteActivity.VERSION_FIRMWARE);
        assertEquals(4, ((ImageView) activity.findViewById(R.id.connection_level_current)).getDrawable().getLevel());
        assertEquals(80, ((ImageView) activity.findViewById(R.id.battery_level_current)).getDrawable().getLevel());
        waitFor("connected mark", () -> ((ConnectionStateTextView) rows().getChildAt(0).findViewById(R.id.item_state)).isConnected());

        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(DiamanteNotification.ID_FOREGROUND_NOTIFICATION);
        // The foreground notification's RemoteViews are inflated into a throwaway parent so that
        // its icon resources can be read.
        View icons = n.contentView.apply(host.app, new FrameLayout(host.app));
        assertEquals(R.drawable.battery_full_light, ConnectionRulesTest.icon(icons, R.id.battery_icon));
        assertEquals(R.drawable.wifi_good_light, ConnectionRulesTest.icon(icons, R.id.connection_icon));

        rows().getChildAt(0).performClick(); // the connected machine: disconnect, once confirmed
        idle();
        // The confirmation is the latest dialog shown; its positive button performs the
        // disconnect.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // connection_wifi_off is the level text shown when there is no link.
        waitFor("disconnected", () -> text(R.id.connection_level_current_text).equals(activity.getString(R.string.connection_wifi_off)));
        assertFalse(service.client.isConnected());
        assertFalse(((ConnectionStateTextView) rows().getChildAt(0).findViewById(R.id.item_state)).isConnected());
    }

    @Test
    public void machineErrorShowsToastAndMonitorPanelShowsSpeedsAndPositions() throws Exception {
        // Grants monitor rights without a licence. Extras that allow the monitor go into the
        // helper, and the activity's private field is pointed at that helper by reflection.
        DiamanteExtras extras = new DiamanteExtras();
        extras.setCanViewMonitor(true);
        DiamantePremiumHelper.initInstance(extras);
        // installed as DiamanteActivity.loadLicense installs it
        Field premium = DiamanteActivity.class.getDeclaredField("premium");
        premium.setAccessible(true);
        premium.set(activity, DiamantePremiumHelper.getInstance());
        // commit writes synchronously, so the preference is already set when connect brings up the
        // status.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_monitor", true).commit();
        connect();

        machine.setErrors(2); // feeder
        waitFor("feeder error toast", () -> activity.getString(R.string.machine_error_feeder).equals(ShadowToast.getTextOfLatestToast()));
        // The error is cleared at once so it does not stay raised while the monitor values are
        // checked.
        machine.setErrors(0);

        // One speed of 70 shows as both Hi and Lo. Position 12, 34 shows unscaled as H 12 and V
        // 34.
        service.client.getAPI().getEngineAPI().setSpeed(70);
        service.client.getAPI().getEngineAPI().setStatus(true);
        service.client.getAPI().getPositionAPI().setPosition(12, 34);
        waitFor("monitor values", () -> text(R.id.hi_speed).equals("Hi 70") && text(R.id.v_pos).equals("V 34"));
        assertEquals("Lo 70", text(R.id.lo_speed));
        assertEquals("H 12", text(R.id.h_pos));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.monitor_fragment).getVisibility());
    }

    @Test
    public void lostLinkIsReportedAfterMonitorTimeoutAndTheAppReconnects() throws Exception {
        connect();
        machine.stop();
        machine = null;
        long stopped = System.currentTimeMillis();
        waitFor("lost link", () -> text(R.id.connection_level_current_text).equals(activity.getString(R.string.connection_wifi_off)));
        // The loss must be reported only after more than 10 s without frames, not at the first
        // missing one.
        assertTrue(System.currentTimeMillis() - stopped > 10000);
        machine = startMachine();
        waitFor("reconnected", () -> text(R.id.connection_level_current_text).equals(SERIAL) && service.client.isConnected());
    }
}
