/*
 * Models a relay as a context that registers three action commands, ids 1, 2 and 3, for on, off
 * and toggle. Each operation fires its action before it updates the local status, so a
 * CommandException leaves status unchanged.
 */
package com.eldaria.elabora.api.context.relay;

import com.eldaria.elabora.api.command.ActionCommand;
import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.command.EventCommand;
import com.eldaria.elabora.api.context.Context;
import com.eldaria.elabora.api.context.ContextId;

/**
 * Context of a relay that can be switched on, off or toggled.
 */
public class RelayContext extends Context {
    
	/**
	 * Starts false; toggle inverts whatever value it holds at the time.
	 */
	boolean status;
	
	ActionCommand action_setOn = new ActionCommand(1);
	ActionCommand action_setOff = new ActionCommand(2);
	ActionCommand action_toggle = new ActionCommand(3);
	
	public RelayContext(ContextId id) {
		super(id);
		this.registerCommand(action_setOn);
		this.registerCommand(action_setOff);
		this.registerCommand(action_toggle);
	}

	public void setOff() throws CommandException {
		fireAction(action_setOff,null);
		status = false;
	}

	public void setOn() throws CommandException {
		fireAction(action_setOn,null);
		status = true;
	}

	public void toggle() throws CommandException {
		fireAction(action_toggle,null);
		status = !status;
	}
	
	/**
	 * Always fires setOn or setOff, even when status already has the requested value.
	 */
	public void setStatus(boolean status) throws CommandException {
		if(status) {
			setOn();
		} else {
			setOff();
		}
	}

	public boolean getStatus() {
		return status;
	}
	
	@Override
	protected void eventReceived(EventCommand command,byte[] data) {
		

	}

	
}
