package com.dalrevan.diamante.hmi.android.client.service;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalrevan.diamante.AppHost;
import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.SpeedPreset;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.AlternateSchema;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.ProgramSchema;
import com.dalrevan.diamante.hmi.android.client.service.data.spot.Spot;
import com.dalrevan.diamante.hmi.android.client.service.event.ServiceAdapter;
import com.dalrevan.diamante.hmi.android.client.service.event.SpotEvent;
import com.dalrevan.diamante.hmi.android.license.extras.DiamantePremiumHelper;
import com.dalrevan.diamante.hmi.android.license.v4.MachineLicense;
import com.dalrevan.diamante.hmi.android.ui.activity.DiamanteActivity;
import com.dalrevan.diamante.hmi.android.ui.view.DisplayView;
import com.dalrevan.diamante.hmi.android.ui.view.queue.PlayStopButton;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import diamante.stub.machine.MachineStandIn;

import static com.dalrevan.diamante.hmi.android.client.service.MachineConnectionTest.awaitFree;
import static com.dalrevan.diamante.AppHost.network;
import static com.dalrevan.diamante.AppHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Play and stop on the started app, connected to the machine stand-in on the fixed ports (the app's 1336, the
 * machine's 1337; so these tests live in this one class). The machine refuses every licence, so play is shown stopping
 * at that check; the rest runs from behind it: DiamanteClient.play(schema.generateQueue(), service).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayProgramTest {
    static final String SERIAL = "0123456789ABCDEF";
    final AppHost host = new AppHost();
    MachineStandIn machine;
    DiamanteActivity activity;
    DiamanteService service;
    PlayStopButton play;

    @Before
    public void setUp() throws Exception {
        awaitFree(1336);
        awaitFree(1337);
        SpeedPreset.setMpH(false);
        machine = new MachineStandIn(1337, "127.0.0.1", 1336);
        machine.setSerial(SERIAL);
        machine.setFramePeriod(100);
        machine.setTimeScale(4);
        machine.start();
        WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(network("DIAMANTE-" + SERIAL, -50)));
        activity = host.start();
        service = host.service.get();
        play = activity.findViewById(R.id.button_play_pause);
        // the machine link behind its licence, as MachineConnectionTest makes it
        service.connect("DIAMANTE-" + SERIAL, "secret");
        idle();
        host.joinWifi();
        waitFor("connected", () -> text(R.id.connection_level_current_text).equals(SERIAL));
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_programs));
        idle();
    }

    @After
    public void tearDown() throws Exception {
        try {
            host.stop();
        } finally {
            machine.stop();
        }
        DiamantePremiumHelper.initInstance(null);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    String panel(int id) {
        return ((DisplayView) activity.findViewById(id)).getValue();
    }

    static Spot spot(double interval, int speed, int spin, int h, int v) {
        Spot s = new Spot();
        s.setInterval(interval);
        s.setSpeed(speed);
        s.setSpin(spin);
        s.setHorizontal(h);
        s.setVertical(v);
        return s;
    }

    /** A custom program of three spots, chosen as the programs screen chooses one. */
    void chooseThreeSpots() {
        ProgramSchema program = new ProgramSchema();
        program.setTitle("Three");
        program.add(spot(2.0, 60, 3, -4, 10));
        program.add(spot(3.0, 90, -2, 6, 30));
        program.add(spot(1.5, 120, 0, 20, 40));
        activity.onProgramSelected(program);
        idle();
    }

    /** A repeating preset drill (alternate horizontal), chosen as the presets screen chooses one. */
    void chooseDrill() {
        AlternateSchema drill = new AlternateSchema();
        drill.setTitle("Alternate H");
        drill.setInterval(1.0);
        drill.setSpeed(80);
        drill.setHorizontal1(-10);
        drill.setHorizontal2(10);
        drill.setVertical1(20);
        drill.setHasH2(true);
        activity.onProgramSelected(drill);
        idle();
    }

    /** Play from behind the machine's licence check: the queue of the current program, the service as its listener. */
    void playBehindLicence() throws Exception {
        service.client.play(service.getSchema().generateQueue(), service);
    }

    @Test
    public void playButtonStopsAtTheMachineLicence() throws Exception {
        chooseThreeSpots();
        assertTrue(play.isEnabled() && play.isStopped());
        play.performClick(); // no machine licence held: play goes no further
        waitFor("button back to play", play::isStopped);
        assertEquals(0, machine.getLicenceChecks());
        service.setLicense(new MachineLicense()); // a licence held, as DiamanteActivity.onConnected hands it over
        play.performClick();
        assertEquals(1, machine.getLicenceChecks()); // asked the machine, which refused it
        waitFor("button back to play", play::isStopped);
        Thread.sleep(300);
        assertTrue(machine.getPushed().isEmpty());
        assertFalse(machine.isQueueOn());
    }

    @Test
    public void customProgramPlaysShotByShotAndFinishes() throws Exception {
        chooseThreeSpots();
        assertEquals("Three", text(R.id.program_current));
        assertEquals("3", text(R.id.spot_total));
        // the machine is stepped one shot at a time, and the run waits at each shot until the screen has been read
        machine.setShotsAllowed(0);
        Semaphore read = new Semaphore(0);
        service.addListener(new ServiceAdapter() {
            @Override
            public void onSpotUpdated(SpotEvent event) {
                try {
                    read.tryAcquire(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        playBehindLicence();
        waitFor("queue on, button on stop", () -> machine.isQueueOn() && !play.isStopped());
        List<String> seen = new ArrayList<>();
        for (int shot = 1; shot <= 3; shot++) {
            String count = String.valueOf(shot);
            machine.setShotsAllowed(1);
            waitFor("shot " + shot, () -> text(R.id.spot_current).equals(count));
            seen.add(text(R.id.spot_global) + " " + panel(R.id.display_interval) + " " + panel(R.id.display_speed) + " "
                    + panel(R.id.display_spin) + " " + panel(R.id.display_horizontal) + " " + panel(R.id.display_vertical));
            if (shot == 1) assertTrue(activity.findViewById(R.id.spot_status_container).isShown()); // the panel shows while playing
            read.release();
        }
        assertEquals(Arrays.asList("1 1.0 60 +3 -4 10", "2 2.0 90 -2 +6 30", "3 3.0 120 0 +20 40"), seen);
        waitFor("end of the run", () -> text(R.id.spot_current).equals("0") && play.isStopped() && !machine.isQueueOn());
        // the machine got the spots in order: positions scaled (x5, x2.5), each interval shifted to the next spot, 1.0 s first
        List<String> pushed = new ArrayList<>();
        for (com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot s : machine.getPushed())
            pushed.add(s.getInterval() + " " + s.getPhysics().getVelocity() + " " + s.getPhysics().getSpin() + " "
                    + s.getPhysics().getPosition().getHorizontal() + " " + s.getPhysics().getPosition().getVertical());
        assertEquals(Arrays.asList("1.0 60 3 -20 25", "2.0 90 -2 30 75", "3.0 120 0 100 100"), pushed);
        assertEquals(3, machine.getShots());
        assertEquals("3", text(R.id.spot_global)); // the global counter is kept
        assertTrue(play.isEnabled());
    }

    @Test
    public void repeatingDrillPlaysUntilStopIsPressed() throws Exception {
        chooseDrill();
        assertFalse(activity.findViewById(R.id.spot_total_container).isShown()); // endless: no total
        playBehindLicence();
        waitFor("more shots than one packet, button on stop", () -> machine.getShots() >= 6 && !play.isStopped());
        play.performClick();
        waitFor("queue off and button back to play", () -> !machine.isQueueOn() && play.isStopped() && text(R.id.spot_current).equals("0"));
        int shots = machine.getShots();
        Thread.sleep(400);
        assertEquals(shots, machine.getShots());
        List<com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot> pushed = machine.getPushed();
        assertTrue(pushed.size() > 6);
        for (int i = 0; i < pushed.size(); i++)
            assertEquals(i % 2 == 0 ? 50 : -50, pushed.get(i).getPhysics().getPosition().getHorizontal());
    }

    @Test
    public void machineErrorEndsTheRunWithItsToast() throws Exception {
        chooseDrill();
        playBehindLicence();
        waitFor("playing", () -> machine.getShots() >= 1 && !play.isStopped());
        machine.setErrors(2 | 8); // feeder fault, queue stopped on error
        waitFor("run ended, queue cleared, feeder toast", () -> !machine.isQueueOn() && machine.getLoaded() == 0 && play.isStopped()
                && text(R.id.spot_current).equals("0")
                && activity.getString(R.string.machine_error_feeder).equals(ShadowToast.getTextOfLatestToast()));
        machine.setErrors(0);
    }

    @Test
    public void machineButtonStartsWhenIdleAndStopsAPlayingProgram() throws Exception {
        chooseDrill();
        service.setLicense(new MachineLicense());
        machine.pressStartButton(); // idle: remote play, which asks the machine for the licence (refused)
        waitFor("licence asked", () -> machine.getLicenceChecks() == 1);
        assertTrue(machine.getPushed().isEmpty());
        playBehindLicence();
        waitFor("playing for four frames at least", () -> machine.getShots() >= 4 && !play.isStopped());
        machine.pressStartButton(); // playing: the machine switches its queue off
        waitFor("run finished", () -> !machine.isQueueOn() && play.isStopped() && text(R.id.spot_current).equals("0"));
        Thread.sleep(400);
        assertEquals(1, machine.getLicenceChecks()); // not started again
        assertFalse(machine.isQueueOn());
    }
}
