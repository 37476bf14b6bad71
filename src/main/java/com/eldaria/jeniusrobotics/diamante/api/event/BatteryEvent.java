package com.eldaria.jeniusrobotics.diamante.api.event;

import com.eldaria.elabora.api.context.Context;
import com.eldaria.elabora.api.context.listener.ContextEvent;

/**
 * The new battery level sent by the battery context's onChange event.
 */
public class BatteryEvent
		extends ContextEvent
{
	int value;

	public BatteryEvent(Context context, int value)
	{
		super(context);
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
