/*
 * Serves position calls by forwarding each one to a single PositionServiceContext, which turns it
 * into commands. The context is registered on the node once, in the constructor, before any call
 * can reach it.
 */
package com.eldaria.jeniusrobotics.diamante.api.context.service.position;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.node.Node;
import com.eldaria.jeniusrobotics.diamante.api.service.data.PIDData;
import com.eldaria.jeniusrobotics.diamante.api.service.position.DiamanteAPIPositionService;

public class DiamantePositionService implements DiamanteAPIPositionService {

    /**
     * Read by the horizontal and vertical subclasses, which cast it to their own context type.
     */
    PositionServiceContext position;

    public DiamantePositionService(PositionServiceContext position, Node node) {
	this.position = position;
	node.registerContext(this.position);
    }

    public void setPID(PIDData pid) throws CommandException {
	this.position.setPID(pid);
    }

    public PIDData getPID() throws CommandException {
	return this.position.getPID();
    }

    public void moveTo(int value) throws CommandException {
	this.position.moveTo(value);
    }

    public void stop() throws CommandException {
	this.position.stop();
    }
}
