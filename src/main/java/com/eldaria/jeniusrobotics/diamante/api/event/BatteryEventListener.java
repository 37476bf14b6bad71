package com.eldaria.jeniusrobotics.diamante.api.event;

/**
 * Has a single method, so a lambda can implement it.
 */
public interface BatteryEventListener
{
	/**
	 * This method is called whenever a new battery value is received.
	 * @param e   The event received.
	 */
	void valueChanged(BatteryEvent e);
}
