package com.dalrevan.diamante;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import com.dalrevan.diamante.hmi.android.client.service.DiamanteService;
import com.dalrevan.diamante.hmi.android.ui.activity.DiamanteActivity;
import com.dalrevan.diamante.hmi.android.ui.activity.WarningActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part in starting the app under Robolectric, for the launcher and the tests: grants the permissions,
 * creates DiamanteService and hands its binder to bindService, and points the machine address at this machine.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<DiamanteService> service;
    public ActivityController<DiamanteActivity> activity;

    /** WarningActivity, as the launcher starts it, tapped away, then the DiamanteActivity it starts. */
    public DiamanteActivity start() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        app.getSharedPreferences(app.getString(R.string.preferences_name), 0).edit()
                .putString(DiamanteService.PREF_MACHINE_ADDRESS, "127.0.0.1").commit();
        DiamanteActivity.service = null;
        service = Robolectric.buildService(DiamanteService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DiamanteService.class),
                service.get().onBind(new Intent(app, DiamanteService.class)));
        ActivityController<WarningActivity> warning = Robolectric.buildActivity(WarningActivity.class).setup();
        warning.get().findViewById(R.id.fullscreen_content).performClick(); // the user taps the warning away
        Intent next = shadowOf(warning.get()).getNextStartedActivity();
        warning.pause().stop().destroy(); // as Android follows its finish()
        activity = Robolectric.buildActivity(DiamanteActivity.class, next).setup();
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) service.withIntent(started).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.get();
    }

    /** The Wi-Fi network the app asked to join comes up with this machine's address, as Android broadcasts it. */
    public void joinWifi() throws Exception {
        WifiInfo joined = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        shadowOf(joined).setInetAddress(InetAddress.getByName("127.0.0.1"));
        NetworkInfo state = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, state).putExtra(WifiManager.EXTRA_WIFI_INFO, joined));
    }

    public static ScanResult network(String ssid, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.level = level;
        return r;
    }

    /** Runs the main looper until cond holds, for 30 s at most. */
    public static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !cond.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + what, cond.getAsBoolean());
    }

    public void stop() {
        if (activity != null) activity.pause().stop().destroy();
        service.destroy();
        DiamanteActivity.service = null;
    }
}
