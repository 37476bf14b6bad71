/*
 * Carries only the context an event concerns, set once at construction and then read-only.
 */
package com.eldaria.elabora.api.context.listener;

import com.eldaria.elabora.api.context.Context;

import org.apache.log4j.Logger;

public class ContextEvent {

	private final static Logger logger  = Logger.getLogger(ContextEvent.class);
	
	private final Context context;
	
	public ContextEvent(Context context) {
			this.context=context;
	}

	public Context getContext() {
		return context;
	}
	
	
}
