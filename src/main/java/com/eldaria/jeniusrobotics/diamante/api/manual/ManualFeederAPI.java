package com.eldaria.jeniusrobotics.diamante.api.manual;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.jeniusrobotics.diamante.api.manual.event.FeederEventListener;

/**
 * Both feeder callbacks, ready and released, carry a ReadyEvent. There is no separate event type
 * for a release. The interval is a double and takes no unit here. Every command can throw
 * CommandException.
 */
public interface ManualFeederAPI
{
	/**
	 * Set the feeder interval between balls.
	 *
	 * @param interval   The time interval between balls.
	 * @throws CommandException   Thrown when some exception occurs during the command submission.
	 */
	public void setInterval(double interval)
			throws CommandException;

	/**
	 * This commands the feeder to feed a ball.
	 *
	 * @throws CommandException   Thrown when some exception occurs during the command submission.
	 */
	public void feed()
			throws CommandException;

	/**
	 * Set the feeder current status.
	 *
	 * @param status   The status to set.
	 * @throws CommandException   Thrown when some exception occurs during the command submission.
	 */
	public void setStatus(boolean status)
			throws CommandException;

	/**
	 * Add event listener for feeder events.
	 * List of possible feeder events:
	 * - ReadyEvent is triggered when the ball is ready.
	 * - ReadyEvent is triggered when the ball was released.
	 *
	 * @param l   The event listener to be added.
	 */
	public void addEventListener(FeederEventListener l);

	/**
	 * Remove event listener for feeder events.
	 *
	 * @param l   The event listener to be removed.
	 */
	public void removeEventListener(FeederEventListener l);
}
