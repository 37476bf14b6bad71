/*
 * Commands for one motor: set a PWM value, engage or release the brake, read or write its PIDData,
 * and toggle debug output; each call may fail with CommandException.
 */
package com.eldaria.jeniusrobotics.diamante.api.service.engine;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.jeniusrobotics.diamante.api.service.data.PIDData;

public interface DiamanteAPIEngineService {
    public void setPWM(int pwm) throws CommandException;
    public void brake(boolean enable) throws CommandException;
    public PIDData getPID() throws CommandException;
    public void setPID(PIDData pid) throws CommandException;
    public void setDebug(boolean enable) throws CommandException;
}
