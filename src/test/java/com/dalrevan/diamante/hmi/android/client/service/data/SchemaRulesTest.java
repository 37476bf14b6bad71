/*
 * Plain JUnit tests, with no Android runner, of the spot queues the schema objects generate for
 * the machine. They cover ProgramSchema and MultipleProgramsSchema ordering, the interval shift,
 * repeat and shuffle, empty schemas, the AlternateSchema and RandomSchema presets, and
 * SpotConverter's position scaling in both directions. Each test builds schema spots with spot,
 * then reads a generated queue through play. play turns each machine spot into interval@horizontal
 * text, so a whole sequence compares as one string.
 */
package com.dalrevan.diamante.hmi.android.client.service.data;

import com.dalrevan.diamante.hmi.android.client.service.data.program.Program;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.AlternateSchema;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.MultipleProgramsSchema;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.ProgramSchema;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.RandomSchema;
import com.dalrevan.diamante.hmi.android.client.service.data.spot.Spot;
import com.dalrevan.diamante.hmi.android.client.service.data.spot.converter.SpotConverter;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotQueue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.*;

/** The queues the schemas hand to the machine: order, interval shift, loop and shuffle, and position scaling. */
public class SchemaRulesTest {

    /**
     * Speed is fixed at 60 because these tests read only the interval and the positions.
     */
    static Spot spot(double interval, int h, int v) {
        Spot s = new Spot();
        s.setInterval(interval);
        s.setSpeed(60);
        s.setHorizontal(h);
        s.setVertical(v);
        return s;
    }

    /** "interval@horizontal" of the next n spots, or "end". */
    static List<String> play(SpotQueue q, int n) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot s = q.next();
            // A null from next marks the end of the queue. The list still gets n entries, so the
            // comparison shows how many spots came before the end.
            out.add(s == null ? "end" : s.getInterval() + "@" + s.getPhysics().getPosition().getHorizontal());
        }
        return out;
    }

    @Test
    public void programQueueShiftsIntervalsAndLoops() {
        ProgramSchema p = new ProgramSchema();
        p.add(spot(2.0, 1, 0));
        p.add(spot(3.0, 2, 0));
        p.add(spot(4.0, 3, 0));
        // The size counts the spots while the program runs once.
        assertEquals(3, p.getSize());
        // each spot waits the interval of the one before it; the very first shot waits 1 s
        assertEquals("[1.0@5, 2.0@10, 3.0@15, end]", play(p.generateQueue(), 4).toString());
        p.setRepeat(true);
        // With repeat on, the size is -1, meaning an endless queue.
        assertEquals(-1, p.getSize());
        // In the second round the first spot waits 4.0, the interval of the last spot, so the
        // shift carries across the loop.
        assertEquals("[1.0@5, 2.0@10, 3.0@15, 4.0@5]", play(p.generateQueue(), 4).toString());
    }

    @Test
    public void multipleProgramsChainAcrossProgramsWithLoopAndShuffle() {
        MultipleProgramsSchema m = new MultipleProgramsSchema();
        Program a = new Program(), b = new Program();
        a.getSpots().add(spot(2.0, 1, 0));
        a.getSpots().add(spot(3.0, 2, 0));
        b.getSpots().add(spot(1.5, 3, 0));
        m.getPrograms().add(a);
        m.getPrograms().add(b);
        // b's spot waits a's last interval of 3.0, so the shift runs across the program boundary.
        assertEquals("[1.0@5, 2.0@10, 3.0@15, end]", play(m.generateQueue(), 4).toString());
        m.setRepeat(true);
        // After the loop, a's first spot waits b's 1.5.
        assertEquals("[1.0@5, 2.0@10, 3.0@15, 1.5@5]", play(m.generateQueue(), 4).toString());
        m.setRandom(true);
        m.setRepeat(false);
        SpotQueue q = m.generateQueue();
        // Shuffled without repeat, each of the three spots comes once, so the three labels are
        // distinct and the queue then ends.
        Set<String> round = new HashSet<>(play(q, 3));
        assertEquals(3, round.size());
        assertNull(q.next());
    }

    @Test
    public void schemasWithoutSpotsGiveEmptyQueues() {
        // An empty program ends at once rather than producing any spot.
        assertEquals("[end]", play(new ProgramSchema().generateQueue(), 1).toString());
        MultipleProgramsSchema m = new MultipleProgramsSchema();
        m.setRandom(true);
        // A shuffled schema with no programs also ends at once.
        assertEquals("[end]", play(m.generateQueue(), 1).toString());
        Program a = new Program();
        a.getSpots().add(spot(2.0, 1, 0));
        a.getSpots().add(spot(3.0, 2, 0));
        m.getPrograms().add(a);
        m.getPrograms().add(new Program());         // the last program has no spots: a's last one wraps
        m.setRandom(false);
        m.setRepeat(true);
        // The empty program adds nothing, so the loop returns to a's first spot, which waits a's
        // last interval of 3.0.
        assertEquals("[1.0@5, 2.0@10, 3.0@5]", play(m.generateQueue(), 3).toString());
    }

    @Test
    public void presetQueuesAlternateOrDrawBetweenScaledPositions() {
        AlternateSchema alt = new AlternateSchema();
        alt.setInterval(2.5);
        alt.setHorizontal1(-4);
        alt.setHorizontal2(4);
        alt.setVertical1(3);
        alt.setHasH2(true);
        SpotQueue q = alt.generateQueue();
        // The queue alternates -4 and 4, scaled by 5 to 20 and -20. Every spot keeps the preset's
        // 2.5 interval, with no 1.0 first shot.
        assertEquals("[2.5@20, 2.5@-20, 2.5@20]", play(q, 3).toString());
        q.reset();
        // After reset the queue starts again from the first spot. Vertical 3 times 2.5 is 7.5,
        // truncated to 7.
        assertEquals(7, q.next().getPhysics().getPosition().getVertical());
        RandomSchema r = new RandomSchema();
        r.setHorizontal1(2);
        r.setHorizontal2(6);
        r.setHasH2(true);
        q = r.generateQueue();
        for (int i = 0; i < 50; i++) {
            int h = q.next().getPhysics().getPosition().getHorizontal();
            // Horizontals drawn between 2 and 6 are scaled by 5 into 10 to 30, and the test
            // expects 30 itself never to come up in 50 draws.
            assertTrue(h >= 10 && h < 30);
        }
    }

    @Test
    public void spotConverterScalesPositionsForTheMachineAndBack() {
        // Horizontal scales by 5 (20 becomes 100, -7 becomes -35). Vertical scales by 2.5 with
        // truncation (40 becomes 100, 3 becomes 7).
        assertEquals(100, SpotConverter.scaleHorizontal(20));
        assertEquals(-35, SpotConverter.scaleHorizontal(-7));
        assertEquals(100, SpotConverter.scaleVertical(40));
        assertEquals(7, SpotConverter.scaleVertical(3));
        // The round trip restores -7 and 3 even though vertical 3 became 7 on the way out.
        Spot back = SpotConverter.valueOf(SpotConverter.valueOf(spot(2.0, -7, 3)));
        assertEquals(-7, back.getHorizontal());
        assertEquals(3, back.getVertical());
    }
}
