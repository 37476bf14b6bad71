/*
 * Drives an engine context. Status, speed and spin are sent as one-way actions, each with a typed
 * payload. The shot and ready events that come back are decoded from a boolean payload into
 * ShotEvent or ReadyEvent objects. eventReceived picks the event by comparing it with the
 * registered command fields, builds it with this context as its source, and passes it to each
 * listener through fireShotEvent or fireReadyEvent.
 */
package com.eldaria.jeniusrobotics.diamante.api.context.manual.engine;

import com.eldaria.elabora.api.command.ActionCommand;
import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.command.EventCommand;
import com.eldaria.elabora.api.context.ContextId;
import com.eldaria.elabora.api.data.BooleanData;
import com.eldaria.elabora.api.data.UInt8Data;
import com.eldaria.jeniusrobotics.diamante.api.context.AbstractContext;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.EngineSpeedData;
import com.eldaria.jeniusrobotics.diamante.api.manual.ManualEngineAPI;
import com.eldaria.jeniusrobotics.diamante.api.manual.event.EngineEventListener;
import com.eldaria.jeniusrobotics.diamante.api.manual.event.ReadyEvent;
import com.eldaria.jeniusrobotics.diamante.api.manual.event.ShotEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class EngineContext extends AbstractContext implements ManualEngineAPI
{
	private static final Logger logger =  Logger.getLogger(EngineContext.class);
		
	ActionCommand action_setStatus = new ActionCommand(4);
	ActionCommand action_setSpeed = new ActionCommand(1);
	ActionCommand action_setSpin = new ActionCommand(2);
	
	/**
	 * Event ids 5 and 3 differ from the action ids 4, 1 and 2, so each registered command has its
	 * own id.
	 */
	EventCommand event_onReady = new EventCommand(5);
	EventCommand event_onShot = new EventCommand(3);
	
	/**
	 * The list is copy-on-write, so the dispatch loops iterate a snapshot and listeners can be
	 * added or removed while an event is being delivered.
	 */
	private final List<EngineEventListener> events_listeners = new CopyOnWriteArrayList<>();

	public EngineContext(int id)
	{
		super(new ContextId(id));
		registerCommand(action_setStatus);
		registerCommand(action_setSpeed);
		registerCommand(action_setSpin);
		registerCommand(event_onReady);
		registerCommand(event_onShot);
	}

	@Override
	public void setStatus(boolean status) throws CommandException
	{
		fireAction(action_setStatus, new BooleanData(status));
	}

	@Override
	public void setSpeed(int speed) throws CommandException
	{
		fireAction(action_setSpeed, new EngineSpeedData(speed));
	}

	@Override
	public void setSpin(int spin) throws CommandException
	{
		// Spin is sent as a UInt8Data, whereas speed uses the dedicated EngineSpeedData type.
		fireAction(action_setSpin, new UInt8Data(spin));
	}

	@Override
	public void addEventListener(EngineEventListener listener)
	{
		// Duplicates are refused, so a listener added twice still gets each event only once.
		if(!events_listeners.contains(listener))
			events_listeners.add(listener);		
	}

	@Override
	public void removeEventListener(EngineEventListener listener)
	{
		if(events_listeners.contains(listener))
			events_listeners.remove(listener);
	}
	
	/**
	 * The method is protected, so subclasses can also raise a ready event without going through
	 * eventReceived.
	 */
	protected void fireReadyEvent(ReadyEvent e)
	{
		for(EngineEventListener listener: events_listeners)
			listener.speedReady(e);
	}
	
	protected void fireShotEvent(ShotEvent e)
	{
		for(EngineEventListener listener: events_listeners)
			listener.ballShot(e);
	}

	@Override
	protected void eventReceived(EventCommand command, byte[] data)
	{
		if (command.equals(event_onShot))
		{
			logger.debug("Engine: evento onShot");
			BooleanData shot = new BooleanData();
			// The payload is decoded as one boolean and becomes the event's value; any event
			// command other than the two handled here is ignored.
			shot.fromBytes(data);
			ShotEvent event = new ShotEvent(this, shot.getValue());
			fireShotEvent(event);
		}
		else if(command.equals(event_onReady))
		{
			logger.debug("Engine: evento onReady");
			BooleanData ready = new BooleanData();
			ready.fromBytes(data);
			ReadyEvent event = new ReadyEvent(this, ready.getValue());
			fireReadyEvent(event);
		}
	}

}
