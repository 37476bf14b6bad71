/*
 * Base for the device contexts that gives each one an adjustable wait time for status replies, 100
 * milliseconds until setTimeout is called.
 */
package com.eldaria.jeniusrobotics.diamante.api.context;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.command.StatusCommand;
import com.eldaria.elabora.api.context.Context;
import com.eldaria.elabora.api.context.ContextId;
import com.eldaria.elabora.api.data.Data;

import java.util.concurrent.TimeUnit;

public abstract class AbstractContext extends Context{
	TimeUnit timeout_unit = TimeUnit.MILLISECONDS;
	int timeout = 100;
	
	public AbstractContext(ContextId id) {
		super(id);
	}

	public void setTimeout(int timeout, TimeUnit unit){
		this.timeout = timeout;
		this.timeout_unit = unit;
	}

	public TimeUnit getTimeoutUnit(){return timeout_unit;}
	public int getTimeout(){return timeout;}
	
	/**
	 * Shorthand for the four-argument fireStatus. It reads this context's timeout and unit at call
	 * time, so a change made with setTimeout applies from the next request.
	 */
	public Data fireStatus(StatusCommand command, Data response) throws CommandException{
		return super.fireStatus(command, response, getTimeout(), getTimeoutUnit());
	}
}
