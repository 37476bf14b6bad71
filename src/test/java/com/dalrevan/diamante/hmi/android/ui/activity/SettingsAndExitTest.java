/*
 * Exercises the settings screen, the two exit paths and the crash handler on the app started by
 * AppHost. The settings test installs a licence with the monitor and links the app to a
 * MachineStandIn over loopback. It plays two shots through the service's client so the global
 * counter reaches 2, then clears the counter, toggles the monitor panel and switches the speed
 * unit. The exit tests check that the service stops itself and the activity finishes. The crash
 * test throws on a worker thread and reads the file left in the app folder. The premium helper,
 * the mph flag and the default exception handler are static state, so tearDown resets each one.
 */
package com.dalrevan.diamante.hmi.android.ui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevan.diamante.AppHost;
import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.client.service.DiamanteService;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.SpeedPreset;
import com.dalrevan.diamante.hmi.android.license.extras.DiamanteExtras;
import com.dalrevan.diamante.hmi.android.license.extras.DiamantePremiumHelper;
import com.dalrevan.diamante.hmi.android.ui.fragment.SettingsFragment;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotQueue;
import com.eldaria.jeniusrobotics.diamante.client.DiamanteClient;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;

import diamante.stub.machine.MachineStandIn;

import static com.dalrevan.diamante.AppHost.network;
import static com.dalrevan.diamante.AppHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen, the exit from the drawer and from the notification, and the crash log, on the started app.
 * The settings test links the machine stand-in on the app's fixed ports 1336 and 1337.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndExitTest {
    static final String SERIAL = "0123456789ABCDEF";
    final AppHost host = new AppHost();
    /**
     * Set only by connect, so tearDown stops it only in the test that linked the machine.
     */
    MachineStandIn machine;
    /**
     * The handler present before setUp, restored after each test.
     */
    Thread.UncaughtExceptionHandler previous;
    DiamanteActivity a;
    DiamanteService service;

    @Before
    public void setUp() {
        // An earlier start in this JVM may have installed its own crash handler; this start installs one for its folder.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // With no default handler left, the only handler the crash test can reach is the one this
        // start installs.
        Thread.setDefaultUncaughtExceptionHandler(null);
        a = host.start();
        service = host.service.get();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
        if (machine != null) machine.stop();
        // The premium helper is static, so it is reset to null for the next test.
        DiamantePremiumHelper.initInstance(null);
        SpeedPreset.setMpH(false);
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @Test
    public void settingsSwitchTheSpeedUnitAndTheMonitorPanelAndClearTheGlobalShotCounter() throws Exception {
        DiamanteExtras extras = new DiamanteExtras(); // a licence with the monitor and the global counter
        extras.setCanViewMonitor(true);
        extras.setCanEditProgramsDetails(true);
        DiamantePremiumHelper.initInstance(extras);
        a.premium = DiamantePremiumHelper.getInstance();
        // The link must exist before play, since the shots go through the client the service
        // holds.
        connect();
        // two shots, played as behind the machine licence: DiamanteClient.play(queue, service)
        Field client = DiamanteService.class.getDeclaredField("client");
        client.setAccessible(true);
        ((DiamanteClient) client.get(service)).play(twoShots(), service);
        // waitFor polls until the status bar counts both shots.
        waitFor("two shots counted", () -> text(R.id.spot_global).equals("2"));

        a.onNavigationItemSelected(item(R.id.nav_settings));
        idle();
        SettingsFragment s = (SettingsFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Clearing sets both the shown counter and the service's total to zero.
        tap(s, "pref_global_count_clear");
        assertEquals("0", text(R.id.spot_global));
        assertEquals(0, service.getCountTotal());

        View monitor = a.findViewById(R.id.monitor_fragment);
        assertEquals(View.GONE, monitor.getVisibility());
        tap(s, "pref_monitor");
        // Showing the panel refreshes the status bar, which must still read 0 rather than the old
        // count of 2.
        waitFor("monitor panel shown", () -> monitor.getVisibility() == View.VISIBLE);
        assertEquals("the status bar refreshed, still cleared", "0", text(R.id.spot_global));
        tap(s, "pref_monitor");
        waitFor("monitor panel hidden", () -> monitor.getVisibility() == View.GONE);

        // The unit change is checked on the Programs screen, where the speed measure label reads
        // mph.
        tap(s, "pref_speed_measure");
        a.onNavigationItemSelected(item(R.id.nav_programs));
        idle();
        assertEquals("mph", text(R.id.preset_speed_measure));
    }

    @Test
    public void clearingTheGlobalShotCounterWhileTheServiceIsGoneClearsTheScreen() {
        // With no service to call, clearing must still reset the status bar.
        DiamanteActivity.service = null; // as onServiceDisconnected leaves it when Android kills the service
        a.onNavigationItemSelected(item(R.id.nav_settings));
        idle();
        tap((SettingsFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container), "pref_global_count_clear");
        assertEquals("0", text(R.id.spot_global));
    }

    @Test
    public void exitFromTheDrawerAsksThenClosesTheServiceAndFinishes() {
        a.onNavigationItemSelected(item(R.id.nav_exit));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(a.isFinishing());
        assertFalse(shadowOf(service).isStoppedBySelf());

        a.onNavigationItemSelected(item(R.id.nav_exit));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(a.isFinishing());
    }

    @Test
    public void theNotificationsCloseButtonClosesTheServiceAndFinishes() {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification's content view is inflated into a plain frame so its close
        // button can be clicked like a tap on it.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        View shown = n.contentView.apply(host.app, new FrameLayout(host.app));
        shown.findViewById(R.id.app_close).performClick();
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(a.isFinishing());
    }

    @Test
    public void anUncaughtExceptionLeavesACrashFileInTheAppFolder() throws Exception {
        // The exception is not caught, so the default handler runs on the worker before it ends,
        // and the file exists by the time join returns.
        Thread t = new Thread(() -> {
            throw new IllegalStateException("crash test");
        }, "worker");
        t.start();
        t.join();
        File folder = new File(Environment.getExternalStorageDirectory(), a.getString(R.string.app_name));
        File[] files = folder.listFiles();
        // Exactly one file is expected, so the folder may hold only this crash; the log must name
        // the exception and a frame from this class.
        assertEquals(1, files.length);
        String log = new String(Files.readAllBytes(files[0].toPath()));
        assertTrue(log, log.contains("java.lang.IllegalStateException: crash test"));
        assertTrue(log, log.contains("at " + SettingsAndExitTest.class.getName()));
    }

    /** The machine link behind the machine licence: the stand-in on this machine, its Wi-Fi joined with its password. */
    void connect() throws Exception {
        machine = new MachineStandIn(1337, "127.0.0.1", 1336);
        machine.setSerial(SERIAL);
        machine.setFramePeriod(100);
        machine.setTimeScale(10);
        machine.start();
        WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        // The scan lists the machine's network by its serial-based name so the service can find
        // it; joinWifi then completes the join the service requested.
        shadowOf(wifi).setScanResults(Collections.singletonList(network("DIAMANTE-" + SERIAL, -50)));
        service.connect("DIAMANTE-" + SERIAL, "secret");
        idle();
        host.joinWifi();
        waitFor("connected", () -> text(R.id.connection_level_current_text).equals(SERIAL));
    }

    /**
     * A queue of exactly two spots. next counts left down from 2, giving a first value of 1.0 plus
     * 1, so 2.0, then 1.0, then null; getIndex counts spots already given.
     */
    static SpotQueue twoShots() {
        return new SpotQueue() {
            int left = 2;
            public int size() { return 2; }
            public Spot next() { return left == 0 ? null : Spot.valueOf(1.0 + --left, 50, 0, 10, 20); }
            public int getIndex() { return 2 - left; }
            public void reset() { left = 2; }
        };
    }

    /** Taps the row of a preference on the settings screen. */
    static void tap(SettingsFragment s, String key) {
        // The preference list is measured and laid out first, so a holder exists for the key's
        // position before its row is clicked.
        RecyclerView list = s.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
        int i = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(s.findPreference(key));
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Drawer menu items by id, passed to onNavigationItemSelected the way a tap in the drawer
     * would.
     */
    MenuItem item(int id) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /**
     * Runs the tasks queued on the main looper, so posted UI updates land before the next check.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
