/*
 * Extends the base position context with two more action commands. Each one sends a pwm value as a
 * UInt16Data payload through fireAction.
 */
package com.eldaria.jeniusrobotics.diamante.api.context.service.position;

import com.eldaria.elabora.api.command.ActionCommand;
import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.data.UInt16Data;

import org.apache.log4j.Logger;

public class PositionHServiceContext extends PositionServiceContext {

    private final static Logger logger = Logger.getLogger(PositionHServiceContext.class);

    // Actions
    private ActionCommand action_moveLeft = new ActionCommand(0x01);
    /**
     * Codes 0x01 and 0x02 sit beside the base context's 0x03 to 0x06, so the six commands of one
     * context have distinct codes.
     */
    private ActionCommand action_moveRight = new ActionCommand(0x02);

    public PositionHServiceContext(int id) {
	super(id);

	// These are registered after super(id) has already registered the base commands.
	registerCommand(this.action_moveLeft);
	registerCommand(this.action_moveRight);
    }

    public void moveLeft(int pwm) throws CommandException {
	fireAction(this.action_moveLeft, new UInt16Data(pwm));
    }

    public void moveRight(int pwm) throws CommandException {
	fireAction(this.action_moveRight, new UInt16Data(pwm));
    }
}
