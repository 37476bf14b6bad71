/*
 * Keeps the commands of a position context identified by a ContextId and turns method calls into
 * them. Moves, stop and PID setting go out as actions through fireAction. Reading the PID is a
 * status request that waits for a reply. Every command is registered in the constructor, so
 * subclasses calling super(id) have them all before adding their own.
 */
package com.eldaria.jeniusrobotics.diamante.api.context.service.position;

import com.eldaria.elabora.api.command.ActionCommand;
import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.command.EventCommand;
import com.eldaria.elabora.api.command.StatusCommand;
import com.eldaria.elabora.api.context.ContextId;
import com.eldaria.elabora.api.data.UInt16Data;
import com.eldaria.jeniusrobotics.diamante.api.context.AbstractContext;
import com.eldaria.jeniusrobotics.diamante.api.service.data.PIDData;

import org.apache.log4j.Logger;

public class PositionServiceContext extends AbstractContext {

    private final static Logger logger = Logger.getLogger(PositionServiceContext.class);

    // Actions
    private ActionCommand action_stop = new ActionCommand(0x03);
    private ActionCommand action_moveTo = new ActionCommand(0x04);
    private ActionCommand action_setPID = new ActionCommand(0x05);

    // Status
    private StatusCommand status_getPID = new StatusCommand(0x06);

    public PositionServiceContext(int id) {
	super(new ContextId(id));

	// Actions
	registerCommand(this.action_stop);
	registerCommand(this.action_moveTo);
	registerCommand(this.action_setPID);

	// Status
	registerCommand(this.status_getPID);
    }

    /**
     * The target value is wrapped as UInt16Data, while stop sends its action with no payload.
     */
    public void moveTo(int value) throws CommandException {
	fireAction(this.action_moveTo, new UInt16Data(value));
    }

    public void stop() throws CommandException {
	fireAction(this.action_stop);
    }

    public void setPID(PIDData pid) throws CommandException {
	fireAction(this.action_setPID, pid);
    }

    public PIDData getPID() throws CommandException {
	// A fresh PIDData is handed to fireStatus to be filled from the reply, waiting at most the
	// inherited timeout and unit. The result is cast back to PIDData.
	return (PIDData) fireStatus(this.status_getPID, new PIDData(), getTimeout(), getTimeoutUnit());
    }

    /**
     * Events arriving for this context are not acted on.
     */
    @Override
    protected void eventReceived(EventCommand command, byte[] data) {
    }
}
