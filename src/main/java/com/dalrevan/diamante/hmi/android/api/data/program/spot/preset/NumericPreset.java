package com.dalrevan.diamante.hmi.android.api.data.program.spot.preset;

import com.dalrevan.diamante.hmi.android.api.data.program.Preset;

import java.text.NumberFormat;

/**
 * NumericPreset represents a double value between a minimum value and a
 * maximum value with a fixed step, selected by index. Bounds and step are
 * stored as integers scaled by 10^scale.
 */
public class NumericPreset extends Preset<Double>
{
  int           scale     = 1;
  int           index_max = 0;
  int           min;
  int           max;
  int           step;
  NumberFormat  formatter;

  /**
   * Example for speed: min 30, max 150, step 5 and scale 0 give index_max (150 - 30) / 5 = 24.
   * Scaled bounds are truncated toward zero.
   */
  public NumericPreset(double min, double max, double step, double default_value, int scale,
      NumberFormat formatter)
  {
    this.scale = scale;
    this.min = (int) (min * Math.pow(10, scale));
    this.max = (int) (max * Math.pow(10, scale));
    this.step = (int) (step * Math.pow(10, scale));
    // Computed from the unscaled arguments. The cast truncates, so a range that isn't a whole
    // number of steps drops the last partial step.
    index_max = (int) ((max - min) / step);

    this.formatter = formatter;

    this.setValue(default_value);

  }

  /**
   * @return the min
   */
  public double getMin()
  {
    // Returns the scaled bound, for example 10 for an interval minimum of 1.0.
    return min;
  }

  /**
   * @return the max
   */
  public double getMax()
  {
    return max;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.dalrevan.diamante.hmi.android.api.data.program.Preset#getValues
   * ()
   */
  @Override
  public Double[] getValues()
  {
    Double[] items = new Double[index_max + 1];
    for (int i = 0; i < items.length; i++)
    {
      items[i] = getValue(i);
    }
    return items;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.dalrevan.diamante.hmi.android.api.data.program.Preset#getValue
   * ()
   */
  @Override
  public Double getValue()
  {
    return getValue(index);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.dalrevan.diamante.hmi.android.api.data.program.Preset#getValue
   * (int)
   */
  @Override
  public Double getValue(int index)
  {
    // Index -1 yields min - step, for example 25 for speed. That is below min, so isValid fails.
    int v = (min + (step * index));
    if (v >= min && v <= max)
      return (double) v / Math.pow(10, scale);

    return (double) v / Math.pow(10, scale);
  }

  @Override
  public void setValue(Double value)
  {
    index = -1;
    // Example: speed 60 gives (60 - 30) % 5 = 0, so the index is (60 - 30) / 5 = 6. Off-grid or
    // out-of-range values leave the index at -1. The cast truncates, so an interval of 2.05 scales
    // to 20 and is accepted as 2.0.
    int iv = (int) (value * Math.pow(10, scale));
    int v = (iv - min) % step;
    if (step != 0 && v == 0)
    {
      int vv = (iv - min) / step;
      this.setIndex(vv);
    }
  }

  @Override
  public void setIndex(int index)
  {
    this.index = -1;
    if (index >= 0 && index <= index_max)
      this.index = index;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dalrevan.diamante.hmi.android.api.data.program.Preset#
   * getMaxIndex()
   */
  @Override
  public int getMaxIndex()
  {
    return index_max;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.dalrevan.diamante.hmi.android.api.data.program.Preset#getValueFormatted
   * ()
   */
  @Override
  public String getValueFormatted()
  {
    if (this.getIndex() > -1)
      return format(this.getValue());
    else
      return "·";
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.dalrevan.diamante.hmi.android.api.data.program.Preset#getValueFormatted
   * (int)
   */
  @Override
  public String getValueFormatted(int index)
  {
    return format(this.getValue(index));
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dalrevan.diamante.hmi.android.api.data.program.Preset#
   * getValuesFormatted()
   */
  @Override
  public String[] getValuesFormatted()
  {
    Double[] v = getValues();
    String[] fv = new String[v.length];
    for (int i = 0; i < v.length; i++)
    {
      fv[i] = format(v[i]);
    }
    return fv;
  }

  protected String format(Double value)
  {
    return formatter.format(value);
  }

  @Override
  public boolean isValid()
  {
    // min and max are scaled, so compare against them in the value's units
    double factor = Math.pow(10, scale);
    return (getValue() >= min / factor && getValue() <= max / factor ? true : false);
  }

}
