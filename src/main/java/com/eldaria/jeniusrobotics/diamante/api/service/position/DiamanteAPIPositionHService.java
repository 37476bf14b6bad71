/*
 * Adds moveLeft and moveRight, each taking an int, to the shared position commands; both may throw
 * CommandException.
 */
package com.eldaria.jeniusrobotics.diamante.api.service.position;

import com.eldaria.elabora.api.command.CommandException;

public interface DiamanteAPIPositionHService extends DiamanteAPIPositionService {
    public void moveLeft(int val) throws CommandException;
    public void moveRight(int val) throws CommandException;
}
