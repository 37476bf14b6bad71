/*
 * Groups three service-level APIs, one engine and horizontal and vertical position services, all
 * built at construction on the same node. Each service gets a fixed context id: 203, 204 and 205.
 * The getters only return the fields set in the constructor, so repeated calls return the same
 * instances, and nothing new is created afterwards.
 */
package com.eldaria.jeniusrobotics.diamante.api.context.service;

import com.eldaria.elabora.api.node.Node;
import com.eldaria.jeniusrobotics.diamante.api.context.service.engine.DiamanteEngineService;
import com.eldaria.jeniusrobotics.diamante.api.context.service.position.DiamantePositionHService;
import com.eldaria.jeniusrobotics.diamante.api.context.service.position.DiamantePositionVService;
import com.eldaria.jeniusrobotics.diamante.api.service.DiamanteServiceAPI;
import com.eldaria.jeniusrobotics.diamante.api.service.engine.DiamanteAPIEngineService;
import com.eldaria.jeniusrobotics.diamante.api.service.position.DiamanteAPIPositionHService;
import com.eldaria.jeniusrobotics.diamante.api.service.position.DiamanteAPIPositionVService;

public class DiamanteService implements DiamanteServiceAPI
{
	DiamanteAPIEngineService	engine_hi_api;
	DiamanteAPIPositionHService position_h_api;
	DiamanteAPIPositionVService position_v_api;
	
	public DiamanteService(Node node)
	{
		// Services are built in the order engine, horizontal, then vertical, and each receives the
		// same node.
		engine_hi_api 	= new DiamanteEngineService(203, node);
		position_h_api 	= new DiamantePositionHService(204, node);
		position_v_api 	= new DiamantePositionVService(205, node);
	}
	

	@Override
	public DiamanteAPIEngineService getEngineHi()
	{
		return engine_hi_api;
	}

	@Override
	public DiamanteAPIPositionHService getPositionH()
	{
		return position_h_api;
	}
	
	@Override
	public DiamanteAPIPositionVService getPositionV()
	{
		return position_v_api;
	}	

}
