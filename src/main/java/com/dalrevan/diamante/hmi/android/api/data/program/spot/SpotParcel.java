/*
 * Wraps a Spot so it can cross Android process or component boundaries as a Parcelable.
 * writeToParcel flattens the spot's five fields, and CREATOR rebuilds a new Spot from them through
 * the private Parcel constructor.
 */
package com.dalrevan.diamante.hmi.android.api.data.program.spot;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrevan.diamante.hmi.android.client.service.data.spot.Spot;

public class SpotParcel implements Parcelable
{

  Spot spot;

  public SpotParcel()
  {
    spot = new Spot();

  }

  public SpotParcel(Spot new_spot)
  {
    spot = new_spot;
  }

  public Spot getSpot()
  {
    return spot;
  }

  public void setSpot(Spot spot)
  {
    this.spot = spot;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags)
  {
    // Fields are written as interval (double), then speed, spin, horizontal and vertical (ints);
    // the Parcel constructor must read them in exactly this order and with the same types, or
    // every later value lands in the wrong setter.
    out.writeDouble(spot.getInterval());
    out.writeInt(spot.getSpeed());
    out.writeInt(spot.getSpin());
    out.writeInt(spot.getHorizontal());
    out.writeInt(spot.getVertical());
  }

  private SpotParcel(Parcel in)
  {
    spot = new Spot();
    spot.setInterval(in.readDouble());
    spot.setSpeed(in.readInt());
    spot.setSpin(in.readInt());
    spot.setHorizontal(in.readInt());
    spot.setVertical(in.readInt());
  }

  public static final Parcelable.Creator<SpotParcel> CREATOR = new Parcelable.Creator<SpotParcel>() {
    @Override
    public SpotParcel createFromParcel(Parcel in)
    {
      return new SpotParcel(in);
    }

    @Override
    public SpotParcel[] newArray(int size)
    {
      return new SpotParcel[size];
    }
  };

}
