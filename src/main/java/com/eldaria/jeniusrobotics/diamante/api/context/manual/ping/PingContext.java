/*
 * Sends a single ping action with command code 1 and no payload to the context with the given id,
 * and ignores any incoming events.
 */
package com.eldaria.jeniusrobotics.diamante.api.context.manual.ping;

import com.eldaria.elabora.api.command.ActionCommand;
import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.command.EventCommand;
import com.eldaria.elabora.api.context.ContextId;
import com.eldaria.jeniusrobotics.diamante.api.context.AbstractContext;

import org.apache.log4j.Logger;

public class PingContext extends AbstractContext 
{	
	private final static Logger logger = Logger.getLogger(PingContext.class);
	
	ActionCommand action_ping;
	
	public PingContext(int id)
	{
		super(new ContextId(id));
		registerCommand(action_ping = new ActionCommand(1));
	}


	public void ping() throws CommandException
	{
		// Any CommandException raised while sending goes straight back to the caller.
		fireAction(action_ping);
	}
	
	/**
	 * No event commands are registered in this context, so any event delivered here is dropped.
	 */
	@Override
	protected void eventReceived(EventCommand command, byte[] data) 
	{
		
	}
}
