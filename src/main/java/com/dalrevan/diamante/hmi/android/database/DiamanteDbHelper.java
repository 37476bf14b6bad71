/*
 * Stores programs and their spots in SQLite and ties each program to the uuid given at
 * construction. Program queries, updates and deletes match on both the id and that uuid, while
 * spot queries match only on a program or spot id. Public methods open the readable or writable
 * database and often delegate to an overload that takes an SQLiteDatabase, so a caller can run
 * several steps on one handle inside its own transaction, as deleteProgram does. Inserts and bulk
 * deletes open their own transactions, which nest inside any open one. Many failures are caught
 * and turned into null, an empty list, zero or -1 instead of an exception.
 */
package com.dalrevan.diamante.hmi.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrevan.diamante.hmi.android.database.schema.ProgramTable;
import com.dalrevan.diamante.hmi.android.database.schema.ProgramTable.ProgramRow;
import com.dalrevan.diamante.hmi.android.database.schema.SpotTable;
import com.dalrevan.diamante.hmi.android.database.schema.SpotTable.SpotRow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Database Wrapper
 */
public class DiamanteDbHelper extends SQLiteOpenHelper implements DiamanteDataInterface {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "diamante_v2.db";

    /**
     * Owner key, stamped on each inserted or updated program row and required by every program
     * read, update and delete; spot rows carry no owner, so spot calls are not limited by it.
     */
    protected String uuid;

    public DiamanteDbHelper(Context context, String uuid) {
        // SQLiteOpenHelper opens lazily: the file is created and onCreate runs only on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.uuid = uuid;

    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // SQLite keeps foreign keys off per connection, so this runs on every open; it enforces
        // the spots' program reference, which makes an insert of a spot for a missing program fail
        // and blocks deleting a program that still has spots.
        db.setForeignKeyConstraintsEnabled(true);

    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        // Order matters: each table must exist before the indexes listed after it are created on
        // it.
        for (String sql : SQL_CREATE_ENTRIES)
            db.execSQL(sql);

    }

    /**
     * Nothing is migrated; SQLiteOpenHelper calls this only when the stored version is below
     * DATABASE_VERSION, which is still 1.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Both placeholders must match, so a program owned by another uuid reads as absent and
     * loadProgram returns null.
     */
    private static final String PROGRAM_SELECT_QUERY = "SELECT * FROM programs WHERE _id = ? AND user_uuid = ?";

    /**
     * Load a program from the database, optionally with its spots
     */
    @Override
    public ProgramModel loadProgram(long program_id, boolean spots) {

        ProgramModel p = null;

        String[] args = {String.valueOf(program_id), uuid};

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(PROGRAM_SELECT_QUERY, args);

        try {
            // No matching row leaves p null, and read errors are swallowed, so a lookup that fails
            // before a row is read also yields null rather than an exception.
            if (cursor.moveToFirst()) {

                p = new ProgramModel();

                p.setId(cursor.getLong(cursor.getColumnIndex(ProgramRow._ID)));

                p.setTitle(cursor.getString(cursor.getColumnIndex(ProgramRow.COLUMN_NAME_TITLE)));

                // The column holds epoch milliseconds as written by addProgram and updateProgram;
                // a stored 0 becomes the epoch itself here, whereas getPrograms substitutes the
                // current time.
                long ts = cursor.getLong(cursor.getColumnIndex(ProgramRow.COLUMN_NAME_DATE));

                Date date = new Date(ts);

                p.setDate(date);

                p.setDescription(cursor.getString(cursor.getColumnIndex(ProgramRow.COLUMN_NAME_DESCRIPTION)));

                p.setPosition(cursor.getInt(cursor.getColumnIndex(ProgramRow.COLUMN_NAME_POSITION)));

                // Loop is written as 0 or 1; any nonzero value reads as true.
                p.setLoop(cursor.getInt(cursor.getColumnIndex(ProgramRow.COLUMN_NAME_LOOP)) != 0);

                if (spots) {

                    // Reuses the same handle; the list comes back in position order and is empty,
                    // not null, for a program with no spots.
                    List<SpotModel> spotlist = loadSpots(db, program_id);

                    p.setSpots(spotlist);

                }

            }


        } catch (Exception ex) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return p;


    }

    /**
     * Delete a program and its spots
     */
    public void deleteProgram(long id) {

        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        try {

            // Spots go first because, with foreign keys on, the program row cannot be removed
            // while spots reference it, and only when this user owns the program. deleteSpots
            // nests its transaction in this one, so both deletes commit together or not at all.
            if (loadProgram(id, false) != null)
                deleteSpots(db, id);

            // The delete repeats the uuid match, so for another user's program no row is removed
            // and no error is raised.
            String q = String.format("%s = ? AND %s = ?", ProgramRow._ID, ProgramRow.COLUMN_NAME_USER_UUID);
            String[] args = {String.valueOf(id), uuid};

            db.delete(ProgramTable.TABLE_NAME, q, args);

            // Reached only if nothing threw; an exception from the delete is not caught here, so
            // endTransaction rolls everything back and the exception reaches the caller.
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

    }

    /**
     * Get a list of programs
     */
    private List<ProgramModel> getPrograms(SQLiteDatabase db) {

        ArrayList<ProgramModel> programs = new ArrayList<ProgramModel>();

        // The unique index on user_uuid and position lets each position appear at most once per
        // user, so this order has no ties.
        String q = "SELECT * FROM programs WHERE user_uuid = ? ORDER BY position ASC";
        String[] args = {uuid};

        Cursor cursor = db.rawQuery(q, args);

        try {
            //read the programs
            if (cursor.moveToFirst()) {

                do {
                    ProgramModel sm = new ProgramModel();

                    sm.setId(cursor.getLong(cursor.getColumnIndex(ProgramRow._ID)));

                    sm.setUserUuid(cursor.getString(cursor.getColumnIndex(ProgramRow.COLUMN_NAME_USER_UUID)));

                    sm.setTitle(cursor.getString(cursor.getColumnIndex(ProgramRow.COLUMN_NAME_TITLE)));

                    sm.setDescription(cursor.getString(cursor.getColumnIndex(ProgramRow.COLUMN_NAME_DESCRIPTION)));

                    Long ts = cursor.getLong(cursor.getColumnIndex(ProgramRow.COLUMN_NAME_DATE));

                    Date date = new Date();

                    // A timestamp of 0 or less falls back to now: ts = 0 gives the time of this
                    // call, while ts = 1000 gives one second past the epoch.
                    if (ts > 0)
                        date.setTime(ts);

                    sm.setDate(date);

                    sm.setPosition(cursor.getInt(cursor.getColumnIndex(ProgramRow.COLUMN_NAME_POSITION)));

                    sm.setLoop(cursor.getInt(cursor.getColumnIndex(ProgramRow.COLUMN_NAME_LOOP)) != 0);

                    //add to array list
                    programs.add(sm);

                } while (cursor.moveToNext());


            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Empty when this uuid has no programs; if reading fails partway it holds only the rows
        // read before the error.
        return programs;
    }

    /**
     * Get a list of programs with fields- doesn't load spots
     */
    public List<ProgramModel> getPrograms() {

        SQLiteDatabase db = getReadableDatabase();

        return getPrograms(db);

    }

    /**
     * Add a program
     *
     * @return the new program id
     */
    public long addProgram(ProgramModel program) {
        // The model is changed in place: the overload sets its id and, if it had none, its date.
        SQLiteDatabase db = getWritableDatabase();
        return addProgram(db, program);
    }

    /**
     * Update a program
     *
     * @return The number of updated records
     */
    public int updateProgram(ProgramModel program) {

        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(ProgramRow.COLUMN_NAME_USER_UUID, uuid);
        values.put(ProgramRow.COLUMN_NAME_TITLE, program.getTitle());
        values.put(ProgramRow.COLUMN_NAME_DESCRIPTION, program.getDescription());
        // getDate() must not be null here, because unlike addProgram this method fills in no
        // missing date.
        values.put(ProgramRow.COLUMN_NAME_DATE, program.getDate().getTime());
        values.put(ProgramRow.COLUMN_NAME_POSITION, program.getPosition());
        values.put(ProgramRow.COLUMN_NAME_LOOP, program.isLoop() ? 1 : 0);

        String where = String.format("%s = ? AND %s = ?", ProgramRow._ID,
                ProgramRow.COLUMN_NAME_USER_UUID);
        String[] whereArgs = {String.valueOf(program.getId()), uuid};

        // Returns 0 when the id is absent or owned by another uuid; moving a program onto a
        // position this user already uses breaks the unique index and throws, since nothing here
        // catches it.
        return db.update(ProgramTable.TABLE_NAME, values, where, whereArgs);

    }

    /**
     * Public so a caller can insert within its own transaction on the same handle, into which this
     * one nests.
     */
    public long addProgram(SQLiteDatabase db, ProgramModel program) {

        // Stays -1 if the insert throws, for example on a position this user already has: the
        // exception is caught, the transaction rolls back and the model keeps its old id.
        long id = -1;
        db.beginTransaction();

        try {
            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            values.put(ProgramRow.COLUMN_NAME_TITLE, program.getTitle());
            values.put(ProgramRow.COLUMN_NAME_DESCRIPTION, program.getDescription());
            values.put(ProgramRow.COLUMN_NAME_USER_UUID, uuid);

            // The date is filled on the caller's model too, so after the call the model matches
            // the stored row.
            if (program.getDate() == null)
                program.setDate(new Date());

            values.put(ProgramRow.COLUMN_NAME_DATE, program.getDate().getTime());
            values.put(ProgramRow.COLUMN_NAME_POSITION, program.getPosition());
            values.put(ProgramRow.COLUMN_NAME_LOOP, program.isLoop() ? 1 : 0);

            // Insert the new row, returning the primary key value of the new row
            id = db.insertOrThrow(ProgramTable.TABLE_NAME, null, values);

            program.setId(id);

            db.setTransactionSuccessful();

        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }

        return id;
    }

    /**
     * Add a spot to a program
     *
     * @param spot to add
     * @param id   The program the spot is added to
     * @return The new spots id
     */
    public long addSpot(SpotModel spot, long id) {

        SQLiteDatabase db = getWritableDatabase();

        return addSpot(db, spot, id);

    }

    /**
     * Add a spot with the db , this is for transactions
     */
    public long addSpot(SQLiteDatabase db, SpotModel spot, long id) {

        long sid = -1;
        db.beginTransaction();

        try {
            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            // The program id is not checked here, nor is its owner compared with uuid; with
            // foreign keys on, an id with no program row makes insertOrThrow fail, so -1 is
            // returned and the spot's id is left unchanged.
            values.put(SpotRow.COLUMN_NAME_PROGRAM_ID, id);
            values.put(SpotRow.COLUMN_NAME_SPEED, spot.getSpeed());
            values.put(SpotRow.COLUMN_NAME_SPIN, spot.getSpin());
            values.put(SpotRow.COLUMN_NAME_INTERVAL, spot.getInterval());
            values.put(SpotRow.COLUMN_NAME_POSITION_H, spot.getHorizontal());
            values.put(SpotRow.COLUMN_NAME_POSITION_V, spot.getVertical());
            values.put(SpotRow.COLUMN_NAME_POSITION, spot.getPosition());

            // Insert the new row, returning the primary key value of the new row
            sid = db.insertOrThrow(SpotTable.TABLE_NAME, null, values);

            spot.setId(sid);

            db.setTransactionSuccessful();

        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }

        return sid;
    }

    /**
     * Update a spot
     *
     * @return The number of updated records
     */
    public int updateSpot(SpotModel spot) {

        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();

        // The program id column is left out, so this cannot move a spot to another program.
        values.put(SpotRow.COLUMN_NAME_INTERVAL, spot.getInterval());
        values.put(SpotRow.COLUMN_NAME_SPEED, spot.getSpeed());
        values.put(SpotRow.COLUMN_NAME_SPIN, spot.getSpin());
        values.put(SpotRow.COLUMN_NAME_POSITION_H, spot.getHorizontal());
        values.put(SpotRow.COLUMN_NAME_POSITION_V, spot.getVertical());
        values.put(SpotRow.COLUMN_NAME_POSITION, spot.getPosition());
        String where = String.format("%s = ?", SpotRow._ID);
        // Matches on the primary key alone, so at most one row changes: 1 when the id exists, else
        // 0, whichever program or user it belongs to.
        String[] whereArgs = {String.valueOf(spot.getId())};

        return db.update(SpotTable.TABLE_NAME, values, where, whereArgs);

    }

    /**
     * Delete a spot
     *
     * @return The number of records deleted
     */
    public int deleteSpot(long id) {

        SQLiteDatabase db = getWritableDatabase();

        // Returns 1 if a spot with this id existed, else 0; the program's owner is not checked.
        return db.delete(SpotTable.TABLE_NAME, String.format("%s = ?", SpotRow._ID),
                new String[]{String.valueOf(id)});

    }

    // Spots of a program, ordered by position and then id
    private static final String SPOT_BY_PROGRAM_ID_QUERY = String.format(
            "SELECT * FROM %s WHERE %s=? ORDER BY %s ASC, %s ASC",
            SpotTable.TABLE_NAME, SpotRow.COLUMN_NAME_PROGRAM_ID, SpotRow.COLUMN_NAME_POSITION, SpotRow._ID);

    /**
     * Load a list of spots
     */
    public List<SpotModel> loadSpots(SQLiteDatabase db, long id) {

        // Always a new list: empty for a program with no spots or an unknown id, and holding only
        // the spots read so far if reading fails partway.
        ArrayList<SpotModel> spots = new ArrayList<SpotModel>();
        Cursor cursor = db.rawQuery(SPOT_BY_PROGRAM_ID_QUERY, new String[]{String.valueOf(id)});

        try {
            //read the spots
            if (cursor.moveToFirst()) {

                do {
                    SpotModel sm = new SpotModel();

                    sm.setId(cursor.getLong(cursor.getColumnIndex(SpotRow._ID)));

                    sm.setSpeed(cursor.getInt(cursor.getColumnIndex(SpotRow.COLUMN_NAME_SPEED)));

                    sm.setSpin(cursor.getInt(cursor.getColumnIndex(SpotRow.COLUMN_NAME_SPIN)));

                    sm.setHorizontal(cursor.getInt(cursor.getColumnIndex(SpotRow.COLUMN_NAME_POSITION_H)));

                    sm.setVertical(cursor.getInt(cursor.getColumnIndex(SpotRow.COLUMN_NAME_POSITION_V)));

                    // Interval is the only fractional field and is read as a double from its REAL
                    // column; the other fields are ints.
                    sm.setInterval(cursor.getDouble(cursor.getColumnIndex(SpotRow.COLUMN_NAME_INTERVAL)));

                    sm.setPosition(cursor.getInt(cursor.getColumnIndex(SpotRow.COLUMN_NAME_POSITION)));

                    spots.add(sm);

                } while (cursor.moveToNext());


            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return spots;

    }

    /**
     * Load a list of spots
     */
    public List<SpotModel> loadSpots(long id) {

        SQLiteDatabase db = getReadableDatabase();

        return loadSpots(db, id);

    }

    /**
     * Get the number of spots for this program
     *
     * @param id
     * @return The number of spots
     */
    public int countSpots(long id) {

        SQLiteDatabase db = getReadableDatabase();

        String q = String.format("SELECT COUNT(*) FROM %s WHERE %s = ?", SpotTable.TABLE_NAME,
                SpotRow.COLUMN_NAME_PROGRAM_ID);
        String[] args = {String.valueOf(id)};

        // Returns a cursor positioned at the first row (the only one)
        Cursor c = db.rawQuery(q, args);

        // Stays 0 if the query throws; COUNT(*) itself yields 0 for a program with no spots.
        int n = 0;
        try {

            if (c.moveToFirst()) {
                n = c.getInt(0);
            }

        } catch (Exception ex) {
        } finally {
            // close up the cursor
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return n;
    }

    /**
     * Get info on spots contained in a program
     *
     * @param pid
     * @return The info on the program's spots
     */
    public SpotsInfo getSpotsInfo(long pid) {

        // Built from the full position-ordered spot list loaded here rather than from an aggregate
        // query.
        List<SpotModel> spots = loadSpots(pid);

        return SpotsInfo.valueOf(spots);

    }

    /**
     * Delete all spots of a program
     *
     * @param id The program whose spots are deleted
     */
    public void deleteSpots(long id) {

        SQLiteDatabase db = getWritableDatabase();

        deleteSpots(db, id);

    }

    private void deleteSpots(SQLiteDatabase db, long id) {

        db.beginTransaction();

        try {

            // The long id is formatted straight into the clause, so id 7 appears as the literal 7
            // and no bind arguments are needed.
            db.delete(SpotTable.TABLE_NAME, String.format("%s = %s", SpotRow.COLUMN_NAME_PROGRAM_ID, id), null);

            db.setTransactionSuccessful();

        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Delete all spots
     */
    public void deleteSpots() {

        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        try {
            // With no where clause this removes the spots of every program and every user; program
            // rows stay.
            db.delete(SpotTable.TABLE_NAME, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    // Create a table
    private static final String COMMA_SEP = ",";

    // Data types
    private static final String TEXT_TYPE = " TEXT";
    private static final String REAL_TYPE = " REAL";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String BLOB_TYPE = " BLOB";
    /**
     * DATE is not a storage class in SQLite; this column holds the epoch-millisecond longs that
     * the code writes.
     */
    private static final String DATE_TYPE = " DATE";

    /**
     * Run in order by onCreate. A spot's program id references the programs primary key, and the
     * unique index on user_uuid and position makes any insert or update that gives a user two
     * programs at one position fail.
     */
    private static final String[] SQL_CREATE_ENTRIES =
            {"CREATE TABLE " + ProgramTable.TABLE_NAME + " (" +
                    ProgramRow._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
                    ProgramRow.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
                    ProgramRow.COLUMN_NAME_DESCRIPTION + TEXT_TYPE + COMMA_SEP +
                    ProgramRow.COLUMN_NAME_DATE + DATE_TYPE + COMMA_SEP +
                    ProgramRow.COLUMN_NAME_POSITION + INTEGER_TYPE + COMMA_SEP +
                    ProgramRow.COLUMN_NAME_LOOP + INTEGER_TYPE + COMMA_SEP +
                    ProgramRow.COLUMN_NAME_MODE + INTEGER_TYPE + COMMA_SEP +
                    ProgramRow.COLUMN_NAME_MODE_DATA + BLOB_TYPE + COMMA_SEP +
                    ProgramRow.COLUMN_NAME_USER_UUID + TEXT_TYPE +
                    " )",
                    "CREATE TABLE " + SpotTable.TABLE_NAME + " (" +
                            SpotRow._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
                            SpotRow.COLUMN_NAME_PROGRAM_ID + INTEGER_TYPE + " REFERENCES " + ProgramTable.TABLE_NAME + COMMA_SEP +
                            SpotRow.COLUMN_NAME_SPEED + INTEGER_TYPE + COMMA_SEP +
                            SpotRow.COLUMN_NAME_SPIN + INTEGER_TYPE + COMMA_SEP +
                            SpotRow.COLUMN_NAME_INTERVAL + REAL_TYPE + COMMA_SEP +
                            SpotRow.COLUMN_NAME_POSITION_H + INTEGER_TYPE + COMMA_SEP +
                            SpotRow.COLUMN_NAME_POSITION_V + INTEGER_TYPE + COMMA_SEP +
                            SpotRow.COLUMN_NAME_POSITION + INTEGER_TYPE + " )",
                    "CREATE INDEX program_id_idx ON " + SpotTable.TABLE_NAME + "(" + SpotRow.COLUMN_NAME_PROGRAM_ID + ")",
                    "CREATE INDEX position_idx ON " + SpotTable.TABLE_NAME + "(" + SpotRow.COLUMN_NAME_POSITION + ")",
                    "CREATE INDEX user_uuid_idx ON " + ProgramTable.TABLE_NAME + "(" + ProgramRow.COLUMN_NAME_USER_UUID + ")",
                    "CREATE UNIQUE INDEX user_uuid_position_unique ON " + ProgramTable.TABLE_NAME + "(" +
                            ProgramRow.COLUMN_NAME_USER_UUID + ", " + ProgramRow.COLUMN_NAME_POSITION + ")"};

    private static final String[] SQL_DELETE_ENTRIES =
            {"DROP TABLE IF EXISTS " + SpotTable.TABLE_NAME,
                    "DROP TABLE IF EXISTS " + ProgramTable.TABLE_NAME};

}
