/*
 * Context event that carries a shot flag. isShot and setShot read and write the status passed to
 * the constructor.
 */
package com.eldaria.jeniusrobotics.diamante.api.manual.event;

import com.eldaria.elabora.api.context.Context;
import com.eldaria.elabora.api.context.listener.ContextEvent;

public class ShotEvent
		extends ContextEvent
{
	boolean status;

	public ShotEvent(Context context, boolean status)
	{
		super(context);
		this.status = status;
	}

	public boolean isShot()
	{
		return status;
	}

	public void setShot(boolean status)
	{
		this.status = status;
	}
}
