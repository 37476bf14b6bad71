/*
 * Monitor feature: a ping action plus adding and removing monitor listeners through the generic
 * EventListener interface.
 */
package com.eldaria.jeniusrobotics.diamante.api;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.listener.EventListener;
import com.eldaria.jeniusrobotics.diamante.api.event.MonitorListener;

public interface MonitorAPI extends EventListener<MonitorListener>{

	public void ping() throws CommandException;
	
}
