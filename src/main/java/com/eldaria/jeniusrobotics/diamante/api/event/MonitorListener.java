package com.eldaria.jeniusrobotics.diamante.api.event;

import com.eldaria.jeniusrobotics.diamante.api.data.monitor.MonitorData;

/**
 * Has a single method, so a lambda can implement it.
 */
public interface MonitorListener
{
	/**
	 * This event is triggered when Diamante receives a monitor value update.
	 * @param md   The monitor update data.
	 */
	void onMonitorUpdate(MonitorData md);
}
