/*
 * Input context that registers event 1 at construction and turns each matching incoming event into
 * a DigitalInputEvent for its own listeners. DigitalInputData decodes the first payload byte into
 * an on/off status. Every listener added through addInputEventListener is then notified in
 * insertion order, and adding the same listener again is ignored. The filter time is only stored
 * and returned.
 */
package com.eldaria.elabora.api.context.input;

import com.eldaria.elabora.api.command.EventCommand;
import com.eldaria.elabora.api.context.Context;
import com.eldaria.elabora.api.context.ContextId;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DigitalInput extends Context
{
	private static final Logger logger = Logger.getLogger(DigitalInput.class);

	int filter_ms;

	private final List<DigitalInputEventListener> events_listeners = new ArrayList<DigitalInputEventListener>();


	EventCommand event_status;

	public DigitalInput(ContextId id){
		super(id);
		registerCommand(event_status = new EventCommand(1));
	}

	public int getFilterTime()
	{
		return filter_ms;
	}

	public void setFilterTime(int ms)
	{
		filter_ms = ms;
	}

	public void addInputEventListener(DigitalInputEventListener listener){
		if(!events_listeners.contains(listener))
			events_listeners.add(listener);
	}

	protected void fireInputChangedEvent(DigitalInputEvent e){

		for(DigitalInputEventListener listener : events_listeners)
			listener.inputChanged(e);
	}

	@Override
	protected void eventReceived(EventCommand command, byte[] data) {
		// Any other event command reaching this hook produces no notification.
		if(command.equals(event_status))
		{
			logger.debug("NodeDigitalInput: evento status riconosciuto");
			DigitalInputData command_data = new DigitalInputData();
			command_data.fromBytes(data);
			DigitalInputEvent event = new DigitalInputEvent(this, command_data.getStatus());

			fireInputChangedEvent(event);
		}

	}
}
