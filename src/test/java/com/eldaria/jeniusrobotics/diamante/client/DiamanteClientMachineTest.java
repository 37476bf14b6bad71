/*
 * Runs a DiamanteClient against a MachineStandIn on loopback UDP, so every test begins with a
 * finished handshake. The listener is called on client threads, so it passes results back through
 * volatile fields, latches and an atomic counter. The test thread reads these only after awaiting
 * a latch with a timeout.
 */
package com.eldaria.jeniusrobotics.diamante.client;

import com.eldaria.jeniusrobotics.diamante.api.data.DiamanteInfo;
import com.eldaria.jeniusrobotics.diamante.api.data.license.License;
import com.eldaria.jeniusrobotics.diamante.api.data.monitor.MonitorData;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotQueue;
import com.eldaria.jeniusrobotics.diamante.client.monitor.MonitorRunner;
import com.eldaria.jeniusrobotics.diamante.client.queue.SpotEvent;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import diamante.stub.machine.MachineStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * DiamanteClient over UDP on 127.0.0.1 against the machine stand-in (stubs/machine): handshake,
 * status calls, monitor frames, the licence refusal, and a queue played to its end.
 */
public class DiamanteClientMachineTest {

    MachineStandIn machine;
    DiamanteClient client = new DiamanteClient();
    /**
     * frames waits for three monitor updates, not one, so the frames are shown to keep coming.
     */
    CountDownLatch connected = new CountDownLatch(1), frames = new CountDownLatch(3), completed = new CountDownLatch(1);
    volatile DiamanteInfo info;
    volatile MonitorData monitor;
    /**
     * Starts true, so the queue test fails unless onQueueCompleted actually reports false.
     */
    volatile boolean queue_error = true;
    AtomicInteger played = new AtomicInteger();

    @Before
    public void connect() throws Exception {
        // Binding port 0 gets a free port from the system, and the socket is closed at once so the
        // client can bind that port itself.
        int app_port;
        try (DatagramSocket s = new DatagramSocket(0)) {
            app_port = s.getLocalPort();
        }
        // Port 0 lets the machine pick its own port, which is read back with getPort(). The app
        // port tells the machine where to send.
        machine = new MachineStandIn(0, "127.0.0.1", app_port);
        machine.setQueueSize(12);
        machine.setFirmwareVersion("v1.2.3-beta.45");
        machine.setFramePeriod(100);
        machine.setTimeScale(10);
        machine.start();
        // The level is set after start(), and the test expects 42 both from a status call and in
        // later monitor frames.
        machine.setBatteryLevel(42);
        client.addClientListener(listener);
        client.connect("127.0.0.1", app_port, "127.0.0.1", machine.getPort());
        assertTrue("handshake", connected.await(10, TimeUnit.SECONDS));
    }

    ClientListener listener = new ClientListener() {
        public void onConnected(DiamanteInfo i) { info = i; connected.countDown(); }
        public void onDisconnected() { }
        public void onConnectionError() { }
        public void onConnectionLost() { }
        public void onQueuePlay() { }
        public void onQueueCompleted(boolean error) { queue_error = error; completed.countDown(); }
        // Counts are added up because one update may report several spots shot since the last one.
        public void onQueueSpotUpdate(SpotEvent e) { played.addAndGet(e.getCount()); }
        public void onMonitorUpdate(MonitorData m) { monitor = m; frames.countDown(); }
    };

    @After
    public void disconnect() throws Exception {
        client.disconnect();
        machine.stop();
    }

    @Test
    public void statusCallsAndMonitorFrames() throws Exception {
        assertEquals(12, info.getQueueSize());
        assertEquals("v1.2.3-beta.45", info.getVersion().getVersion());
        assertEquals(42, client.getAPI().getBatteryAPI().getStatus().getLevel());
        assertTrue("monitor frames", frames.await(5, TimeUnit.SECONDS));
        assertEquals(42, monitor.getBattery().getLevel());
        // The machine refuses a licence, so setLicense gives false.
        assertFalse("machine licence refused", client.setLicense(new License()));
    }

    @Test
    public void playsQueueToTheEnd() throws Exception {
        // The one-element array is a counter that the anonymous queue can change. next() hands out
        // intervals 5.0, 4.0 … 1.0 and then null.
        final int[] left = {5};
        client.play(new SpotQueue() {
            public int size() { return left[0]; }
            public Spot next() { return left[0] == 0 ? null : Spot.valueOf(--left[0] + 1.0, 50, 0, 10, 20); }
            // The index is the number of spots handed out so far: 5 minus those left.
            public int getIndex() { return 5 - left[0]; }
            public void reset() { left[0] = 5; }
        }, listener);
        assertTrue("queue completed", completed.await(20, TimeUnit.SECONDS));
        assertFalse(queue_error);
        assertEquals(5, machine.getShots());
        assertEquals(5, played.get());
        assertFalse(machine.isQueueOn());
    }

    @Test
    public void disconnectEndsTheMonitorTicker() throws Exception {
        // Reflection reaches the monitor runner's private scheduler, so the test can check that
        // disconnect shuts it down. awaitTermination is true only once it has shut down and its
        // tasks have ended.
        Field f = MonitorRunner.class.getDeclaredField("scheduler");
        f.setAccessible(true);
        ExecutorService ticker = (ExecutorService) f.get(client.monitor_runner);
        client.disconnect();
        assertTrue("ticker thread ended", ticker.awaitTermination(2, TimeUnit.SECONDS));
    }
}
