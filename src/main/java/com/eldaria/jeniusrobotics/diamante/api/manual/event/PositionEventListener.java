package com.eldaria.jeniusrobotics.diamante.api.manual.event;

/**
 * Has a single method, so a lambda can implement it.
 */
public interface PositionEventListener
{
	/**
	 * This event is triggered whenever the target is ready.
	 */
	void targetReady(ReadyEvent e);
}
