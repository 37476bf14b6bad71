package com.eldaria.jeniusrobotics.diamante.api.manual.event;

import com.eldaria.elabora.api.context.Context;
import com.eldaria.elabora.api.context.listener.ContextEvent;

/**
 * The ready flag given at construction can be changed later through setReady, as in ShotEvent.
 */
public class ReadyEvent
		extends ContextEvent
{
	boolean ready;

	public ReadyEvent(Context context, boolean ready)
	{
		super(context);
		this.ready = ready;
	}

	public boolean isReady()
	{
		return ready;
	}

	public void setReady(boolean ready)
	{
		this.ready = ready;
	}
}
