package com.dalrevan.diamante;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dalrevan.diamante.hmi.android.client.service.DiamanteService;
import com.dalrevan.diamante.hmi.android.ui.activity.DiamanteActivity;
import com.dalrevan.diamante.hmi.android.ui.activity.WarningActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part in starting the app under Robolectric, for the launcher and the tests: grants the permissions,
 * creates DiamanteService and hands its binder to bindService, and points the machine address at this machine.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<DiamanteService> service;
    public ActivityController<DiamanteActivity> activity;

    /** WarningActivity, as the launcher starts it, then the DiamanteActivity it starts. */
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
        Intent next = shadowOf(warning.get()).getNextStartedActivity();
        warning.pause().stop().destroy(); // as Android follows its finish()
        activity = Robolectric.buildActivity(DiamanteActivity.class, next).setup();
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) service.withIntent(started).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.get();
    }

    public void stop() {
        if (activity != null) activity.pause().stop().destroy();
        service.destroy();
        DiamanteActivity.service = null;
    }
}
