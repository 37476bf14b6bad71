/*
 * Adds moveUp and moveDown, each taking an int, to the shared position commands; both may throw
 * CommandException.
 */
package com.eldaria.jeniusrobotics.diamante.api.service.position;

import com.eldaria.elabora.api.command.CommandException;

public interface DiamanteAPIPositionVService extends DiamanteAPIPositionService {
    public void moveUp(int val) throws CommandException;
    public void moveDown(int val) throws CommandException;
}
