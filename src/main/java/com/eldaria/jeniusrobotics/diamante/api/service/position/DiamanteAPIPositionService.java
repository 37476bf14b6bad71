/*
 * Commands shared by both position services: move to an int target, stop, and read or write the
 * PIDData, each possibly failing with CommandException.
 */
package com.eldaria.jeniusrobotics.diamante.api.service.position;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.jeniusrobotics.diamante.api.service.data.PIDData;

public interface DiamanteAPIPositionService {
    public void moveTo(int val) throws CommandException;
    public void stop() throws CommandException;
    public PIDData getPID() throws CommandException;
    public void setPID(PIDData pid) throws CommandException;
}
