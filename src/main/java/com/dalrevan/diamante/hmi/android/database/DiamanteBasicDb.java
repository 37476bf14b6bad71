/*
 * Keeps one program in memory, in slot 0 of a static list, so every instance shares the same data
 * while the class is loaded. Each method ignores the program id it is given and reads or changes
 * that single slot. Spots live in the slot program's own list, which is re-sorted by position
 * after each add or update. They are also kept in a static map under ids taken from a static
 * counter, and lookups by spot id scan the list.
 */
package com.dalrevan.diamante.hmi.android.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiamanteBasicDb implements DiamanteDataInterface {
    /**
     * Never changed, so every access goes through slot 0.
     */
    static int index = 0;
    /**
     * Pre-incremented in addSpot, so the first spot gets id 1, and ids keep rising across all
     * instances.
     */
    static long spot_id = 0;
    static long program_id = 1;

    static ArrayList<ProgramModel> db = new ArrayList<ProgramModel>();
    static Map<Long, SpotModel> spots = new HashMap<Long, SpotModel>();


    static {
        spot_id = 0;

        db.clear();
        spots.clear();

        ProgramModel m = new ProgramModel();
        m.setId(program_id);
        db.add(index, m);

    }

    /**
     * Both arguments are ignored; the slot's own object is returned, so changes to it change the
     * store.
     */
    public ProgramModel loadProgram(long program_id, boolean spots) {
        return db.get(index);
    }

    @Override
    public void deleteProgram(long program_id) {

        // The single in-memory program slot is never removed; it is
        // replaced by a blank program instead.
        db.set(index, new ProgramModel(program_id, ""));
    }

    public List<ProgramModel> getPrograms() {
        return db;
    }

    /**
     * Every added program gets id 1 and replaces whatever program held the slot, along with that
     * program's spots.
     */
    public long addProgram(ProgramModel program) {
        program.setId(program_id);
        db.set(index, program);
        return program_id;
    }

    /**
     * Returns 1 even when the program's id differs from the slot's, because the slot is simply
     * overwritten.
     */
    public int updateProgram(ProgramModel program) {
        db.set(index, program);
        return 1;
    }

    @Override
    public long addSpot(SpotModel spot, long program_id) {
        spot.setId(++spot_id);
        spots.put(spot_id, spot);
        db.get(index).getSpots().add(spot);
        sortSpots();
        return spot_id;
    }

    /**
     * Keeps the slot's list in the positions the editor saved, as the database orders spots by
     * position, so a reordered program reads back in its new order.
     */
    private void sortSpots() {
        Collections.sort(db.get(index).getSpots(), new Comparator<SpotModel>() {
            @Override
            public int compare(SpotModel a, SpotModel b) {
                // Collections.sort is stable, so spots at equal positions keep the order they were
                // added in; positions 3, 1, 2 end up as 1, 2, 3.
                return a.getPosition() - b.getPosition();
            }
        });
    }

    private int findSpot(long id) {

        int idx = -1;

        for (int i = 0; i < db.get(index).getSpots().size(); i++) {
            SpotModel s = db.get(index).getSpots().get(i);
            if (s.getId() == id) {
                idx = i;
                break;
            }
        }

        return idx;
    }

    public int updateSpot(SpotModel spot) {

        int count = 0;

        // The map is written before the list lookup, so it takes the spot even when the list has
        // no such id and 0 is returned.
        spots.put(spot.getId(), spot);

        int idx = findSpot(spot.getId());

        if (idx > -1) {
            db.get(index).getSpots().set(idx, spot);
            sortSpots();
            count = 1;
        }

        return count;
    }

    @Override
    public int deleteSpot(long id) {

        int count = 0;

        int idx = findSpot(id);

        if (idx > -1) {
            SpotModel s = db.get(index).getSpots().get(idx);
            spots.remove(s.getId());
            db.get(index).getSpots().remove(idx);
            count = 1;
        }

        return count;
    }

    @Override
    public List<SpotModel> loadSpots(long program_id) {
        return db.get(index).getSpots();
    }

    @Override
    public int countSpots(long program_id) {

        return db.get(index).getSpots().size();

    }

    @Override
    public SpotsInfo getSpotsInfo(long program_id) {
        return SpotsInfo.valueOf(db.get(index).getSpots());
    }


    @Override
    public void deleteSpots(long pid) {
        db.get(index).getSpots().clear();
    }

    @Override
    public void deleteSpots() {
        db.get(index).getSpots().clear();
    }


}
