/*
 * Adds left and right moves to the shared position operations, for a context built from the given
 * id and registered on the node.
 */
package com.eldaria.jeniusrobotics.diamante.api.context.service.position;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.node.Node;
import com.eldaria.jeniusrobotics.diamante.api.service.position.DiamanteAPIPositionHService;

public class DiamantePositionHService extends DiamantePositionService implements DiamanteAPIPositionHService {

    public DiamantePositionHService(int id, Node node) {
	super(new PositionHServiceContext(id), node);
    }

    /**
     * The cast relies on the constructor having passed a PositionHServiceContext to the base
     * class. The pwm value is forwarded unchanged.
     */
    public void moveLeft(int pwm) throws CommandException {
	((PositionHServiceContext) this.position).moveLeft(pwm);
    }

    public void moveRight(int pwm) throws CommandException {
	((PositionHServiceContext) this.position).moveRight(pwm);
    }
}
