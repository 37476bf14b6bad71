/*
 * Configures NumericPreset with the constants 0.0, 40.0 and 1.0 and an integer NumberFormat; the
 * default value is 20.
 */
package com.dalrevan.diamante.hmi.android.api.data.program.spot.preset;

import java.text.NumberFormat;

public class VerticalPreset extends NumericPreset {
    public VerticalPreset()
    {
        this(20);
    }

    public VerticalPreset(int value)
    {
        super(0.0, 40.0, 1.0, value, 0, NumberFormat.getIntegerInstance());
    }
}
