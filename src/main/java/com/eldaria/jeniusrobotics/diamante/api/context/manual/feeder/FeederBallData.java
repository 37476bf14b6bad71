/*
 * Holds one boolean decoded from a feeder event payload and exposes it as a ball-ready flag, which
 * defaults to false.
 */
package com.eldaria.jeniusrobotics.diamante.api.context.manual.feeder;

import com.eldaria.elabora.api.data.BooleanData;

class FeederBallData extends BooleanData
{
	public FeederBallData()
	{
		this(false);
	}
	
	public FeederBallData(boolean ready)
	{
		super(ready);
	}

	public boolean isReady() {
		return getValue();
	}

	public void setReady(boolean ready) {
		setValue(ready);
	}
	
	
}
