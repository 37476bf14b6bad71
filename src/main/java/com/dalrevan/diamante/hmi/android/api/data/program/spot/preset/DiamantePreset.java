/*
 * Holds one editable spot program as eight presets (mode, interval, speed, spin and two
 * horizontal/vertical positions) and keeps them consistent. Every setter hands an index or value
 * to its preset and then calls refreshData, which forces the horizontal positions for the
 * ALTERNATE_H3/H6/H10 modes and decides which second-position axes the mode uses. isValid collects
 * one localized message per invalid preset into errors. takeSnapshot, isModified and
 * revertSnapshot track edits against a stored copy, and getQueueSchema turns the current values
 * into an AlternateSchema or RandomSchema.
 */
package com.dalrevan.diamante.hmi.android.api.data.program.spot.preset;

import android.content.Context;

import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.api.data.program.Preset;
import com.dalrevan.diamante.hmi.android.api.data.program.PresetTypes;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.AlternateSchema;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.QueueSchema;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.RandomSchema;

import java.util.HashMap;

public class DiamantePreset
{
  ModePreset        type;
  IntervalPreset    interval;
  SpeedPreset       speed;
  SpinPreset        spin;
  HorizontalPreset  pos1_h;
  VerticalPreset    pos1_v;
  HorizontalPreset  pos2_h;
  VerticalPreset    pos2_v;

  /**
   * Filled only by isValid: each invalid preset instance maps to its localized message, so a
   * caller can attach the text to the matching field.
   */
  HashMap<Preset, String>
                    errors   = new HashMap<Preset, String>();
  /**
   * Snapshot of reference values to later check the preset for changes.
   */
  HashMap<String, Object>
                    snapshot = new HashMap<String, Object>();
  /**
   * Whether the current mode uses a second horizontal or vertical position; recomputed by
   * refreshData and copied into the schema.
   */
  boolean           has_p2h;
  boolean           has_p2v;

  /**
   * Used by isValid to read error message strings from resources.
   */
  Context           context;



  /**
   * Snapshot keys; takeSnapshot, revertSnapshot and isModified must use the same key for each
   * field.
   */
  private static String KEY_TYPE      = "type";
  private static String KEY_INTERVAL  = "interval";
  private static String KEY_SPEED     = "speed";
  private static String KEY_SPIN      = "spin";
  private static String KEY_POS1H     = "horizontal1";
  private static String KEY_POS1V     = "vertical1";
  private static String KEY_POS2H     = "horizontal2";
  private static String KEY_POS2V     = "vertical2";

  /**
   * Starts as ALTERNATE_H with interval 2.0, speed 60 and spin and all positions 0.
   */
  public DiamantePreset(Context context)
  {
    this.context = context;
    type = new ModePreset(context, PresetTypes.ALTERNATE_H);
    interval = new IntervalPreset(2.0);
    speed = new SpeedPreset(60);
    spin = new SpinPreset(0);
    pos1_h = new HorizontalPreset(0);
    pos1_v = new VerticalPreset(0);
    pos2_h = new HorizontalPreset(0);
    pos2_v = new VerticalPreset(0);

    has_p2h = false;
    has_p2v = false;

    // Must run after the presets exist; for ALTERNATE_H it sets has_p2h to true and has_p2v to
    // false.
    refreshData();
  }

  private void refreshData()
  {
    // When changing to 3, 6 or 10H, set the Position1 H to -3, -6 or -10 and
    // set the Position2 H to 3, 6 or 10
    switch (type.getValue())
    {
    // refreshData runs after every setter, not only after type changes, so while the mode is H3,
    // H6 or H10, any value given to setPosition1H or setPosition2H is overwritten straight back to
    // the forced pair.
    case ALTERNATE_H3:
      // HorizontalPreset covers -20 to 20 in steps of 1, so -3.0 selects index 17, because (-3 -
      // -20) / 1 = 17.
      pos1_h.setValue(-3.0);
      pos2_h.setValue(3.0);
      break;
    case ALTERNATE_H6:
      pos1_h.setValue(-6.0);
      pos2_h.setValue(6.0);
      break;
    case ALTERNATE_H10:
      pos1_h.setValue(-10.0);
      pos2_h.setValue(10.0);
      break;
    }

    // Position 2 is enabled only depending on the type of mode selected
    switch (type.getValue())
    {
    // The four alternate-horizontal modes and RANDOM_H use only a second horizontal position.
    case ALTERNATE_H:
    case ALTERNATE_H3:
    case ALTERNATE_H6:
    case ALTERNATE_H10:

    case RANDOM_H:
      has_p2h = true;
      has_p2v = false;
      break;

    case ALTERNATE_V:

    case RANDOM_V:
      has_p2h = false;
      has_p2v = true;
      break;

    case ALTERNATE_HV:

    case RANDOM_HV:
      has_p2h = true;
      has_p2v = true;
      break;

    // FIXED uses neither axis. NONE, an invalid type, matches no case, so both flags keep the
    // values they already had.
    case FIXED:
      has_p2h = false;
      has_p2v = false;
    }

  }

  public HashMap<Preset, String> getErrors()
  {
    return errors;
  }

  public ModePreset getType()
  {
    return type;
  }

  /**
   * The index follows ModePreset's order, FIXED (0) to RANDOM_HV (9); an out-of-range index clears
   * the type, and getTypeValue then returns NONE.
   */
  public void setType(int index)
  {
    this.type.setIndex(index);
    refreshData();
  }

  public IntervalPreset getInterval()
  {
    return interval;
  }

  public void setInterval(int index)
  {
    this.interval.setIndex(index);
    refreshData();
  }

  public SpeedPreset getSpeed()
  {
    return speed;
  }

  public void setSpeed(int index)
  {
    this.speed.setIndex(index);
    refreshData();
  }

  public SpinPreset getSpin()
  {
    return spin;
  }

  public void setSpin(int index)
  {
    this.spin.setIndex(index);
    refreshData();
  }

  public HorizontalPreset getPosition1H()
  {
    return pos1_h;
  }

  /**
   * Has no lasting effect while the mode is H3, H6 or H10, since refreshData forces pos1_h again.
   */
  public void setPosition1H(int index)
  {
    this.pos1_h.setIndex(index);
    refreshData();
  }

  public VerticalPreset getPosition1V()
  {
    return pos1_v;
  }

  public void setPosition1V(int index)
  {
    this.pos1_v.setIndex(index);
    refreshData();
  }

  public HorizontalPreset getPosition2H()
  {
    return pos2_h;
  }

  public void setPosition2H(int index)
  {
    this.pos2_h.setIndex(index);
    refreshData();
  }

  public VerticalPreset getPosition2V()
  {
    return pos2_v;
  }

  public void setPosition2V(int index)
  {
    this.pos2_v.setIndex(index);
    refreshData();
  }

  public PresetTypes getTypeValue()
  {
    return this.type.getValue();
  }

  /**
   * Passing NONE leaves the type invalid: ModePreset finds NONE at enum index 10, which its
   * setIndex rejects.
   */
  public void setTypeValue(PresetTypes type)
  {
    this.type.setValue(type);
    refreshData();
  }

  public double getIntervalValue()
  {
    return this.interval.getValue();
  }

  /**
   * The value must fall on a 0.1 step from 1.0 to 10.0 or the interval becomes invalid; 2.0
   * selects index 10.
   */
  public void setIntervalValue(double interval)
  {
    this.interval.setValue(interval);
    refreshData();
  }

  /**
   * Preset values are doubles; intValue truncates them, which is exact for whole-number steps.
   */
  public int getSpeedValue()
  {
    return this.speed.getValue().intValue();
  }

  /**
   * Only multiples of 5 from 30 to 150 select a step: 60 gives index 6, while 62 leaves (62 - 30)
   * % 5 = 2 and marks speed invalid.
   */
  public void setSpeedValue(int speed)
  {
    this.speed.setValue((double) speed);
    refreshData();
  }

  public int getSpinValue()
  {
    return this.spin.getValue().intValue();
  }

  public void setSpinValue(int spin)
  {
    this.spin.setValue((double) spin);
    refreshData();
  }

  public int getPosition1HValue()
  {
    return this.pos1_h.getValue().intValue();
  }

  public void setPosition1HValue(int pos1_h)
  {
    this.pos1_h.setValue((double) pos1_h);
    refreshData();
  }

  public int getPosition1VValue()
  {
    return this.pos1_v.getValue().intValue();
  }

  public void setPosition1VValue(int pos1_v)
  {
    this.pos1_v.setValue((double) pos1_v);
    refreshData();
  }

  public int getPosition2HValue()
  {
    return this.pos2_h.getValue().intValue();
  }

  public void setPosition2HValue(int pos2_h)
  {
    this.pos2_h.setValue((double) pos2_h);
    refreshData();
  }

  public int getPosition2VValue()
  {
    return this.pos2_v.getValue().intValue();
  }

  public void setPosition2VValue(int pos2_v)
  {
    this.pos2_v.setValue((double) pos2_v);
    refreshData();
  }

  public boolean hasPosition2H()
  {
    return has_p2h;
  }

  public boolean hasPosition2V()
  {
    return has_p2v;
  }

  /**
   * Check correctness and consistency of data in fields.
   * 
   * @return true if no errors are detected
   */
  public boolean isValid()
  {
    // Cleared first so messages from an earlier check do not linger after the user corrects a
    // field.
    errors.clear();
    if (!type.isValid())
      errors.put(type, context.getString(R.string.preset_error_check_type));
    if (!speed.isValid())
      errors.put(speed, context.getString(R.string.preset_error_check_speed));
    if (!spin.isValid())
      errors.put(spin, context.getString(R.string.preset_error_check_spin));
    if (!interval.isValid())
      errors.put(interval,
          context.getString(R.string.preset_error_check_interval));
    if (!pos1_h.isValid())
      errors.put(pos1_h, context.getString(R.string.preset_error_check_pos1h));
    if (!pos1_v.isValid())
      errors.put(pos1_v, context.getString(R.string.preset_error_check_pos1v));
    // Second positions are validated even when hasPosition2H or hasPosition2V is false.
    if (!pos2_h.isValid())
      errors.put(pos2_h, context.getString(R.string.preset_error_check_pos2h));
    if (!pos2_v.isValid())
      errors.put(pos2_v, context.getString(R.string.preset_error_check_pos2v));

    // Each failing preset adds one entry, so true means all eight checks passed.
    return (errors.size() == 0);
  }

  /**
   * Takes a snapshot of the current program to track for changes.
   */
  public void takeSnapshot()
  {
    // Stores boxed results of the typed getters: a PresetTypes, a Double for interval and Integers
    // for the rest. revertSnapshot casts to these exact types, and isModified's equals calls
    // depend on them, since an Integer never equals a Double.
    snapshot.clear();
    snapshot.put(KEY_TYPE, getTypeValue());
    snapshot.put(KEY_INTERVAL, getIntervalValue());
    snapshot.put(KEY_SPEED, getSpeedValue());
    snapshot.put(KEY_SPIN, getSpinValue());
    snapshot.put(KEY_POS1H, getPosition1HValue());
    snapshot.put(KEY_POS1V, getPosition1VValue());
    snapshot.put(KEY_POS2H, getPosition2HValue());
    snapshot.put(KEY_POS2V, getPosition2VValue());
  }

  /**
   * Reverts the current program values to the ones in the snapshot.
   */
  public void revertSnapshot()
  {
    // Does nothing until takeSnapshot has run once.
    if (snapshot.size() > 0)
    {
      // The type is restored first. For H3/H6/H10, each later setter's refreshData applies the
      // forced horizontal positions again; for other modes the stored positions remain.
      setTypeValue((PresetTypes) snapshot.get(KEY_TYPE));
      setIntervalValue((Double) snapshot.get(KEY_INTERVAL));
      setSpeedValue((Integer) snapshot.get(KEY_SPEED));
      setSpinValue((Integer) snapshot.get(KEY_SPIN));
      setPosition1HValue((Integer) snapshot.get(KEY_POS1H));
      setPosition1VValue((Integer) snapshot.get(KEY_POS1V));
      setPosition2HValue((Integer) snapshot.get(KEY_POS2H));
      setPosition2VValue((Integer) snapshot.get(KEY_POS2V));
    }
  }

  /**
   * Checks if the program has been modified (snapshot is created and current
   * values are different to the snapshot ones).
   * 
   * @return true if program has been modified or false if snapshot not created
   *         or unchanged values.
   */
  public boolean isModified()
  {
    // Without a snapshot the program counts as unmodified; isNew tells that case apart.
    if (snapshot.size() > 0)
    {
      if (!snapshot.get(KEY_TYPE).equals(getTypeValue()))
        return true;
      if (!snapshot.get(KEY_INTERVAL).equals(getIntervalValue()))
        return true;
      if (!snapshot.get(KEY_SPEED).equals(getSpeedValue()))
        return true;
      if (!snapshot.get(KEY_SPIN).equals(getSpinValue()))
        return true;
      if (!snapshot.get(KEY_POS1H).equals(getPosition1HValue()))
        return true;
      if (!snapshot.get(KEY_POS1V).equals(getPosition1VValue()))
        return true;
      if (!snapshot.get(KEY_POS2H).equals(getPosition2HValue()))
        return true;
      if (!snapshot.get(KEY_POS2V).equals(getPosition2VValue()))
        return true;
    }
    return false;
  }

  /**
   * @return true if no snapshot is stored
   */
  public boolean isNew()
  {
    return (snapshot.size() == 0 ? true : false);
  }

  /**
   * Builds a {@link QueueSchema} from current data.
   * 
   * @return a {@link QueueSchema}.
   */
  public QueueSchema getQueueSchema()
  {
    // Stays null when the type is NONE, because no case matches.
    QueueSchema schema = null;
    switch (type.getValue())
    {
    case ALTERNATE_H3:
    case ALTERNATE_H6:
    case ALTERNATE_H10:
    case ALTERNATE_H:
    case ALTERNATE_V:
    case ALTERNATE_HV:
    case FIXED:
      // FIXED and every ALTERNATE mode build an AlternateSchema. Both branches copy the same
      // fields, including the second-position values even when has_p2h or has_p2v is false.
      AlternateSchema alt_schema = new AlternateSchema();
      // Title is the mode's localized name from ModePreset.
      alt_schema.setTitle(type.getValueFormatted());
      alt_schema.setInterval(getIntervalValue());
      alt_schema.setSpeed(getSpeedValue());
      alt_schema.setSpin(getSpinValue());
      alt_schema.setHorizontal1(getPosition1HValue());
      alt_schema.setVertical1(getPosition1VValue());
      alt_schema.setHorizontal2(getPosition2HValue());
      alt_schema.setVertical2(getPosition2VValue());
      alt_schema.setHasH2(hasPosition2H());
      alt_schema.setHasV2(hasPosition2V());
      schema = alt_schema;
      break;
    case RANDOM_H:
    case RANDOM_V:
    case RANDOM_HV:
      RandomSchema randomSchema = new RandomSchema();
      randomSchema.setTitle(type.getValueFormatted());
      randomSchema.setInterval(getIntervalValue());
      randomSchema.setSpeed(getSpeedValue());
      randomSchema.setSpin(getSpinValue());
      randomSchema.setHorizontal1(getPosition1HValue());
      randomSchema.setVertical1(getPosition1VValue());
      randomSchema.setHorizontal2(getPosition2HValue());
      randomSchema.setVertical2(getPosition2VValue());
      randomSchema.setHasH2(hasPosition2H());
      randomSchema.setHasV2(hasPosition2V());
      schema = randomSchema;
      break;
    }

    return schema;
  }
}
