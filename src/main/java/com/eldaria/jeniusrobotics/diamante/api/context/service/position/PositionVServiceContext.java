/*
 * Extends the base position context with up and down action commands. Each one sends a pwm value
 * as UInt16Data through fireAction. Like the base, it takes no action on incoming events.
 */
package com.eldaria.jeniusrobotics.diamante.api.context.service.position;

import com.eldaria.elabora.api.command.ActionCommand;
import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.command.EventCommand;
import com.eldaria.elabora.api.data.UInt16Data;

import org.apache.log4j.Logger;

public class PositionVServiceContext extends PositionServiceContext {

    private final static Logger logger = Logger.getLogger(PositionVServiceContext.class);

    // Actions
    private ActionCommand action_moveUp = new ActionCommand(0x01);
    /**
     * Codes 0x01 and 0x02 do not clash with the base context's 0x03 to 0x06, which super(id)
     * registers first.
     */
    private ActionCommand action_moveDown = new ActionCommand(0x02);

    public PositionVServiceContext(int id) {
        super(id);

        registerCommand(this.action_moveUp);
        registerCommand(this.action_moveDown);
    }

    public void moveUp(int pwm) throws CommandException {
        fireAction(this.action_moveUp, new UInt16Data(pwm));
    }

    public void moveDown(int pwm) throws CommandException {
        fireAction(this.action_moveDown, new UInt16Data(pwm));
    }

    @Override
    protected void eventReceived(EventCommand command, byte[] data) {
    }
}
