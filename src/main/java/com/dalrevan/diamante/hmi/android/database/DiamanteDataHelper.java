package com.dalrevan.diamante.hmi.android.database;

/**
 * Provide access to a data services
 */
public class DiamanteDataHelper {

    /**
     * Stays null until initInstance runs, so getInstance returns null before that.
     */
    private static DiamanteDataInterface sInstance = null;

    /**
     * Override the data provider. This must be called before get instance
     */
    public static synchronized void initInstance( DiamanteDataInterface data){

        sInstance = data;
    }

    /**
     * Get a reference to a data provider. Call initInstance first to set
     */
    public static synchronized DiamanteDataInterface getInstance() {

        return sInstance;

    }
}
