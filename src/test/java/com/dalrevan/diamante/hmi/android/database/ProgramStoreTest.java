/*
 * Exercises the two program stores and the SpotsInfo summary. DiamanteDbHelper instances opened
 * under two user names see only their own programs and spots. DiamanteBasicDb holds a single
 * program in memory and ignores the ids it is given. SpotsInfo reduces a spot list to a count and
 * an order-sensitive hash. The helpers program and spot build models holding only the fields the
 * checks read, and close runs after each test.
 */
package com.dalrevan.diamante.hmi.android.database;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** The two program stores behind DiamanteDataInterface and the SpotsInfo summary the slots compare. */
@RunWith(RobolectricTestRunner.class)
public class ProgramStoreTest {

    /**
     * Two helpers on the same application context that differ only in user name; the first test
     * relies on each helper seeing only its own rows.
     */
    DiamanteDbHelper a = new DiamanteDbHelper(RuntimeEnvironment.getApplication(), "user-a");
    DiamanteDbHelper b = new DiamanteDbHelper(RuntimeEnvironment.getApplication(), "user-b");

    @After
    public void close() {
        a.close();
        b.close();
        // Runs after both helpers are closed and clears program 1 of the memory store, the slot
        // memoryStoreHoldsOneProgramInSavedOrder fills.
        new DiamanteBasicDb().deleteProgram(1);
    }

    /**
     * The title is derived from the slot, so program(2) is titled "P2", the title loadProgram
     * later returns.
     */
    static ProgramModel program(int position) {
        ProgramModel p = new ProgramModel();
        p.setTitle("P" + position);
        p.setPosition(position);
        return p;
    }

    /**
     * The interval is fixed at 2.5 so a reloaded spot can be compared with a known value; only
     * position and speed vary per call.
     */
    static SpotModel spot(int position, int speed) {
        SpotModel s = new SpotModel();
        s.setPosition(position);
        s.setSpeed(speed);
        s.setInterval(2.5);
        return s;
    }

    @Test
    public void databaseKeepsEachUsersProgramsApart() {
        // addProgram returns the new row id, which is positive on success.
        long id = a.addProgram(program(2));
        assertTrue(id > 0);
        assertEquals(-1, a.addProgram(program(2)));     // one program per slot and user
        assertTrue(b.addProgram(program(2)) > 0);       // the same slot for another user
        // Spots are added out of position order (1, then 0) so the reload below shows they come
        // back sorted by position, not by insertion.
        a.addSpot(spot(1, 60), id);
        a.addSpot(spot(0, 40), id);
        // Access by id across users: b gets null on load, and further down an update of a's id
        // through b changes no row.
        assertNull(b.loadProgram(id, true));
        b.deleteProgram(id);                            // not b's program: its spots stay
        assertEquals(2, a.countSpots(id));
        // b's own program is given a's id, so updateProgram is tried on a row b does not own; the
        // count of 0 shows the user filter.
        ProgramModel p = b.getPrograms().get(0);
        p.setId(id);
        assertEquals(0, b.updateProgram(p));

        // With true, loadProgram fills the spots list the speed checks read; the date comes from
        // the store, since program() never sets one.
        p = a.loadProgram(id, true);
        assertEquals("P2", p.getTitle());
        assertNotNull(p.getDate());
        List<Integer> speeds = new ArrayList<>();
        for (SpotModel s : p.getSpots()) speeds.add(s.getSpeed());
        assertEquals(Arrays.asList(40, 60), speeds);   // by position
        assertEquals(2.5, p.getSpots().get(0).getInterval(), 1e-9);
        p.setLoop(true);
        p.setTitle("Warmup");
        assertEquals(1, a.updateProgram(p));
        SpotModel s = p.getSpots().get(0);
        s.setSpeed(45);
        assertEquals(1, a.updateSpot(s));
        // Deletes the second spot (speed 60) by its id, leaving one spot whose speed of 45 is read
        // back through loadSpots.
        assertEquals(1, a.deleteSpot(p.getSpots().get(1).getId()));
        p = a.loadProgram(id, true);
        assertTrue(p.isLoop());
        assertEquals("Warmup", p.getTitle());
        assertEquals(1, a.countSpots(id));
        assertEquals(45, a.loadSpots(id).get(0).getSpeed());
        // Deleting the program also drops a's spots, while b's program in the same slot remains.
        a.deleteProgram(id);
        assertTrue(a.getPrograms().isEmpty());
        assertEquals(0, a.countSpots(id));
        assertEquals(1, b.getPrograms().size());
    }

    @Test
    public void memoryStoreHoldsOneProgramInSavedOrder() {
        DiamanteBasicDb db = new DiamanteBasicDb();
        // The memory store returns 1 for each add, and a second add into the slot replaces the
        // program rather than failing with -1 as the database does.
        assertEquals(1, db.addProgram(program(1)));
        assertEquals(1, db.addProgram(program(1)));     // a new program replaces the slot
        SpotModel first = spot(1, 60), second = spot(0, 40);
        // Spot ids grow with each add, so the second id is larger.
        long id1 = db.addSpot(first, 1), id2 = db.addSpot(second, 1);
        assertTrue(id2 > id1);
        // loadProgram ignores the id it is given (99 here) and returns the held program with its
        // spots sorted by position: second (position 0, speed 40) comes first.
        assertEquals(40, db.loadProgram(99, true).getSpots().get(0).getSpeed());
        // The positions are swapped, and afterwards the spot with speed 60 sorts first.
        first.setPosition(0);
        second.setPosition(1);
        db.updateSpot(second);
        assertEquals(60, db.loadSpots(1).get(0).getSpeed());
        // Deleting the same id twice gives 1 the first time and 0 once the spot is gone.
        assertEquals(1, db.deleteSpot(id1));
        assertEquals(0, db.deleteSpot(id1));
        // countSpots ignores its program id too: 7 still counts the one remaining spot.
        assertEquals(1, db.countSpots(7));
        // After deleteProgram the spots summary is empty, yet getPrograms still reports one entry.
        db.deleteProgram(1);
        assertEquals(0, db.getSpotsInfo(1).getCount());
        assertEquals(1, db.getPrograms().size());
    }

    @Test
    public void spotsInfoChangesWithValuesAndOrder() {
        List<SpotModel> l = new ArrayList<>(Arrays.asList(spot(0, 40), spot(1, 60)));
        // valueOf counts the spots and hashes their values in list order; positions do not enter
        // the hash, so positions 5 and 6 with the same speeds give the same hash.
        SpotsInfo before = SpotsInfo.valueOf(l);
        assertEquals(2, before.getCount());
        assertEquals(before.getHash(), SpotsInfo.valueOf(Arrays.asList(spot(5, 40), spot(6, 60))).getHash());
        // Changing spin alters the hash; once spin is restored, moving the first spot to the end
        // alters it too, so the hash depends on order.
        l.get(1).setSpin(1);
        assertNotEquals(before.getHash(), SpotsInfo.valueOf(l).getHash());
        l.get(1).setSpin(0);
        l.add(l.remove(0));
        assertNotEquals(before.getHash(), SpotsInfo.valueOf(l).getHash());
        // A SpotsInfo made with the no-argument constructor counts zero spots.
        assertEquals(0, new SpotsInfo().getCount());
    }
}
