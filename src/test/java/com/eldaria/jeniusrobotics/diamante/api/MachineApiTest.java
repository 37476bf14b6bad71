/*
 * Exercises the machine API end to end over UDP on loopback. A MachineStandIn and one shared
 * DiamanteClient are set up once for the class, and every test calls through the same Diamante
 * api. Results are checked three ways: by what a call returns, by the payload the machine recorded
 * for a context and command, and by waiting for a monitor frame, which a listener keeps in a
 * volatile field. All tests share the machine's state and the listeners they add, so several of
 * them clear the queue or turn things off before or after their checks.
 */
package com.eldaria.jeniusrobotics.diamante.api;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.data.UInt16Data;
import com.eldaria.jeniusrobotics.diamante.api.data.DiamanteInfo;
import com.eldaria.jeniusrobotics.diamante.api.data.battery.BatteryStatus;
import com.eldaria.jeniusrobotics.diamante.api.data.license.EncryptedKey;
import com.eldaria.jeniusrobotics.diamante.api.data.license.License;
import com.eldaria.jeniusrobotics.diamante.api.data.license.UMID;
import com.eldaria.jeniusrobotics.diamante.api.data.monitor.MonitorData;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.QueueStatus;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotListData;
import com.eldaria.jeniusrobotics.diamante.api.data.settings.Settings;
import com.eldaria.jeniusrobotics.diamante.api.data.settings.SettingsID;
import com.eldaria.jeniusrobotics.diamante.api.event.BatteryEvent;
import com.eldaria.jeniusrobotics.diamante.api.event.BatteryEventListener;
import com.eldaria.jeniusrobotics.diamante.api.event.QueueEventListener;
import com.eldaria.jeniusrobotics.diamante.api.manual.event.EngineEventListener;
import com.eldaria.jeniusrobotics.diamante.api.manual.event.FeederEventListener;
import com.eldaria.jeniusrobotics.diamante.api.manual.event.ReadyEvent;
import com.eldaria.jeniusrobotics.diamante.api.manual.event.ShotEvent;
import com.eldaria.jeniusrobotics.diamante.api.service.DiamanteServiceAPI;
import com.eldaria.jeniusrobotics.diamante.api.service.data.PIDData;
import com.eldaria.jeniusrobotics.diamante.api.service.position.DiamanteAPIPositionService;
import com.eldaria.jeniusrobotics.diamante.client.DiamanteClient;

import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import diamante.stub.machine.MachineStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The machine API's calls through DiamanteClient.getAPI() connected over UDP on
 * 127.0.0.1 to the machine stand-in (stubs/machine) on free ports.
 */
public class MachineApiTest {

    /**
     * Shared by all tests; created in connect and stopped in disconnect.
     */
    static MachineStandIn machine;
    static DiamanteClient client = new DiamanteClient();
    static Diamante api;
    /**
     * Latest monitor frame, written by the monitor listener and read by polling loops; volatile
     * lets the polling thread see each new frame.
     */
    static volatile MonitorData frame;

    @BeforeClass
    public static void connect() throws Exception {
        int app_port;
        // Port 0 picks a free port, and closing it at once frees that port for the client to use
        // as its app port.
        try (DatagramSocket s = new DatagramSocket(0)) {
            app_port = s.getLocalPort();
        }
        // The machine is told where the app listens, and its own port is read back with getPort
        // for connect below.
        machine = new MachineStandIn(0, "127.0.0.1", app_port);
        // These values come back in the tests: queue size 12 in info and queue status; serial
        // "0042" in info, the settings ID and the UMID; the version in info.
        machine.setQueueSize(12);
        machine.setSerial("0042");
        machine.setFirmwareVersion("v2.1.0-rc.7");
        machine.setFramePeriod(50);
        machine.setTimeScale(10);
        machine.start();
        client.connect("127.0.0.1", app_port, "127.0.0.1", machine.getPort());
        // No call is made until the client reports connected, which must happen within 5 s.
        await("connected", client::isConnected);
        client.setCommandTimeout(2, TimeUnit.SECONDS);
        api = client.getAPI();
        // Registered once so that every test can wait on frames.
        api.getMonitorAPI().addEventListener(m -> frame = m);
    }

    @AfterClass
    public static void disconnect() throws Exception {
        client.disconnect();
        machine.stop();
    }

    /**
     * Sleeps 10 ms between checks and fails once 5 s have passed; the deadline is only tested
     * after a false check, so a condition that turns true in time always passes.
     */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(10))
            if (System.currentTimeMillis() > end) fail("timed out: " + what);
    }

    static void awaitFrame(String what, Predicate<MonitorData> check) throws InterruptedException {
        // frame stays null until the first monitor frame arrives, so it is checked first.
        await(what, () -> frame != null && check.test(frame));
    }

    static void awaitReceived(int context, int command, byte[] bytes) throws InterruptedException {
        // Arrays.equals is false while the machine holds nothing (null) or other bytes for that
        // context and command, so this waits for the exact payload.
        await("request " + context + "." + command, () -> Arrays.equals(bytes, machine.getReceived(context, command)));
    }

    @Test
    public void infoResetAndBattery() throws Exception {
        DiamanteInfo info = api.getInfo();
        assertEquals(12, info.getQueueSize());
        // The serial may carry NUL padding, which is removed before comparing.
        assertEquals("0042", info.getSerial().replace("\0", ""));
        assertEquals("v2.1.0-rc.7", info.getVersion().getVersion());

        api.getEngineAPI().setStatus(true);
        api.getQueueAPI().pushSpot(3, Spot.valueOf(1, 50, 0, 0, 20));
        // The reset check is only meaningful once a frame has shown the engine on and one spot
        // loaded.
        awaitFrame("engine on, one spot loaded", m -> m.getEngine().isOn() && m.getQueue().getLoaded() == 1);
        api.reset();
        awaitFrame("reset", m -> !m.getEngine().isOn() && m.getQueue().getLoaded() == 0);

        BatteryStatus battery = api.getBatteryAPI().getStatus();
        assertEquals(80, battery.getLevel());
        // These are what the machine reports before setBatteryLevel below; the 0.011 delta allows
        // about a hundredth of a volt of rounding.
        assertEquals(12.18, battery.getVoltage(), 0.011);
        BlockingQueue<Integer> levels = new LinkedBlockingQueue<>();
        // a listener that removes itself on its first event does not keep the next one from getting it
        api.getBatteryAPI().addEventListener(new BatteryEventListener() {
            public void valueChanged(BatteryEvent e) { api.getBatteryAPI().removeEventListener(this); }
        });
        // Must still receive the event even though the listener before it removes itself while
        // that event is being delivered.
        api.getBatteryAPI().addEventListener(e -> levels.add(e.getValue()));
        machine.setBatteryLevel(37);
        // The new level must reach the listener within 5 s and also show in the next getStatus
        // call.
        assertEquals(Integer.valueOf(37), levels.poll(5, TimeUnit.SECONDS));
        assertEquals(37, api.getBatteryAPI().getStatus().getLevel());
    }

    @Test
    public void manualControlShowsInMonitorWithItsEvents() throws Exception {
        // Events may arrive on another thread, so they go into a concurrent queue and are checked
        // by polling.
        Queue<String> events = new ConcurrentLinkedQueue<>();
        api.getEngineAPI().addEventListener(new EngineEventListener() {
            public void speedReady(ReadyEvent e) { events.add("engine ready " + e.isReady()); }
            public void ballShot(ShotEvent e) { events.add("shot " + e.isShot()); }
        });
        api.getFeederAPI().addEventListener(new FeederEventListener() {
            public void ballReady(ReadyEvent e) { events.add("ball ready " + e.isReady()); }
            public void ballReleased(ReadyEvent e) { events.add("released " + e.isReady()); }
        });
        api.getPositionAPI().addEventListener(e -> events.add("target ready " + e.isReady()));

        // The commands go out back to back without waits; the frame and event checks below wait
        // for their combined effect.
        api.getEngineAPI().setSpeed(120);
        api.getEngineAPI().setSpin(-20);
        api.getEngineAPI().setStatus(true);
        api.getFeederAPI().setInterval(2.5);
        api.getFeederAPI().setStatus(true);
        api.getPositionAPI().setPosition(30, 40);
        api.getPositionAPI().setStatus(true);
        api.getFeederAPI().feed();
        api.ping();
        api.getMonitorAPI().ping();

        awaitFrame("manual settings", m -> m.getEngine().isOn() && m.getEngine().getSpeed() == 120
                && m.getEngine().getSpin() == -20 && m.getEngine().getHi().getSpeed() == 120
                && m.getFeeder().isOn() && m.getFeeder().getInterval() == 2.5
                && m.getPosition().isOn() && m.getPosition().getH().getSetting() == 30
                && m.getPosition().getV().getSetting() == 40);
        // containsAll ignores order and extra entries, so events from the engine, feeder and
        // positioner may arrive in any order.
        await("events", () -> events.containsAll(Arrays.asList("engine ready true", "ball ready true",
                "target ready true", "released true", "shot true")));
        // Requests at 101.1 and 4.2 must reach the machine with empty payloads.
        awaitReceived(101, 1, new byte[0]);
        awaitReceived(4, 2, new byte[0]);

        api.getEngineAPI().setStatus(false);
        api.getFeederAPI().setStatus(false);
        api.getPositionAPI().setStatus(false);
        // Turning everything off returns the shared machine to idle and must fire the engine-ready
        // event with false, checked next.
        awaitFrame("all off", m -> !m.getEngine().isOn() && !m.getFeeder().isOn() && !m.getPosition().isOn());
        assertTrue(events.contains("engine ready false"));
    }

    @Test
    public void serviceControlAndPid() throws Exception {
        DiamanteServiceAPI service = api.getServiceAPI();
        service.getEngineHi().setPWM(1000);
        service.getEngineHi().brake(true);
        service.getEngineHi().setDebug(true);
        // setPWM(1000) goes out as the little-endian UInt16 bytes of 1000 (0x03E8, so 0xE8, 0x03);
        // brake(true) and setDebug(true) each go out as the single byte 1.
        awaitReceived(203, 4, new UInt16Data(1000).toBytes());
        awaitReceived(203, 5, new byte[]{1});
        awaitReceived(203, 1, new byte[]{1});

        service.getPositionH().moveTo(20);
        service.getPositionH().moveRight(300);
        service.getPositionH().moveRight(300);
        service.getPositionH().moveLeft(300);
        service.getPositionV().moveTo(50);
        service.getPositionV().moveDown(300);
        service.getPositionH().stop();
        service.getPositionV().stop();
        // Each move shifts the reported status by one: horizontal 20 + 1 + 1 − 1 = 21, vertical 50
        // − 1 = 49.
        awaitFrame("moves", m -> m.getPosition().getH().getStatus() == 21 && m.getPosition().getV().getStatus() == 49);
        // stop on each axis sends an empty request, at 204.3 and 205.3.
        awaitReceived(204, 3, new byte[0]);
        awaitReceived(205, 3, new byte[0]);

        // Each controller gets distinct values, so reading back another controller's values would
        // fail.
        service.getEngineHi().setPID(new PIDData(1.5, 0.25, 0.125, 10));
        service.getPositionH().setPID(new PIDData(2, 0.5, 0.75, 20));
        service.getPositionV().setPID(new PIDData(3, 1.25, 0.005, 30));
        assertPid(service.getEngineHi().getPID(), 1.5, 0.25, 0.125, 10);
        assertPid(service.getPositionH().getPID(), 2, 0.5, 0.75, 20);
        DiamanteAPIPositionService v = service.getPositionV();
        assertPid(v.getPID(), 3, 1.25, 0.005, 30);
    }

    /**
     * Each of the four values read back must be within 1e-9 of the one that was set.
     */
    static void assertPid(PIDData pid, double p, double i, double d, double wu) {
        assertEquals(p, pid.getKP().getValue(), 1e-9);
        assertEquals(i, pid.getKI().getValue(), 1e-9);
        assertEquals(d, pid.getKD().getValue(), 1e-9);
        assertEquals(wu, pid.getWu().getValue(), 1e-9);
    }

    @Test
    public void settingsSetReadBackClearedAndUpdated() throws Exception {
        SettingsAPI settings = api.getSettingsAPI();
        Settings s = new Settings();
        s.getWifi().setInit(true);
        s.getWifi().setSsid("Court-3");
        s.getWifi().setPassword("serve-and-volley");
        s.getBeep().setShot(true);
        // set sends the whole Settings object and get reads it back; fields never set, such as the
        // release beep, come back false.
        settings.set(s);
        Settings read = settings.get();
        assertTrue(read.getWifi().isInit());
        assertEquals("Court-3", read.getWifi().getSsid());
        assertEquals("serve-and-volley", read.getWifi().getPassword());
        assertTrue(read.getBeep().isShot());
        assertFalse(read.getBeep().isRelease());

        SettingsID id = settings.getID();
        // Serial and SSID come back as raw ASCII bytes with NUL padding.
        assertEquals("0042", new String(id.getSerial(), StandardCharsets.US_ASCII).replace("\0", ""));
        assertEquals("Court-3", new String(id.getSsid(), StandardCharsets.US_ASCII).replace("\0", ""));

        // After clear, init and the shot beep read false again.
        settings.clear();
        read = settings.get();
        assertFalse(read.getWifi().isInit());
        assertFalse(read.getBeep().isShot());

        // Each update returns whether the machine accepted it; the new SSID and password show up
        // in the machine and in get.
        assertTrue(settings.updateSSID("DIAMANTE-0042".getBytes(StandardCharsets.US_ASCII)));
        assertTrue(settings.updatePassword("match-point".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("DIAMANTE-0042", machine.getSsid());
        assertEquals("match-point", settings.get().getWifi().getPassword());
        // licence material is refused, but each call is answered
        assertFalse(settings.updateLicense(new byte[16]));
        assertFalse(settings.updateMasterKey(new byte[16]));
        assertFalse(settings.updateHashKey(new byte[16]));
    }

    @Test
    public void licenceCallsRefusedAndUmidRead() throws Exception {
        LicenseAPI licence = api.getLicenseAPI();
        License l = new License();
        byte[] session = "session-0123456".getBytes(StandardCharsets.US_ASCII);
        l.setSession(session);
        // Counting from the value at start keeps the final check independent of anything that ran
        // before.
        int checks = machine.getLicenceChecks();
        try {
            licence.verify(l);
            fail("licence accepted");
        } catch (CommandException expected) {
        }
        // Expected payload: 17 bytes with a zero first byte, the 15 session bytes at indexes 1 to
        // 15, and a zero last byte.
        byte[] step0 = new byte[17];
        System.arraycopy(session, 0, step0, 1, session.length);
        assertArrayEquals(step0, machine.getReceived(6, 1));
        try {
            licence.verifyMaster(l);
            fail("master licence accepted");
        } catch (CommandException expected) {
        }
        // verifyMaster and getKey send the same 17 bytes, at commands 5 and 3 of context 6.
        assertArrayEquals(step0, machine.getReceived(6, 5));
        try {
            licence.getKey(new EncryptedKey(session, new byte[16]));
            fail("key given");
        } catch (CommandException expected) {
        }
        assertArrayEquals(step0, machine.getReceived(6, 3));
        // Three refused calls give three checks recorded by the machine.
        assertEquals(checks + 3, machine.getLicenceChecks());

        UMID umid = licence.getUMID();
        assertEquals("0042", new String(umid.getId(), StandardCharsets.US_ASCII).replace("\0", ""));
        assertEquals(16, umid.getHash().length);
    }

    @Test
    public void queueStatusPushOnOffClearAndCompletion() throws Exception {
        QueueAPI queue = api.getQueueAPI();
        AtomicInteger spots = new AtomicInteger(), completed = new AtomicInteger();
        queue.addEventListener(new QueueEventListener() {
            public void onSpotCompleted() { spots.incrementAndGet(); }
            public void onQueueCompleted() { completed.incrementAndGet(); }
        });
        // Clearing first gives an empty queue whatever earlier tests left: size 12, all 12 free.
        queue.clear();
        QueueStatus status = queue.getStatus();
        assertFalse(status.isOn());
        assertEquals(12, status.getSize());
        assertEquals(12, status.getFree());

        Spot[] three = {Spot.valueOf(0.5, 60, 10, -15, 30), Spot.valueOf(1, 70, 0, 0, 40), Spot.valueOf(1.5, 80, -10, 15, 50)};
        // pushSpot returns the number of spots sent, and the machine must have received exactly
        // the SpotListData bytes for id 7 and those spots.
        assertEquals(3, queue.pushSpot(7, three));
        assertArrayEquals(new SpotListData(7, three).toBytes(), machine.getReceived(3, 5));
        status = queue.getStatus();
        assertEquals(3, status.getShots());
        // Free is size minus loaded: 12 − 3 = 9.
        assertEquals(9, status.getFree());
        awaitFrame("pushed", m -> m.getQueue().getId() == 7 && m.getQueue().getLoaded() == 3);
        // These three spots are cleared without running, so they add nothing to the completion
        // counters.
        queue.clear();
        assertEquals(0, queue.getStatus().getShots());

        // Shots are counted from the machine's total at this point.
        int shots = machine.getShots();
        assertEquals(2, queue.pushSpot(8, new Spot[]{Spot.valueOf(0.5, 60, 0, 0, 30), Spot.valueOf(0.5, 65, 0, 0, 35)}));
        queue.on();
        // Running both spots must fire onSpotCompleted twice and onQueueCompleted once, add two
        // machine shots, and leave the queue off.
        await("queue completed", () -> completed.get() == 1);
        assertEquals(2, spots.get());
        assertEquals(shots + 2, machine.getShots());
        assertFalse(queue.getStatus().isOn());

        // The queue is switched off while this spot is still loaded, so its shot count stays 1;
        // clearing afterwards leaves the counters at 2 and 1.
        queue.pushSpot(9, Spot.valueOf(30, 60, 0, 0, 30));
        queue.on();
        assertTrue(queue.getStatus().isOn());
        queue.off();
        status = queue.getStatus();
        assertFalse(status.isOn());
        assertEquals(1, status.getShots());
        queue.clear();
        assertEquals(2, spots.get());
        assertEquals(1, completed.get());
    }
}
