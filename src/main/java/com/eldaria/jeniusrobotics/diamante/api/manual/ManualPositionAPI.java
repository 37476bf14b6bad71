package com.eldaria.jeniusrobotics.diamante.api.manual;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.jeniusrobotics.diamante.api.manual.event.PositionEventListener;

/**
 * Both coordinates are set in one call and take whole numbers only. Only targetReady is reported
 * to listeners. Each command can throw CommandException, which callers must handle.
 */
public interface ManualPositionAPI
{
	/**
	 * Set the target X Y values.
	 *
	 * @param x   The x value 2D coordinates of the spot.
	 * @param y   The y value 2D coordinates of the spot.
	 * @throws CommandException   Thrown when some exception occurs during the command submission.
	 */
	public void setPosition(int x, int y)
			throws CommandException;

	/**
	 * Set the position/target current status.
	 *
	 * @param status   The status to set.
	 * @throws CommandException   Thrown when some exception occurs during the command submission.
	 */
	public void setStatus(boolean status)
			throws CommandException;

	/**
	 * Add event listener for position events.
	 * List of possible position events:
	 * - ReadyEvent is triggered when the target is ready.
	 *
	 * @param l   The event listener to be added.
	 */
	public void addEventListener(PositionEventListener l);

	/**
	 * Remove event listener for position events.
	 *
	 * @param l   The event listener to be removed.
	 */
	public void removeEventListener(PositionEventListener l);
}
