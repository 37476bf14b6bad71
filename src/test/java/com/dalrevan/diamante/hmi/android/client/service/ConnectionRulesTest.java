/*
 * Tests the machine link's rules with Robolectric. WifiConnection keeps only scan results with the
 * machine's SSID prefix, joins and reports events, and stops observing on a user disconnect or a
 * failed add. DiamanteService maps signal and battery levels to list levels, status-bar levels and
 * notification icons, and still forwards monitor frames when only bound. MonitorRunner reports
 * death only after frames stop. ConnectionRunner retries getInfo until it answers and turns an
 * interruption into an error. Fake machines stand in for the monitor and command APIs through an
 * anonymous class and a dynamic proxy.
 */
package com.dalrevan.diamante.hmi.android.client.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.client.service.event.ServiceAdapter;
import com.dalrevan.diamante.hmi.android.client.service.event.StatusEvent;
import com.dalrevan.diamante.hmi.android.client.service.notification.DiamanteNotification;
import com.dalrevan.diamante.hmi.android.client.wifi.WifiConnection;
import com.dalrevan.diamante.hmi.android.client.wifi.WifiConnectionItem;
import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.jeniusrobotics.diamante.api.DiamanteAPI;
import com.eldaria.jeniusrobotics.diamante.api.MonitorAPI;
import com.eldaria.jeniusrobotics.diamante.api.data.DiamanteInfo;
import com.eldaria.jeniusrobotics.diamante.api.data.monitor.MonitorData;
import com.eldaria.jeniusrobotics.diamante.api.event.MonitorListener;
import com.eldaria.jeniusrobotics.diamante.client.connection.ConnectionListener;
import com.eldaria.jeniusrobotics.diamante.client.connection.ConnectionRunner;
import com.eldaria.jeniusrobotics.diamante.client.monitor.MonitorRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the machine link rests on: the SSID prefix filter, level mapping, the monitor timeout, the handshake retry. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionRulesTest {

    /**
     * setSignalLevelInPercent is static on the shadow, so the levels test would leave a low signal
     * for later tests unless it is restored to full.
     */
    @After
    public void resetSignal() {
        ShadowWifiManager.setSignalLevelInPercent(1f);
    }

    /**
     * The dBm level is fixed at −50. The levels test varies the signal only through the shadow's
     * percentage.
     */
    static ScanResult network(String ssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.level = -50;
        return r;
    }

    @Test
    public void scanKeepsOnlySsidsStartingWithTheMachinePrefix() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Only "DIAMANTE-0001" and the bare "DIAMANTE-" pass the filter. The match is a
        // case-sensitive prefix that includes the dash, so lowercase, embedded and dashless names
        // are dropped. Order is kept.
        shadowOf(wifi).setScanResults(Arrays.asList(network("DIAMANTE-0001"), network("diamante-0002"),
                network("MY-DIAMANTE-0003"), network("DIAMANTE"), network("DIAMANTE-")));
        final List<String> found = new ArrayList<>();
        WifiConnection connection = new WifiConnection(app);
        // The list is cleared on each delivery, so it holds only the latest scan.
        connection.setScanListener(wifis -> { found.clear(); for (ScanResult r : wifis) found.add(r.SSID); });
        connection.startScan();
        // Scan results arrive through the main looper, so nothing is delivered until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("DIAMANTE-0001", "DIAMANTE-"), found);
    }

    @Test
    public void levelsMapToListStatusBarAndNotificationIcons() {
        // Starting the service, and not only creating it, makes it post the foreground
        // notification that the loop reads back.
        ServiceController<DiamanteService> controller = Robolectric.buildService(DiamanteService.class).create()
                .withIntent(new Intent()).startCommand(0, 1);
        DiamanteService service = controller.get();
        final int[] list = {-1}, bar = {-1};
        service.addListener(new ServiceAdapter() {
            public void onScanResult(List<WifiConnectionItem> c) { list[0] = c.get(0).getLevel(); }
            public void onStatusUpdated(StatusEvent e) { bar[0] = e.getWifiLevel(); }
        });
        float[] signal = {0f, 0.5f, 1f};
        // Column i is one case. Signal 0, 0.5 and 1 give list levels 0, 2 and 5 and bar levels 1,
        // 2 and 4. Battery 0, 25 and 76 give the empty, low and full icons.
        int[] battery = {0, 25, 76}, listLevel = {0, 2, 5}, barLevel = {1, 2, 4};
        int[] batteryIcon = {R.drawable.battery_empty_light, R.drawable.battery_low_light, R.drawable.battery_full_light};
        int[] wifiIcon = {R.drawable.wifi_empty_light, R.drawable.wifi_low_light, R.drawable.wifi_good_light};
        for (int i = 0; i < 3; i++) {
            // The notification's Wi-Fi icon follows the link only once connected (as onConnected sets it).
            service.wifi_level_update = i > 0;
            ShadowWifiManager.setSignalLevelInPercent(signal[i]);
            // The scan is handed straight to the service, which turns it into WifiConnectionItems
            // whose level reaches onScanResult.
            service.onScanCompleted(new ArrayList<>(Arrays.asList(network("DIAMANTE-0001"))));
            MonitorData monitor = new MonitorData();
            monitor.getBattery().setLevel(battery[i]);
            // One monitor frame drives both the status event for the bar and the notification's
            // battery and Wi-Fi icons.
            service.onMonitorUpdate(monitor);
            assertEquals(listLevel[i], list[0]);
            assertEquals(barLevel[i], bar[0]);
            NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            // apply inflates the notification's RemoteViews into real views so that the
            // ImageViews' drawables can be read.
            View icons = shadowOf(nm).getNotification(DiamanteNotification.ID_FOREGROUND_NOTIFICATION).contentView.apply(service, new FrameLayout(service));
            assertEquals(batteryIcon[i], icon(icons, R.id.battery_icon));
            // With wifi_level_update false (i == 0), the notification shows wifi_none whatever the
            // signal.
            assertEquals(i == 0 ? R.drawable.wifi_none_light : wifiIcon[i], icon(icons, R.id.connection_icon));
        }
        controller.destroy();
    }

    /**
     * isConnected is true only for CONNECTED. No EXTRA_WIFI_INFO is added, so the connection must
     * find the address elsewhere.
     */
    static Intent state(NetworkInfo.DetailedState state) {
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED));
    }

    @Test
    public void joinNeedsNoWifiInfoExtraAndTheUsersDisconnectOrAFailedAddEndsIt() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(network("DIAMANTE-0001")));
        final List<String> events = new ArrayList<>();
        WifiConnection connection = new WifiConnection(app);
        connection.addConnectionListener(new WifiConnection.WifiConnectionListener() {
            public void onWifiConnected(String ssid, InetAddress ip) { events.add("connected " + ssid); }
            public void onWifiError(String ssid, String error) { events.add("error " + ssid); }
            public void onWifiDisconnected(String ssid) { events.add("disconnected " + ssid); }
        });
        connection.connect("DIAMANTE-0001", "secret");
        shadowOf(Looper.getMainLooper()).idle(); // the scan finds the network, the join is asked
        WifiInfo joined = wifi.getConnectionInfo();
        // The address is set on the WifiManager's own WifiInfo, because the broadcast below
        // carries none.
        shadowOf(joined).setInetAddress(InetAddress.getByName("127.0.0.1"));
        app.sendBroadcast(state(NetworkInfo.DetailedState.CONNECTED)); // as newer platforms: no EXTRA_WIFI_INFO
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("connected DIAMANTE-0001"), events);
        connection.disconnect();
        app.sendBroadcast(state(NetworkInfo.DetailedState.DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // After a user disconnect, the DISCONNECTED broadcast yields no event and observation has
        // stopped.
        assertEquals("no lost link, no rejoin", Arrays.asList("connected DIAMANTE-0001"), events);
        assertFalse(connection.isObserving());
        // With adding networks made to fail, connect reports the error at once. No looper idle
        // happens before the assertion, and observation stays off.
        shadowOf(wifi).setAddNetworkFailure();
        connection.connect("DIAMANTE-0002", "secret");
        assertEquals(Arrays.asList("connected DIAMANTE-0001", "error DIAMANTE-0002"), events);
        assertFalse(connection.isObserving());
    }

    @Test
    public void aBoundOnlyServiceStillPassesOnMonitorFramesAndALostLink() {
        ServiceController<DiamanteService> controller = Robolectric.buildService(DiamanteService.class).create();
        DiamanteService service = controller.get(); // bound, never started: no notification
        final List<String> events = new ArrayList<>();
        service.addListener(new ServiceAdapter() {
            public void onStatusUpdated(StatusEvent e) { events.add("status"); }
            public void onDisconnected() { events.add("disconnected"); }
        });
        // Without a notification, listeners still get the status and then the disconnect, in that
        // order.
        service.onMonitorUpdate(new MonitorData());
        service.onConnectionLost();
        assertEquals(Arrays.asList("status", "disconnected"), events);
        controller.destroy();
    }

    static int icon(View icons, int id) {
        // getCreatedFromResId returns the resource a drawable was loaded from, so icons can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) icons.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void monitorDiesOnlyAfterTimeoutWithoutFrames() throws Exception {
        final MonitorListener[] runner = new MonitorListener[1];
        final CountDownLatch died = new CountDownLatch(1);
        MonitorAPI api = new MonitorAPI() {
            public void ping() { }
            public void addEventListener(MonitorListener l) { runner[0] = l; }
            public void removeEventListener(MonitorListener l) { }
        };
        MonitorRunner monitor = new MonitorRunner(api, new MonitorRunner.MonitorChecker() {
            public void onMonitorDied() { died.countDown(); }
            public void onMonitorUpdate(MonitorData m) { }
        });
        // The test needs this timeout to be longer than the 300 ms gap between frames, yet to
        // expire within the 5 s wait below.
        monitor.setTimeout(2);
        monitor.start();
        for (long end = System.currentTimeMillis() + 3500; System.currentTimeMillis() < end; Thread.sleep(300)) {
            // runner[0] stays null until MonitorRunner registers its listener, which may happen
            // after start returns.
            if (runner[0] != null) runner[0].onMonitorUpdate(new MonitorData()); // frames keep it alive
        }
        // 3.5 s passed, longer than the timeout, yet frames kept the monitor alive.
        assertEquals(1, died.getCount());
        long silent = System.currentTimeMillis();
        assertTrue(died.await(5, TimeUnit.SECONDS));
        // Death comes at least a second after the last frame, not at once.
        assertTrue(System.currentTimeMillis() - silent >= 1000);
        monitor.join(2000);
        // The thread ends after reporting its death.
        assertFalse(monitor.isAlive());
    }

    /** A DiamanteAPI whose getInfo fails `failures` times, then answers, or is interrupted when failures < 0. */
    static DiamanteAPI machine(final AtomicInteger calls, final int failures) {
        return (DiamanteAPI) Proxy.newProxyInstance(DiamanteAPI.class.getClassLoader(), new Class<?>[]{DiamanteAPI.class},
                (proxy, method, args) -> {
                    // Any other call, including Object methods, throws, so ConnectionRunner must
                    // call only getInfo on these paths.
                    if (!method.getName().equals("getInfo")) throw new UnsupportedOperationException();
                    int n = calls.incrementAndGet();
                    // With failures < 0, call 1 fails plainly and call 2 fails with a wrapped
                    // InterruptedException.
                    if (failures < 0 && n == 2) throw new CommandException(new InterruptedException());
                    if (failures < 0 || n <= failures) throw new CommandException("no answer");
                    return new DiamanteInfo();
                });
    }

    @Test
    public void handshakeRetriesInfoUntilAnsweredAndReportsAnInterruptionAsError() throws Exception {
        final List<String> events = new ArrayList<>();
        ConnectionListener listener = new ConnectionListener() {
            public void onConnected(DiamanteInfo info) { events.add("connected"); }
            public void onDisconnected() { }
            public void onConnectionLost() { }
            public void onConnectionError() { events.add("error"); }
        };
        AtomicInteger calls = new AtomicInteger();
        // Calls 1 to 3 fail and call 4 answers, so getInfo runs four times. The failed tries raise
        // no error event, only the final connected one.
        ConnectionRunner handshake = new ConnectionRunner(machine(calls, 3), "127.0.0.1", 1336, "127.0.0.1", 1337, listener);
        handshake.start();
        // join bounds the wait, so all retries must finish within 5 s for the counts to match.
        handshake.join(5000);
        assertEquals(4, calls.get());
        assertEquals(Arrays.asList("connected"), events);

        events.clear();
        // Call 1 gets "no answer" and is retried. Call 2 is interrupted, which ends the handshake
        // with onConnectionError and no third call.
        handshake = new ConnectionRunner(machine(calls = new AtomicInteger(), -1), "127.0.0.1", 1336, "127.0.0.1", 1337, listener);
        handshake.start();
        handshake.join(5000);
        assertEquals(2, calls.get());
        assertEquals(Arrays.asList("error"), events);
    }
}
