package com.dalrevan.diamante.hmi.android.api.data.program.spot.preset;

import java.text.NumberFormat;

public class IntervalPreset extends NumericPreset
{

  public IntervalPreset()
  {
    this(2.0);

  }

  /**
   * Scale 1 stores the bounds as tenths, 10 to 100, so 2.0 selects index 10.
   */
  public IntervalPreset(double value)
  {
    super(1.0, 10.0, 0.1, value, 1, NumberFormat.getNumberInstance());
    // Keeps 2.0 from printing as "2". The decimal separator follows the default locale.
    formatter.setMinimumFractionDigits(1);

  }

}
