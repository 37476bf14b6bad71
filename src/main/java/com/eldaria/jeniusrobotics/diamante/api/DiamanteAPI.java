/*
 * Full device interface: the base info and reset calls plus one accessor for each feature area's
 * API.
 */
package com.eldaria.jeniusrobotics.diamante.api;

public interface DiamanteAPI extends DiamanteAPIBase
{
	public BatteryAPI getBatteryAPI();

	public QueueAPI getQueueAPI();

	public MonitorAPI getMonitorAPI();
	
	public LicenseAPI getLicenseAPI();
	
	public SettingsAPI getSettingsAPI();
	
}
