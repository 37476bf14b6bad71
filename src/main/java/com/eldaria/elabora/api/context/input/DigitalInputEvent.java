package com.eldaria.elabora.api.context.input;

import com.eldaria.elabora.api.context.listener.ContextEvent;

/**
 * The new status of a digital input, as decoded from its status event.
 */
public class DigitalInputEvent extends ContextEvent
{
	boolean status;

	public DigitalInputEvent(DigitalInput input, boolean status)
	{
		super(input);
		this.status = status;
	}

	public boolean getStatus()
	{
		return status;
	}
}
