/*
 * Configures NumericPreset with the constants -10.0, 10.0 and 1.0 and a SignedFormatter; the
 * default value is 0.
 */
package com.dalrevan.diamante.hmi.android.api.data.program.spot.preset;

public class SpinPreset extends NumericPreset {
    public SpinPreset()
    {
        this(0);
    }

    public SpinPreset(int value)
    {
        super(-10.0, 10.0, 1.0, value, 0, new SignedFormatter());
    }
}
