/*
 * Selects one program mode from a fixed list, pairing each PresetTypes constant except NONE with a
 * localized title and description read from resources. The inherited index is both the position in
 * the enum's declaration order and the position in the map's insertion order, which run through
 * the same sequence from FIXED to RANDOM_HV. This lets getValue, getValuesFormatted and
 * getDescriptionFormatted translate an index directly. Index -1 means no selection and reads back
 * as NONE.
 */
package com.dalrevan.diamante.hmi.android.api.data.program.spot.preset;

import android.content.Context;

import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.api.data.program.Preset;
import com.dalrevan.diamante.hmi.android.api.data.program.PresetTypes;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ModePreset extends Preset<PresetTypes>
{

  /**
   * Insertion order must match PresetTypes declaration order so that the i-th title from
   * getValuesFormatted belongs to values[i].
   */
  LinkedHashMap<PresetTypes, Mode>
                     map       = new LinkedHashMap<PresetTypes, Mode>();
  /**
   * The ten selectable modes copied from map; its size bounds setIndex and getMaxIndex.
   */
  ArrayList<PresetTypes>
                     keys_list;
  /**
   * All eleven enum constants, NONE last at index 10; getValue(int) reads from this array.
   */
  PresetTypes[]      values    = PresetTypes.values();

  /**
   * Creates a new modes values with all its description from resources
   * 
   * @param cntxt context used to read the resources
   * @param default_value initial mode
   */
  public ModePreset(Context cntxt, PresetTypes default_value)
  {

    map.put(PresetTypes.FIXED, new Mode(cntxt.getString(R.string.preset_type_fixed), cntxt
        .getString(R.string.preset_type_fixed_description)));
    map.put(PresetTypes.ALTERNATE_H,
        new Mode(cntxt.getString(R.string.preset_type_alternate_h), cntxt
            .getString(R.string.preset_type_alternate_h_description)));
    map.put(PresetTypes.ALTERNATE_V,
        new Mode(cntxt.getString(R.string.preset_type_alternate_v), cntxt
            .getString(R.string.preset_type_alternate_v_description)));
    map.put(
        PresetTypes.ALTERNATE_HV,
        new Mode(cntxt.getString(R.string.preset_type_alternate_hv), cntxt
            .getString(R.string.preset_type_alternate_hv_description)));
    map.put(
        PresetTypes.ALTERNATE_H3,
        new Mode(cntxt.getString(R.string.preset_type_alternate_h3), cntxt
            .getString(R.string.preset_type_alternate_h3_description)));
    map.put(
        PresetTypes.ALTERNATE_H6,
        new Mode(cntxt.getString(R.string.preset_type_alternate_h6), cntxt
            .getString(R.string.preset_type_alternate_h6_description)));
    map.put(
        PresetTypes.ALTERNATE_H10,
        new Mode(cntxt.getString(R.string.preset_type_alternate_h10), cntxt
            .getString(R.string.preset_type_alternate_h10_description)));
    map.put(PresetTypes.RANDOM_H,
        new Mode(cntxt.getString(R.string.preset_type_random_h), cntxt
            .getString(R.string.preset_type_random_h_description)));
    map.put(PresetTypes.RANDOM_V,
        new Mode(cntxt.getString(R.string.preset_type_random_v), cntxt
            .getString(R.string.preset_type_random_v_description)));
    map.put(PresetTypes.RANDOM_HV,
        new Mode(cntxt.getString(R.string.preset_type_random_hv), cntxt
            .getString(R.string.preset_type_random_hv_description)));

    keys_list = new ArrayList<PresetTypes>(map.keySet());

    // Goes through setValue, so a default that is not in the list, such as NONE, leaves index at
    // -1.
    setValue(default_value);

  }

  /* (non-Javadoc)
   * @see com.dalrevan.diamante.hmi.android.api.data.program.Preset#setIndex(int)
   */
  @Override
  public void setIndex(int index)
  {
    // Accepts only the modes with a title, 0 to keys_list.size() - 1, so NONE is never selected.
    // Anything else clears the selection to -1.
    this.index = -1;
    if (index >= 0 && index < keys_list.size())
      this.index = index;
  }

  /* (non-Javadoc)
   * @see com.dalrevan.diamante.hmi.android.api.data.program.Preset#getMaxIndex()
   */
  @Override
  public int getMaxIndex()
  {
    // Returns 9 for the ten modes, one less than values.length, so NONE is never offered.
    return keys_list.size() - 1;
  }

  /* (non-Javadoc)
   * @see com.dalrevan.diamante.hmi.android.api.data.program.Preset#getValues()
   */
  @Override
  public PresetTypes[] getValues()
  {
    // Returns the whole enum array, NONE included, not just the selectable modes.
    return values;
  }

  /* (non-Javadoc)
   * @see com.dalrevan.diamante.hmi.android.api.data.program.Preset#getValue
   * ()
   */
  @Override
  public PresetTypes getValue()
  {
    return getValue(getIndex());
  }

  /* (non-Javadoc)
   * @see com.dalrevan.diamante.hmi.android.api.data.program.Preset#getValue
   * (int)
   */
  @Override
  public PresetTypes getValue(int index)
  {
    // Every negative index maps to NONE instead of reading the array.
    if (index > -1)
      return values[index];
    else
      return PresetTypes.NONE;
  }

  @Override
  public void setValue(PresetTypes value)
  {
    // Finds the constant's position in the enum (ALTERNATE_H3 is at 4) and passes it to setIndex;
    // NONE (at 10) and null both end at -1.
    int i = 0;

    for (PresetTypes t : values)
    {
      if (t.equals(value))
      {
        this.setIndex(i);
        return;
      }

      i++;
    }
    this.setIndex(-1);

  }

  /* (non-Javadoc)
   * @see
   * com.dalrevan.diamante.hmi.android.api.data.program.Preset#getValueFormatted
   * ()
   */
  @Override
  public String getValueFormatted()
  {
    // "·" is the placeholder label when no mode is selected.
    if (index > -1)
      return map.get(getValue()).getTitle();
    else
      return "·";
  }

  /* (non-Javadoc)
   * @see
   * com.dalrevan.diamante.hmi.android.api.data.program.Preset#getValueFormatted
   * (int)
   */
  @Override
  public String getValueFormatted(int index)
  {
    return map.get(getValue(index)).getTitle();
  }

  public String getDescriptionFormatted()
  {
    // Empty description when nothing is selected.
    if (index > -1)
      return map.get(getValue()).getDescription();
    else
      return "";
  }

  public String getDescriptionFormatted(int index)
  {
    return map.get(getValue(index)).getDescription();
  }

  /* (non-Javadoc)
   * @see com.dalrevan.diamante.hmi.android.api.data.program.Preset#
   * getValuesFormatted()
   */
  @Override
  public String[] getValuesFormatted()
  {
    // One title per map entry in insertion order, so NONE has no entry and position i lines up
    // with setIndex(i).
    String[] v = new String[keys_list.size()];
    int i = 0;
    for (Mode m : map.values())
      v[i++] = m.getTitle();



    return v;
  }

  @Override
  public boolean isValid()
  {
    // Valid exactly when setIndex accepted an index from 0 to 9.
    return (getIndex() > -1 ? true : false);
  }

  /**
   * Inner class representing a mode with title and description
   */
  public class Mode
  {
    /**
     * Both strings are already localized by the ModePreset constructor.
     */
    protected String title;
    protected String description;

    public Mode(String title, String description)
    {
      this.title = title;
      this.description = description;
    }

    public String getTitle()
    {
      return title;
    }

    public void setTitle(String title)
    {
      this.title = title;
    }

    public String getDescription()
    {
      return description;
    }

    public void setDescription(String description)
    {
      this.description = description;
    }
  }

}
