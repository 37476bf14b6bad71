/*
 * Exposes the queue API as commands on one numbered context. On, off and clear are sent as plain
 * actions, while pushSpot and getStatus are status requests that pass the inherited timeout. Two
 * incoming events are passed on to the registered listeners. The command objects are fields
 * created once per instance and registered in the constructor, and eventReceived identifies an
 * incoming event by comparing it with those same fields.
 */
package com.eldaria.jeniusrobotics.diamante.api.context;

import com.eldaria.elabora.api.command.ActionCommand;
import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.command.EventCommand;
import com.eldaria.elabora.api.command.StatusCommand;
import com.eldaria.elabora.api.context.ContextId;
import com.eldaria.elabora.api.data.DataAPIReader;
import com.eldaria.elabora.api.data.UInt8Data;
import com.eldaria.jeniusrobotics.diamante.api.QueueAPI;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.QueueStatus;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.QueueStatusData;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotListData;
import com.eldaria.jeniusrobotics.diamante.api.event.QueueEventListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Classe di gestione delle comunicazioni del contesto per la coda di scarinatura
 */
public class QueueContext extends AbstractContext implements QueueAPI
{
	// Listeners degli eventi
	CopyOnWriteArrayList<QueueEventListener> listeners = new CopyOnWriteArrayList<QueueEventListener>();
	
	// Azioni ed Stati
	ActionCommand on = new ActionCommand(1), off = new ActionCommand(2), clear = new ActionCommand(3);
	StatusCommand pushSpot = new StatusCommand(5), getStatus = new StatusCommand(4);
	
	// Eventi
	EventCommand onSpotCompleted = new EventCommand(6), onQueueCompleted = new EventCommand(7);
	
	public QueueContext(int id)
	{
		super(new ContextId(id));
		registerCommand(on);
		registerCommand(off);
		registerCommand(clear);
		registerCommand(pushSpot);
		registerCommand(getStatus);
		registerCommand(onSpotCompleted);
		registerCommand(onQueueCompleted);
	}

	@Override
	public int pushSpot(int id, Spot spot) throws CommandException
	{
		// Wraps the single spot in a one-element array so both overloads share one request path.
		return pushSpot(id, new Spot[]{spot});
	}
	
	@Override
	public int pushSpot(int id, Spot[] spots) throws CommandException
	{
		// The reply is read back from this object after fireStatus returns, and its starting value
		// is 0.
		UInt8Data response = new UInt8Data(0);
		fireStatus(pushSpot, new SpotListData(id, spots), response, getTimeout(), getTimeoutUnit());
		return response.getValue();
	}

	@Override
	public QueueStatus getStatus() throws CommandException
	{
		QueueStatusData data = new QueueStatusData();
		DataAPIReader response = new DataAPIReader(data);
		// No request payload is sent, and the reader wraps data, so the status is taken from data
		// once the call returns.
		fireStatus(getStatus, response, getTimeout(), getTimeoutUnit());
		return data.getStatus();
	}
	
	@Override
	public void on() throws CommandException
	{
		fireAction(on);
	}

	@Override
	public void off() throws CommandException
	{
		fireAction(off);
	}

	@Override
	public void clear() throws CommandException
	{
		fireAction(clear);
	}

	@Override
	protected void eventReceived(EventCommand command, byte[] data)
	{
		// Only the command identity matters here: the payload is ignored and any other event
		// command does nothing. Iterating the copy-on-write list walks a snapshot, so listeners
		// added or removed during dispatch do not affect this loop.
		if (command.equals(onSpotCompleted))
		{
			for (QueueEventListener listener : listeners) listener.onSpotCompleted();
		}
		else if (command.equals(onQueueCompleted))
		{
			for (QueueEventListener listener : listeners) listener.onQueueCompleted();
		}
	}

	@Override
	public void addEventListener(QueueEventListener listener) 
	{
		// The contains check keeps a listener from being registered twice, so each event reaches
		// it once.
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	@Override
	public void removeEventListener(QueueEventListener listener) 
	{ 
		if (listeners.contains(listener)) listeners.remove(listener);
	}
}
