package com.dalrevan.diamante.hmi.android.api.data.program.spot.preset;

import java.text.NumberFormat;

public class SpeedPreset extends NumericPreset
{
  /**
   * Converts kilometres to miles. Only the text is converted: 60 is shown as 37, and values and
   * indexes stay unconverted.
   */
  public static final double MPH_FACTOR = 0.621371;
  /**
   * Static, so the unit applies to every SpeedPreset at once.
   */
  private static boolean     mph        = false;

  public SpeedPreset()
  {
    this(30);
  }

  public SpeedPreset(int value)
  {
    // 30 to 150 in steps of 5 gives 25 indexes.
    super(30, 150, 5, value, 0, NumberFormat.getIntegerInstance());
  }

  /**
   * @param mph_units true to format speeds in miles per hour
   */
  public static void setMpH(boolean mph_units)
  {
    SpeedPreset.mph = mph_units;
  }

  /**
   * @return true if speeds are formatted in miles per hour
   */
  public static boolean isMph()
  {
    return mph;
  }

  @Override
  protected String format(Double value)
  {
    if (mph)
      return super.format(value * MPH_FACTOR);
    else
      return super.format(value);
  }
}
