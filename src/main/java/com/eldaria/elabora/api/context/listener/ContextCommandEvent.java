/*
 * Pairs an event header, built here from the event id, context and command, with a raw byte
 * payload. The payload array is kept as passed, and listeners receive the whole event through
 * ContextListener.
 */
package com.eldaria.elabora.api.context.listener;

import com.eldaria.elabora.api.command.Command;
import com.eldaria.elabora.api.context.Context;

import org.apache.log4j.Logger;

/**
 * Command Event describe the header and a data associated with a command.
 */
public class ContextCommandEvent  {

	private final static Logger logger  = Logger.getLogger(ContextCommandEvent.class);
	
	private final ContextCommandEventHeader header;
	private final byte[] data;
	
	public ContextCommandEvent(Integer event_id,Context context, Command command, byte[] data) {
		this.header = new ContextCommandEventHeader(event_id,context,command);
		this.data = data;
	}
	
	public ContextCommandEventHeader getHeader() {
		return header;
	}
	
	public byte[] getData() {
		return data;
	}
}
