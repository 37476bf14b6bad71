/*
 * Holds the table name and column-name constants for the spots table, whose rows carry a
 * program_id column beside the _ID inherited from BaseColumns. The outer class cannot be
 * instantiated.
 */
package com.dalrevan.diamante.hmi.android.database.schema;

import android.provider.BaseColumns;

public class SpotTable {
    public static final String TABLE_NAME = "spots";

    private SpotTable() {

    }

    public static abstract class SpotRow implements BaseColumns {

        public static final String COLUMN_NAME_PROGRAM_ID = "program_id";
        public static final String COLUMN_NAME_POSITION = "position";
        /**
         * Vertical and horizontal position columns sit next to the plain position column; these
         * constants fix only the names, not the column types.
         */
        public static final String COLUMN_NAME_POSITION_V = "position_v";
        public static final String COLUMN_NAME_POSITION_H = "position_h";
        public static final String COLUMN_NAME_SPEED = "speed";
        public static final String COLUMN_NAME_SPIN = "spin";
        public static final String COLUMN_NAME_INTERVAL = "interval";

    }
}
