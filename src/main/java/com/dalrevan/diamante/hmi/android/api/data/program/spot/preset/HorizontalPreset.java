package com.dalrevan.diamante.hmi.android.api.data.program.spot.preset;

public class HorizontalPreset extends NumericPreset
{

  /**
   * Creates a new fixed step horizontal preset formatted with an explicit sign.
   */
  public HorizontalPreset()
  {
    this(0);
  }

  /**
   * Range -20 to +20 in steps of 1 gives 41 indexes, and index 20 is 0.
   */
  public HorizontalPreset(int value)
  {
    super(-20, 20, 1, value, 0, new SignedFormatter());

  }

}
