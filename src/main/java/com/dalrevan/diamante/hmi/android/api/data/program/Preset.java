/*
 * Abstract base for a value picked from an ordered list of steps by index, where -1 means nothing
 * is selected; subclasses turn indices into typed values, display strings, a maximum index and a
 * validity check.
 */
package com.dalrevan.diamante.hmi.android.api.data.program;

public abstract class Preset<T>
{
  protected int          index = -1;

  public abstract T      getValue();

  public abstract T[]    getValues();

  public abstract void   setValue(T value);

  public int getIndex()
  {
    return index;
  }

  public void setIndex(int index)
  {
    this.index = index;
  }

  public abstract boolean isValid();

  public abstract String getValueFormatted();

  public abstract String getValueFormatted(int index);

  public abstract String[] getValuesFormatted();

  public abstract T getValue(int index);

  public abstract int getMaxIndex();

}
