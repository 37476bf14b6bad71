package com.eldaria.elabora.api.context.listener;

import com.eldaria.elabora.api.command.CommandException;

/**
 * Context listener for an event
 * context and command are available by input
 */
public interface ContextListener {
			
	/**
	 * Either method may throw CommandException to report a failure while handling the event.
	 */
	public void commandCanceled(ContextCommandEvent event) throws CommandException;
	
	public void commandPerformed(ContextCommandEvent event) throws CommandException;
	
}
