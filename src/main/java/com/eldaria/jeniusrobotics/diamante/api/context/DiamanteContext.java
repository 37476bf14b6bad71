/*
 * Context for the base device calls: getInfo sends status command 1 and returns the decoded
 * DiamanteInfo, while reset sends action command 2, which takes no reply data. It handles no
 * events.
 */
package com.eldaria.jeniusrobotics.diamante.api.context;

import com.eldaria.elabora.api.command.ActionCommand;
import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.command.EventCommand;
import com.eldaria.elabora.api.command.StatusCommand;
import com.eldaria.elabora.api.context.ContextId;
import com.eldaria.jeniusrobotics.diamante.api.DiamanteAPIBase;
import com.eldaria.jeniusrobotics.diamante.api.data.DiamanteInfo;
import com.eldaria.jeniusrobotics.diamante.api.data.DiamanteInfoData;

public class DiamanteContext extends AbstractContext implements DiamanteAPIBase {

    StatusCommand getInfo = new StatusCommand(1);
    ActionCommand reset = new ActionCommand(2);

    public DiamanteContext(int id) {
        super(new ContextId(id));
        registerCommand(getInfo);
        registerCommand(reset);
    }




    @Override
    public DiamanteInfo getInfo() throws CommandException
    {
        DiamanteInfoData data = new DiamanteInfoData();
        // The timeout and unit go with the request, and the reply is written into data before
        // getData reads it.
        fireStatus(getInfo, data, getTimeout(), getTimeoutUnit());
        return data.getData();
    }


    @Override
    public void reset() throws CommandException
    {
        fireAction(reset);
    }


    @Override
    protected void eventReceived(EventCommand command, byte[] data) {
    }


}
