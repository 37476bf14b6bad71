package com.eldaria.jeniusrobotics.diamante.api.manual.event;

/**
 * Both callbacks get a ReadyEvent. Only the method called tells ready from released.
 */
public interface FeederEventListener
{
	/**
	 * This event is triggered whenever a ball is ready in the feeder.
	 */
	void ballReady(ReadyEvent e);

	/**
	 * This event is triggered whenever a ball is released by the feeder.
	 */
	void ballReleased(ReadyEvent e);
}
