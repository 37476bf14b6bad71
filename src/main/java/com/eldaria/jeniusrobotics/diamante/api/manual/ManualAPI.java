package com.eldaria.jeniusrobotics.diamante.api.manual;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.jeniusrobotics.diamante.api.service.DiamanteServiceAPI;

/**
 * Groups the engine, feeder and position controls that share one service connection.
 */
public interface ManualAPI
{
	/**
	 * Any failure to submit the ping surfaces as CommandException.
	 */
	void ping()
		throws CommandException;

	/**
	 * Get the engine control API to allow settings of speed and spin.
	 *
	 * @return The engine manual API control point.
	 */
	ManualEngineAPI getEngineAPI();

	/**
	 * Get the feeder control API.
	 *
	 * @return The feeder manual API control point.
	 */
	ManualFeederAPI getFeederAPI();

	/**
	 * Get the position control API to allow settings of x, y.
	 *
	 * @return The position manual API control point.
	 */
	ManualPositionAPI getPositionAPI();

	/**
	 * Get the service API instance used by this instance.
	 *
	 * @return The instance in use.
	 */
	DiamanteServiceAPI getServiceAPI();
}
