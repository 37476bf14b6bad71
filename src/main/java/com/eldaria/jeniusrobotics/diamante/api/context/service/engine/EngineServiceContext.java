/*
 * Sends engine commands as actions (debug, PWM, PID and brake) and reads the PID settings through
 * a status command that waits for a reply. The four actions and the status command are all
 * registered in the constructor. Incoming events are ignored.
 */
package com.eldaria.jeniusrobotics.diamante.api.context.service.engine;

import com.eldaria.elabora.api.command.ActionCommand;
import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.command.EventCommand;
import com.eldaria.elabora.api.command.StatusCommand;
import com.eldaria.elabora.api.context.ContextId;
import com.eldaria.elabora.api.data.BooleanData;
import com.eldaria.elabora.api.data.UInt16Data;
import com.eldaria.jeniusrobotics.diamante.api.context.AbstractContext;
import com.eldaria.jeniusrobotics.diamante.api.service.data.PIDData;

import org.apache.log4j.Logger;

public class EngineServiceContext extends AbstractContext
{
	private final static Logger logger = Logger.getLogger(EngineServiceContext.class);
	
	ActionCommand 	action_setDebug	= new ActionCommand(1);
	ActionCommand 	action_setPWM	= new ActionCommand(4);
	ActionCommand 	action_setPID 	= new ActionCommand(2);
	ActionCommand 	action_brake 	= new ActionCommand(5);

	StatusCommand status_getPID		= new StatusCommand(3);
	
	public EngineServiceContext(int id)
	{
		super(new ContextId(id));
		
		registerCommand(action_setDebug);
		registerCommand(action_setPWM);
		registerCommand(action_setPID);
		registerCommand(action_brake);
		
		registerCommand(status_getPID);
	}

    public void brake(boolean status) throws CommandException
    {
    	fireAction(action_brake, new BooleanData(status));
    }

	public void setPWM(int pwm) throws CommandException 
	{
		// PWM is wrapped as an unsigned 16-bit value, and the int is not range-checked here, so
		// values outside 0 to 65535 depend on UInt16Data.
		fireAction(action_setPWM, new UInt16Data(pwm));
	}
	
	public PIDData getPID() throws CommandException
	{
		// An empty PIDData is handed to fireStatus as the container for the reply. Its result is
		// cast back to PIDData, so any other returned type would throw ClassCastException.
		PIDData data = new PIDData();
		
		// The wait is bounded by this context's own timeout, given by getTimeout and
		// getTimeoutUnit.
		return (PIDData)fireStatus(status_getPID, data, getTimeout(), getTimeoutUnit());
	}
	
	public void setPID(PIDData pid) throws CommandException
	{
		// The caller's PIDData object is passed straight through as the action payload.
		fireAction(action_setPID, pid);
	}
    
    public void setDebug(boolean status) throws CommandException
    {
    	fireAction(action_setDebug, new BooleanData(status));
    }
    
	/**
	 * No event commands are registered here, so any event delivered to this context is dropped.
	 */
	@Override
	protected void eventReceived(EventCommand command, byte[] data) 
	{
		
	}

}
