/*
 * Queue feature: read its status, push spots, clear it and switch it on or off, with queue
 * listeners managed through EventListener. Both pushSpot forms take a count with one spot or an
 * array of spots and return an int, and every call may fail with a CommandException.
 */
package com.eldaria.jeniusrobotics.diamante.api;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.listener.EventListener;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.QueueStatus;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot;
import com.eldaria.jeniusrobotics.diamante.api.event.QueueEventListener;

public interface QueueAPI extends EventListener<QueueEventListener>{
	
	public QueueStatus getStatus() throws CommandException;

	public int pushSpot(int spots, Spot spot ) throws CommandException;
	public int pushSpot(int spots, Spot[] spot) throws CommandException;

	public void clear() throws CommandException;
	
	public void on() throws CommandException;
	
	public void off() throws CommandException;	
}
