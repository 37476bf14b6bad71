/*
 * Represents a single device node with id 1 that bundles one context per feature area and exposes
 * them through the DiamanteAPI and ManualAPI interfaces. Each context gets its own numeric id and
 * is registered with the node in the constructor. The info, reset and ping methods forward to a
 * context, while each API accessor hands back the context object itself. The build version is read
 * once from a properties resource and cached in a static field.
 */
package com.eldaria.jeniusrobotics.diamante.api;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.messenger.message.NodeId;
import com.eldaria.elabora.api.node.Node;
import com.eldaria.jeniusrobotics.diamante.api.context.BatteryContext;
import com.eldaria.jeniusrobotics.diamante.api.context.DiamanteContext;
import com.eldaria.jeniusrobotics.diamante.api.context.LicenseContext;
import com.eldaria.jeniusrobotics.diamante.api.context.MonitorContext;
import com.eldaria.jeniusrobotics.diamante.api.context.QueueContext;
import com.eldaria.jeniusrobotics.diamante.api.context.SettingsContext;
import com.eldaria.jeniusrobotics.diamante.api.context.manual.engine.EngineContext;
import com.eldaria.jeniusrobotics.diamante.api.context.manual.feeder.FeederContext;
import com.eldaria.jeniusrobotics.diamante.api.context.manual.ping.PingContext;
import com.eldaria.jeniusrobotics.diamante.api.context.manual.position.PositionContext;
import com.eldaria.jeniusrobotics.diamante.api.context.service.DiamanteService;
import com.eldaria.jeniusrobotics.diamante.api.data.DiamanteInfo;
import com.eldaria.jeniusrobotics.diamante.api.manual.ManualAPI;
import com.eldaria.jeniusrobotics.diamante.api.manual.ManualEngineAPI;
import com.eldaria.jeniusrobotics.diamante.api.manual.ManualFeederAPI;
import com.eldaria.jeniusrobotics.diamante.api.manual.ManualPositionAPI;
import com.eldaria.jeniusrobotics.diamante.api.service.DiamanteServiceAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Diamante extends Node implements DiamanteAPI, ManualAPI {
	/**
	 * Filled lazily by getVersion and stays null until the first call.
	 */
	private static String VERSION = null;
	/**
	 * Contexts with ids 1 to 6 serve the main API, and ids 101 to 104 serve the manual API. Each
	 * one must also be passed to registerContext in the constructor for the node to hold it.
	 */
	DiamanteContext diamante = new DiamanteContext(1);
	BatteryContext battery = new BatteryContext(2);
	QueueContext queue = new QueueContext(3);
	MonitorContext monitor = new MonitorContext(4);
	SettingsContext settings = new SettingsContext(5);
	LicenseContext license = new LicenseContext(6);

	PingContext ping = new PingContext(101);
	FeederContext feeder_manual = new FeederContext(102);
	EngineContext engine_manual = new EngineContext(103);
	PositionContext position_manual = new PositionContext(104);

	/**
	 * Built during field initialisation, so it receives this node before the constructor body has
	 * registered any context.
	 */
	DiamanteServiceAPI service = new DiamanteService(this);


	public Diamante() {
		// The node id is fixed at 1 for every instance.
		super(new NodeId(1));
		registerContext(diamante);
		registerContext(battery);
		registerContext(queue);
		registerContext(monitor);
		registerContext(settings);
		registerContext(license);

		registerContext(ping);
		registerContext(feeder_manual);
		registerContext(engine_manual);
		registerContext(position_manual);
	}


    public static String getVersion(){
    	// After the first call VERSION is non-null, so later calls return the cached string
    	// without reading the resource again.
    	if (VERSION == null){
			try (InputStream stream = Diamante.class.getResourceAsStream("resources/Diamante.properties")) {
				Properties properties = new Properties();
				properties.load(stream);
		    	// For example, version 2.1, build 57 and revision 3 give "2.1.build57.3". A
		    	// missing key shows up as "null" in its place, because %s formats null that way.
		    	VERSION = String.format("%s.build%s.%s",
		    			properties.getProperty("Application.version"),
		    			properties.getProperty("Application.build"),
		        		properties.getProperty("Application.revision"));
			} catch (IOException e) {
				// The fallback is cached like a real version, so a failed read is not retried.
				VERSION = "unknown";
			}
    	}
    	return VERSION;
    }


	/**
	 * Diamante: API context 1.1
	 */
	@Override
	public DiamanteInfo getInfo() throws CommandException
	{
		return diamante.getInfo();
	}

	/**
	 * Diamante: API context  1.2
	 */
	@Override
	public void reset() throws CommandException
	{
		diamante.reset();
	}

	
	/**
	 * Battery: API context 2.0
	 */
	@Override
	public BatteryAPI getBatteryAPI(){
		// The caller works on the same context object the node registered, so listeners added
		// through it belong to that context.
		return battery;
	}

	/**
	 * Queue: API context 3.0
	 */
	@Override
	public QueueAPI getQueueAPI(){
		return queue;
	}

	/**
	 * Monitor: API context 4
	 */
	@Override
	public MonitorAPI getMonitorAPI(){
		return monitor;
	}
	
	@Override
	public LicenseAPI getLicenseAPI(){
		return license;
	}

	@Override
	public SettingsAPI getSettingsAPI() {
		return settings;
	}

	
	@Override
	public void ping() throws CommandException {
		// Uses the manual ping context (id 101), not the ping of the monitor context.
		ping.ping();
	}


	@Override
	public ManualEngineAPI getEngineAPI() {
		return engine_manual;
	}


	@Override
	public ManualFeederAPI getFeederAPI() {
		return feeder_manual;
	}


	@Override
	public ManualPositionAPI getPositionAPI() {
		return position_manual;
	}


	/**
	 * @return DiamanteServiceAPI
	 */
	@Override
	public DiamanteServiceAPI getServiceAPI(){
		// The service object is created once per node and shared by every caller.
		return service;
	}

}
