/*
 * Formats numbers with an explicit sign, so 3 becomes "+3" and -3 stays "-3", while zero prints
 * bare as "0"; parse always returns null.
 */
package com.dalrevan.diamante.hmi.android.api.data.program.spot.preset;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class SignedFormatter extends NumberFormat
{

  DecimalFormat format = new DecimalFormat("+#;-#");

  @Override
  public StringBuffer format(double value, StringBuffer buffer, FieldPosition field)
  {
    // The pattern "+#;-#" would print zero as "+0", so zero goes through an int cast instead; -0.0
    // also equals 0.0 and prints "0".
    if (value != 0.0)
      buffer.append(format.format(value));
    else
      buffer.append((int) value);

    return buffer;
  }

  @Override
  public StringBuffer format(long value, StringBuffer buffer, FieldPosition field)
  {
    if (value != 0)
      buffer.append(format.format(value));
    else
      buffer.append((int) value);

    return buffer;
  }

  @Override
  public Number parse(String string, ParsePosition position)
  {
    return null;
  }
}
