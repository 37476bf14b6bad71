/*
 * Declares the program and spot operations that DiamanteBasicDb serves from one in-memory slot and
 * DiamanteDbHelper serves from SQLite tables; program ids are longs, and addProgram and addSpot
 * return the new record's id.
 */
package com.dalrevan.diamante.hmi.android.database;

import java.util.List;

/**
 * Interface for the diamante database
 */
public interface DiamanteDataInterface {

    ProgramModel loadProgram(long program_id, boolean spots);

    void deleteProgram(long id);

    List<ProgramModel> getPrograms();

    long addProgram(ProgramModel program);

    int updateProgram(ProgramModel program);

    long addSpot(SpotModel spot, long program_id);

    int updateSpot(SpotModel spot);

    int deleteSpot(long id);

    List<SpotModel> loadSpots(long program_id);

    int countSpots(long program_id);

    SpotsInfo getSpotsInfo(long program_id);

    void deleteSpots(long pid);

    void deleteSpots();
}
