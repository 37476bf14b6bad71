/*
 * Controls a positioner. setStatus sends a boolean and setPosition sends a horizontal and vertical
 * pair, each as an action command. The single onReady event is decoded into a ReadyEvent and
 * handed to every registered listener. Duplicate registrations are ignored, and notification
 * iterates a copy-on-write list.
 */
package com.eldaria.jeniusrobotics.diamante.api.context.manual.position;

import com.eldaria.elabora.api.command.ActionCommand;
import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.command.EventCommand;
import com.eldaria.elabora.api.context.ContextId;
import com.eldaria.elabora.api.data.BooleanData;
import com.eldaria.jeniusrobotics.diamante.api.context.AbstractContext;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.PositionData;
import com.eldaria.jeniusrobotics.diamante.api.manual.ManualPositionAPI;
import com.eldaria.jeniusrobotics.diamante.api.manual.event.PositionEventListener;
import com.eldaria.jeniusrobotics.diamante.api.manual.event.ReadyEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class PositionContext extends AbstractContext implements ManualPositionAPI
{
	
	private final static Logger logger = Logger.getLogger(PositionContext.class);

	/**
	 * Codes within this context are 1 for position, 2 for status and 3 for the ready event.
	 */
	ActionCommand 	action_setStatus	= new ActionCommand(2);
	ActionCommand 	action_setPosition	= new ActionCommand(1);
	
	EventCommand	event_onReady		= new EventCommand(3);
	
	private final List<PositionEventListener> events_listeners = new CopyOnWriteArrayList<PositionEventListener>();
	
	public PositionContext(int id)
	{
		super(new ContextId(id));
		
		registerCommand(action_setStatus);
		registerCommand(action_setPosition);
		registerCommand(event_onReady);
	}

	@Override
	public void setStatus(boolean status) throws CommandException
	{
		fireAction(action_setStatus, new BooleanData(status));
	}

	@Override
	public void setPosition(int h, int v) throws CommandException
	{
		// There is no range check here: h and v go into PositionData exactly as given.
		fireAction(action_setPosition, new PositionData(h,v));
	}

	@Override
	public void addEventListener(PositionEventListener listener) 
	{
		// Adding the same listener twice keeps one entry, so it receives one targetReady per
		// event.
		if (!events_listeners.contains(listener))
			events_listeners.add(listener);
	}

	@Override
	public void removeEventListener(PositionEventListener listener)
	{
		// Removing a listener that is not present leaves the list unchanged.
		if (events_listeners.contains(listener))
			events_listeners.remove(listener);		
	}	

	protected void fireReadyEvent(ReadyEvent e)
	{
		// Listeners run in insertion order, over a snapshot of the list, so a callback may change
		// the list.
		for(PositionEventListener listener:events_listeners)
			listener.targetReady(e);
	}

	@Override
	protected void eventReceived(EventCommand command, byte[] data) 
	{
		// Any other event command falls through and is ignored.
		if (command.equals(event_onReady))
		{
			logger.debug("Position: evento onReady");
			
			// The payload is read as a plain BooleanData, and its value is passed to ReadyEvent
			// together with this context. A payload that decodes to true therefore reaches each
			// listener as a ready event built from true.
			BooleanData ready = new BooleanData();
			ready.fromBytes(data);
			ReadyEvent event = new ReadyEvent(this, ready.getValue());				
			fireReadyEvent(event);			
		}
	}	
}
