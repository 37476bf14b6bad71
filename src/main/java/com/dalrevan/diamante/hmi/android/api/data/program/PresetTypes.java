/*
 * Program modes a mode preset chooses from; NONE stands for no valid selection.
 */
package com.dalrevan.diamante.hmi.android.api.data.program;

public enum PresetTypes
{
  FIXED,
  ALTERNATE_H,
  ALTERNATE_V,
  ALTERNATE_HV,
  ALTERNATE_H3,
  ALTERNATE_H6,
  ALTERNATE_H10,
  RANDOM_H,
  RANDOM_V,
  RANDOM_HV,
  NONE
}
