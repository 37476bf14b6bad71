/*
 * Holds the fixed identity of a command event: its id, its context and its command. Equality and
 * hashing use all three fields through null-safe Objects calls, so a header can serve as a map or
 * set key. The getClass check means an instance of a subclass is never equal to an instance of
 * this class.
 */
package com.eldaria.elabora.api.context.listener;

import com.eldaria.elabora.api.command.Command;
import com.eldaria.elabora.api.context.Context;

import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * Command Event header describe a event, the context and the command that generate the event.
 */
public class ContextCommandEventHeader {

	private final static Logger logger  = Logger.getLogger(ContextCommandEventHeader.class);
	
	private final Integer event_id;
	private final Context context;
	private final Command command;
	
	public ContextCommandEventHeader(Integer event_id,Context context, Command command) {
		
		this.event_id = event_id;
		this.context=context;
		this.command=command;
	}
	
	public Integer getId() {
		return event_id;
	}
	
	public Context getContext() {
		return context;
	}
	
	public Command getCommand() {
		return command;
	}

	@Override
	public int hashCode() {
		// Starts at 7 and folds in each field with multiplier 41; with all three fields null the
		// result is 7*41*41*41 = 482447.
		int hash = 7;
		hash = 41 * hash + Objects.hashCode(this.event_id);
		hash = 41 * hash + Objects.hashCode(this.context);
		hash = 41 * hash + Objects.hashCode(this.command);
		return hash;
	}


	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ContextCommandEventHeader other = (ContextCommandEventHeader) obj;
		if (!Objects.equals(this.event_id, other.event_id)) {
			return false;
		}
		if (!Objects.equals(this.context, other.context)) {
			return false;
		}
		if (!Objects.equals(this.command, other.command)) {
			return false;
		}
		return true;
	}

}
