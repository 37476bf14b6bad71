/*
 * Process-wide slot for one DiamantePremium; getInstance returns null until initInstance stores
 * one, and both methods lock the class.
 */
package com.dalrevan.diamante.hmi.android.license.extras;

public class DiamantePremiumHelper {
    private static DiamantePremium sInstance = null;

    public static synchronized void initInstance(DiamantePremium data) {
        sInstance = data;
    }

    public static synchronized DiamantePremium getInstance() {
        return sInstance;
    }

}
