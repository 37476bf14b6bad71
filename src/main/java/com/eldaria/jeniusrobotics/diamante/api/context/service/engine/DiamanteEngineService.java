/*
 * Acts as a thin facade: it creates an EngineServiceContext with the given id, registers it on the
 * node, and forwards every engine call to it unchanged, including thrown CommandExceptions.
 */
package com.eldaria.jeniusrobotics.diamante.api.context.service.engine;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.node.Node;
import com.eldaria.jeniusrobotics.diamante.api.service.data.PIDData;
import com.eldaria.jeniusrobotics.diamante.api.service.engine.DiamanteAPIEngineService;

public class DiamanteEngineService implements DiamanteAPIEngineService
{
	EngineServiceContext engine;
	
	public DiamanteEngineService(int id, Node node)
	{
		// The context is stored and registered in one expression, and every later method relies on
		// this field having been set here.
		node.registerContext(engine = new EngineServiceContext(id));
	}

	@Override
	public void brake(boolean status) throws CommandException
	{
		engine.brake(status);
	}

	@Override
	public void setPWM(int pwm) throws CommandException
	{
		engine.setPWM(pwm);
	}	
	
	@Override
	public void setPID(PIDData pid) throws CommandException
	{
		engine.setPID(pid);		
	}
	
	@Override
	public PIDData getPID() throws CommandException
	{
		// Returns whatever the context's status request yields, which is a PIDData filled from the
		// reply.
		return engine.getPID();
	}	
	
	@Override
	public void setDebug(boolean status) throws CommandException
	{
		engine.setDebug(status);
	}
}
