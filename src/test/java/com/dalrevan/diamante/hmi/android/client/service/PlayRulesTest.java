package com.dalrevan.diamante.hmi.android.client.service;

import android.content.Intent;
import android.os.Looper;

import com.dalrevan.diamante.hmi.android.client.service.data.program.Program;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.MultipleProgramsSchema;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.NullSchema;
import com.dalrevan.diamante.hmi.android.client.service.data.spot.Spot;
import com.dalrevan.diamante.hmi.android.client.service.event.ServiceAdapter;
import com.eldaria.jeniusrobotics.diamante.api.data.monitor.MonitorData;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules play and stop rest on without the machine: the service's play-state debounce, the multiple-programs queue. */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {

    /** Monitor frames: '1' queue on, '0' off, 'R' off with the machine's start button pressed. */
    static void frames(DiamanteService service, String frames) {
        for (char c : frames.toCharArray()) {
            MonitorData m = new MonitorData();
            m.getQueue().setOn(c == '1');
            m.getQueue().setReady(c == 'R');
            service.onMonitorUpdate(m);
        }
    }

    @Test
    public void machineButtonSeesTheQueueStateOnlyAfterFourFramesInARow() throws Exception {
        ServiceController<DiamanteService> controller = Robolectric.buildService(DiamanteService.class,
                new Intent(RuntimeEnvironment.getApplication(), DiamanteService.class)).create().startCommand(0, 1);
        DiamanteService service = controller.get();
        AtomicInteger starting = new AtomicInteger();
        service.addListener(new ServiceAdapter() {
            @Override
            public void onQueueStarting() { starting.incrementAndGet(); }
        });
        service.setSchema(new NullSchema());
        // playing; then off for three frames, on for one (a glitch resets the count), off for three: still playing,
        // so the button means stop (nothing to do: the machine stops its own queue)
        frames(service, "1111" + "000" + "1" + "00R");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, starting.get());
        // the fourth off frame in a row: stopped, so the next press means play
        frames(service, "0R");
        for (long end = System.currentTimeMillis() + 5000; starting.get() == 0 && System.currentTimeMillis() < end; )
            Thread.sleep(20);
        assertEquals(1, starting.get());
        controller.destroy();
    }

    static Program program(Spot... spots) {
        Program p = new Program();
        for (Spot s : spots) p.getSpots().add(s);
        return p;
    }

    static Spot spot(double interval, int speed) {
        Spot s = new Spot();
        s.setInterval(interval);
        s.setSpeed(speed);
        return s;
    }

    static String played(SpotQueue q, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot s = q.next();
            b.append(i > 0 ? ", " : "").append(s == null ? "end" : s.getInterval() + " " + s.getPhysics().getVelocity());
        }
        return b.toString();
    }

    @Test
    public void multipleProgramsChainIntervalsAcrossProgramsLoopAndShuffleWholePrograms() {
        MultipleProgramsSchema schema = new MultipleProgramsSchema();
        schema.getPrograms().add(program(spot(2.0, 40), spot(3.0, 50)));
        schema.getPrograms().add(program(spot(1.5, 60)));
        // each spot waits the interval of the spot before it, across programs; the very first waits 1.0 s
        assertEquals("1.0 40, 2.0 50, 3.0 60, end", played(schema.generateQueue(), 4));
        schema.setRepeat(true); // a new round carries the last interval on
        assertEquals("1.0 40, 2.0 50, 3.0 60, 1.5 40, 2.0 50, 3.0 60", played(schema.generateQueue(), 6));
        schema.setRepeat(false);
        schema.setRandom(true); // each program once per round, whole, in either order
        Set<String> orders = new HashSet<>();
        for (int i = 0; i < 200 && orders.size() < 2; i++) {
            String round = played(schema.generateQueue(), 4);
            assertTrue(round, round.equals("1.0 40, 2.0 50, 3.0 60, end") || round.equals("1.0 60, 1.5 40, 2.0 50, end"));
            orders.add(round);
        }
        assertEquals(2, orders.size());
    }
}
