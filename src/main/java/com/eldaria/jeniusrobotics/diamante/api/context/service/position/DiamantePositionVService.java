/*
 * Adds up and down moves to the shared position operations, for a context built from the given id
 * and registered on the node.
 */
package com.eldaria.jeniusrobotics.diamante.api.context.service.position;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.node.Node;
import com.eldaria.jeniusrobotics.diamante.api.service.position.DiamanteAPIPositionVService;

public class DiamantePositionVService extends DiamantePositionService implements DiamanteAPIPositionVService {

    public DiamantePositionVService(int id, Node node) {
        super(new PositionVServiceContext(id), node);
    }

    /**
     * The cast relies on the constructor having passed a PositionVServiceContext to the base
     * class. The pwm value is forwarded unchanged.
     */
    public void moveUp(int pwm) throws CommandException {
        ((PositionVServiceContext) this.position).moveUp(pwm);
    }

    public void moveDown(int pwm) throws CommandException {
        ((PositionVServiceContext) this.position).moveDown(pwm);
    }
}
