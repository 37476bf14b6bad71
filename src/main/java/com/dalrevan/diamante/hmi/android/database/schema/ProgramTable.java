/*
 * Holds the table name and column-name constants for the programs table. The outer class cannot be
 * instantiated, and the nested row type also inherits the _ID and _COUNT names from BaseColumns.
 */
package com.dalrevan.diamante.hmi.android.database.schema;

import android.provider.BaseColumns;

public class ProgramTable {

    public static final String TABLE_NAME = "programs";

    private ProgramTable() {

    }

    /**
     * Abstract, so it serves only as a holder of constants and is never created as an object.
     */
    public static abstract class ProgramRow implements BaseColumns {

        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_LOOP = "loop";
        public static final String COLUMN_NAME_USER_UUID = "user_uuid";
        public static final String COLUMN_NAME_MODE = "mode";
        public static final String COLUMN_NAME_MODE_DATA = "mode_data";
        public static final String COLUMN_NAME_POSITION = "position";
    }
}
