/*
 * Drives a feeder through its context. feed, setStatus and setInterval each send an action
 * command, and incoming event payloads are decoded and passed on to registered listeners. All five
 * commands get fixed numeric codes and are registered in the constructor, so they exist as soon as
 * the context is built. The ball-ready and ball-released events decode the same boolean payload
 * and differ only in which listener method is called. Listeners live in a copy-on-write list, so
 * notification and registration can interleave.
 */
package com.eldaria.jeniusrobotics.diamante.api.context.manual.feeder;

import com.eldaria.elabora.api.command.ActionCommand;
import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.command.EventCommand;
import com.eldaria.elabora.api.context.ContextId;
import com.eldaria.elabora.api.data.BooleanData;
import com.eldaria.jeniusrobotics.diamante.api.context.AbstractContext;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.FeederIntervalData;
import com.eldaria.jeniusrobotics.diamante.api.manual.ManualFeederAPI;
import com.eldaria.jeniusrobotics.diamante.api.manual.event.FeederEventListener;
import com.eldaria.jeniusrobotics.diamante.api.manual.event.ReadyEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class FeederContext extends AbstractContext implements ManualFeederAPI
{
	
	private final static Logger logger = Logger.getLogger(FeederContext.class);	
	
	/**
	 * Each code identifies its command within this context, and the five codes here are distinct:
	 * 1 interval, 2 ready, 3 released, 4 status, 5 feed.
	 */
	ActionCommand 	action_setStatus	= new ActionCommand(4);
	ActionCommand 	action_setInterval	= new ActionCommand(1);
	ActionCommand 	action_feed			= new ActionCommand(5);
	
	EventCommand	event_onBallReady	= new EventCommand(2);
	EventCommand	event_onBallReleased= new EventCommand(3);
	
	private final List<FeederEventListener> events_listeners = new CopyOnWriteArrayList<FeederEventListener>();
	
	public FeederContext(int id)
	{
		super(new ContextId(id));
		registerCommand(action_setStatus);
		registerCommand(action_setInterval);
		registerCommand(action_feed);
		registerCommand(event_onBallReady);
		registerCommand(event_onBallReleased);
	}

	@Override
	public void feed() throws CommandException {
		// Sends the feed action with no payload and passes any CommandException back to the
		// caller.
		fireAction(action_feed);
	}

	@Override
	public void setStatus(boolean status) throws CommandException {
		fireAction(action_setStatus, new BooleanData(status));		
	}

	@Override
	public void setInterval(double interval) throws CommandException {
		// The interval is passed unchanged into FeederIntervalData, and no range check happens
		// here.
		fireAction(action_setInterval, new FeederIntervalData(interval));		
	}

	@Override
	public void addEventListener(FeederEventListener listener) {
		// A listener that is already present is not added again, so it gets one callback per
		// event.
		if (!events_listeners.contains(listener))
			events_listeners.add(listener);		
	}

	@Override
	public void removeEventListener(FeederEventListener listener) {
		// Removing a listener that was never added leaves the list unchanged.
		if (events_listeners.contains(listener))
			events_listeners.remove(listener);		
	}	

	protected void fireBallReadyEvent(ReadyEvent e)
	{
		// Listeners run on the calling thread in insertion order, over a snapshot of the list, so a
		// callback may add or remove listeners.
		for(FeederEventListener listener:events_listeners)
			listener.ballReady(e);
	}
	
	/**
	 * Uses the same snapshot iteration as the ready event but calls ballReleased.
	 */
	protected void fireBallReleasedEvent(ReadyEvent e)
	{
		for(FeederEventListener listener:events_listeners)
			listener.ballReleased(e);
	}
	
	@Override
	protected void eventReceived(EventCommand command, byte[] data) 
	{	
		// Any command other than the two registered events falls through both branches and is
		// silently ignored.
		if (command.equals(event_onBallReady))
		{
			logger.debug("Feeder: evento BallReady");
			
			// The payload is decoded as a boolean, and that flag goes into the ReadyEvent along
			// with this context.
			FeederBallData ball = new FeederBallData();
			ball.fromBytes(data);
			ReadyEvent event = new ReadyEvent(this, ball.isReady());
			fireBallReadyEvent(event);
			
		}else if (command.equals(event_onBallReleased))
		{
			logger.debug("Feeder: evento BallReleased");
			
			// The released event reuses FeederBallData and ReadyEvent, so listeners receive the
			// same event type for both callbacks.
			FeederBallData ball = new FeederBallData();
			ball.fromBytes(data);
			ReadyEvent event = new ReadyEvent(this, ball.isReady());
			fireBallReleasedEvent(event);
		}
	}


	
}
