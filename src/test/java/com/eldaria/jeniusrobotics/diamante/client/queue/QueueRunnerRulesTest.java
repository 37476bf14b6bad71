package com.eldaria.jeniusrobotics.diamante.client.queue;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.jeniusrobotics.diamante.api.QueueAPI;
import com.eldaria.jeniusrobotics.diamante.api.data.DiamanteInfo;
import com.eldaria.jeniusrobotics.diamante.api.data.monitor.MonitorData;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotQueue;
import com.eldaria.jeniusrobotics.diamante.client.ClientListener;
import com.eldaria.jeniusrobotics.diamante.client.DiamanteClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import diamante.stub.machine.MachineStandIn;

import static org.junit.Assert.*;

/**
 * The rules playing rests on: QueueRunner's push/pop arithmetic against a queue smaller than the program, its push
 * retries with fresh ids and its resume when the machine already holds the id. Against the machine stand-in on free
 * ports, through a bare DiamanteClient; push failures come from a QueueAPI wrapped around the machine's.
 */
public class QueueRunnerRulesTest {
    MachineStandIn machine;
    DiamanteClient client = new DiamanteClient();
    CountDownLatch connected = new CountDownLatch(1);

    @Before
    public void connect() throws Exception {
        int app_port;
        try (DatagramSocket s = new DatagramSocket(0)) {
            app_port = s.getLocalPort();
        }
        machine = new MachineStandIn(0, "127.0.0.1", app_port);
        machine.setQueueSize(6);
        machine.setFramePeriod(50);
        machine.setTimeScale(5);
        machine.start();
        client.addClientListener(new ClientListener() {
            public void onConnected(DiamanteInfo i) { connected.countDown(); }
            public void onDisconnected() { }
            public void onConnectionError() { }
            public void onConnectionLost() { }
            public void onQueuePlay() { }
            public void onQueueCompleted(boolean error) { }
            public void onQueueSpotUpdate(SpotEvent e) { }
            public void onMonitorUpdate(MonitorData m) { }
        });
        client.connect("127.0.0.1", app_port, "127.0.0.1", machine.getPort());
        assertTrue("handshake", connected.await(20, TimeUnit.SECONDS));
    }

    @After
    public void disconnect() throws Exception {
        client.disconnect();
        machine.stop();
    }

    /** Ten spots told apart by speed (30..39). */
    static SpotQueue tenSpots() {
        return new SpotQueue() {
            int i = 0;
            public int size() { return 10; }
            public Spot next() { return i == 10 ? null : Spot.valueOf(1.0, 30 + i++, 0, 0, 50); }
            public int getIndex() { return i; }
            public void reset() { i = 0; }
        };
    }

    static class Run implements QueueListener {
        final List<SpotEvent> events = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch done = new CountDownLatch(1);
        volatile boolean error;
        public void onQueuePlay() { }
        public void onQueueCompleted(boolean e) { error = e; done.countDown(); }
        public void onQueueSpotUpdate(SpotEvent e) { events.add(e); }
    }

    /**
     * The machine's queue API, recording each push (id, spot count); the plan says per push attempt what goes wrong:
     * 'd' delivered but its answer lost, 'x' lost before the machine, 'i' delivered and then the pushing thread
     * interrupted, anything else nothing.
     */
    QueueAPI pushes(String plan, List<int[]> log) {
        QueueAPI real = client.getAPI().getQueueAPI();
        return (QueueAPI) Proxy.newProxyInstance(QueueAPI.class.getClassLoader(), new Class<?>[]{QueueAPI.class}, (p, m, args) -> {
            char c = '-';
            if (m.getName().equals("pushSpot")) {
                c = log.size() < plan.length() ? plan.charAt(log.size()) : '-';
                log.add(new int[]{(Integer) args[0], ((Spot[]) args[1]).length});
            }
            if (c == 'x') throw new CommandException("lost");
            try {
                Object result = m.invoke(real, args);
                if (c == 'd') throw new CommandException("answer lost");
                if (c == 'i') Thread.currentThread().interrupt();
                return result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    Run play(QueueAPI api) throws Exception {
        Run run = new Run();
        QueueRunner runner = new QueueRunner(client.getInfo().getQueueSize(), api, tenSpots(), run);
        client.getAPI().getMonitorAPI().addEventListener(runner);
        runner.setInterval(50);
        runner.setRetries(2);
        runner.start();
        assertTrue("run completed", run.done.await(30, TimeUnit.SECONDS));
        return run;
    }

    List<Integer> speeds() {
        List<Integer> s = new ArrayList<>();
        for (Spot spot : machine.getPushed()) s.add(spot.getPhysics().getVelocity());
        return s;
    }

    static final List<Integer> TEN = Arrays.asList(30, 31, 32, 33, 34, 35, 36, 37, 38, 39);

    @Test
    public void pushesPacketsIntoFreeSlotsAndPopsWhatWasShot() throws Exception {
        List<int[]> log = new ArrayList<>();
        Run run = play(pushes("", log));
        assertFalse(run.error);
        // the queue holds 6: packets of at most 4, never more than the free slots, so the machine refused none
        assertEquals(4, log.get(0)[1]);
        int sum = 0;
        for (int i = 0; i < log.size(); i++) {
            assertEquals(i + 1, log.get(i)[0]);
            assertTrue(log.get(i)[1] <= 4);
            sum += log.get(i)[1];
        }
        assertEquals(10, sum);
        assertEquals(TEN, speeds());
        assertEquals(10, machine.getShots());
        // each pop reports the last spot shot, its running index and how many were shot since the previous report
        int index = 0;
        for (SpotEvent e : run.events) {
            assertEquals(index + e.getCount(), e.getIndex());
            assertEquals(30 + e.getIndex() - 1, e.getSpot().getPhysics().getVelocity());
            index = e.getIndex();
        }
        assertEquals(10, index);
        assertFalse(machine.isQueueOn());
    }

    @Test
    public void pushRetriesWithFreshIdsResumesByIdAndGivesUp() throws Exception {
        List<int[]> log = new ArrayList<>();
        Run run = play(pushes("xxx", log)); // never reaches the machine: 1 + 2 retries, then the run ends in error
        assertTrue(run.error);
        assertEquals(3, log.size());
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(log.get(0)[0], log.get(1)[0], log.get(2)[0]));
        assertTrue(machine.getPushed().isEmpty());

        log.clear();
        // the first packet arrives but its answer is lost: the machine shows id 1, so it is not sent again;
        // the second is lost: it is sent again under a fresh id
        run = play(pushes("dx", log));
        assertFalse(run.error);
        assertEquals(TEN, speeds());
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(log.get(0)[0], log.get(1)[0], log.get(2)[0]));
        assertEquals(log.get(1)[1], log.get(2)[1]);
        assertEquals(10, machine.getShots());
    }

    @Test
    public void interruptAfterATopUpClearsTheMachineQueue() throws Exception {
        machine.setShotsAllowed(0); // the machine holds what it gets
        List<int[]> log = new ArrayList<>();
        play(pushes("-i", log)); // the top-up while playing is followed by an interrupt outside any wait
        assertEquals(2, log.size());
        for (int i = 0; i < 100 && machine.getLoaded() > 0; i++) Thread.sleep(20);
        assertEquals(0, machine.getLoaded());
        assertFalse(machine.isQueueOn());
    }
}
