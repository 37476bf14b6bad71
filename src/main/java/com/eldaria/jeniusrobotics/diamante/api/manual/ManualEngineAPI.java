package com.eldaria.jeniusrobotics.diamante.api.manual;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.jeniusrobotics.diamante.api.manual.event.EngineEventListener;

/**
 * Speed is given as a raw pwm value, not a physical unit. Every setter can fail with
 * CommandException, so callers must handle it on each call. Engine readiness and shots arrive only
 * through the registered listeners.
 */
public interface ManualEngineAPI
{
	/**
	 * Set the speed of the engine.
	 *
	 * @param pwm   The pwm value to use for the speed of the motors.
	 * @throws CommandException   Thrown when some exception occurs during the command submission.
	 */
	public void setSpeed(int pwm)
			throws CommandException;

	/**
	 * Set the spin value of the motors.
	 *
	 * @param spin   The spin value to set for the motors.
	 * @throws CommandException   Thrown when some exception occurs during the command submission.
	 */
	public void setSpin(int spin)
			throws CommandException;

	/**
	 * Set the engine current status.
	 *
	 * @param status   The status to set.
	 * @throws CommandException   Thrown when some exception occurs during the command submission.
	 */
	public void setStatus(boolean status)
			throws CommandException;

	/**
	 * Add event listener for engine events.
	 * List of possible engine events:
	 * - ReadyEvent is triggered when the engine speed is ready.
	 * - ShotEvent is triggered when the ball is shot.
	 *
	 * @param l   The event listener to be added.
	 */
	public void addEventListener(EngineEventListener l);

	/**
	 * Remove event listener for engine events.
	 *
	 * @param l   The event listener to be removed.
	 */
	public void removeEventListener(EngineEventListener l);
}
