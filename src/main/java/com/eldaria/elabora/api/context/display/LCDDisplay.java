/*
 * Display context whose only registered command is action 1. showMessage packs the text and a
 * timeout in seconds into LCDDisplayData and hands it to the listeners through fireAction.
 * eventReceived does nothing, so events arriving for this context are dropped.
 */
package com.eldaria.elabora.api.context.display;

import com.eldaria.elabora.api.command.ActionCommand;
import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.command.EventCommand;
import com.eldaria.elabora.api.context.Context;
import com.eldaria.elabora.api.context.ContextId;

public class LCDDisplay extends Context
{

	int rows = 2;
	int cols = 16;

	ActionCommand action_showMessage;

	public LCDDisplay(ContextId id, int rows, int cols){
		super(id);
		action_showMessage = new ActionCommand(1);
		this.rows = rows;
		this.cols = cols;

		registerCommand(action_showMessage);
	}

	public void showMessage(String message, int timeout_seconds)
			throws CommandException{

		LCDDisplayData data = new LCDDisplayData();
		data.setMessage(message);
		data.setTimeout(timeout_seconds);

		fireAction(action_showMessage, data);
	}

	@Override
	protected void eventReceived(EventCommand command, byte[] data) {

	}


}
