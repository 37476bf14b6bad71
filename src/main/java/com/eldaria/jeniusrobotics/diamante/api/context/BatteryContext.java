/*
 * Battery context that answers status queries with command 4 and turns command-1 events from the
 * device into BatteryEvent calls on its listeners. getStatus fills a BatteryStatusData through a
 * DataAPIReader and returns its result. eventReceived decodes the payload once and passes the same
 * event to every listener in the order they were added.
 */
package com.eldaria.jeniusrobotics.diamante.api.context;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.command.EventCommand;
import com.eldaria.elabora.api.command.StatusCommand;
import com.eldaria.elabora.api.context.ContextId;
import com.eldaria.elabora.api.data.DataAPIReader;
import com.eldaria.elabora.api.data.UInt8Data;
import com.eldaria.jeniusrobotics.diamante.api.BatteryAPI;
import com.eldaria.jeniusrobotics.diamante.api.data.battery.BatteryStatus;
import com.eldaria.jeniusrobotics.diamante.api.data.battery.BatteryStatusData;
import com.eldaria.jeniusrobotics.diamante.api.event.BatteryEvent;
import com.eldaria.jeniusrobotics.diamante.api.event.BatteryEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class BatteryContext extends AbstractContext implements BatteryAPI {
    private static final Logger logger = Logger.getLogger(BatteryContext.class);

    /**
     * Command ids are local to this context, and both commands must be registered in the
     * constructor to be matched.
     */
    EventCommand event_onChange = new EventCommand(1);

    StatusCommand status_getStatus = new StatusCommand(4);


    /**
     * Iteration runs over a snapshot, so listeners may be added or removed while an event is
     * dispatched, also from inside valueChanged.
     */
    private final List<BatteryEventListener> events_listeners  = new CopyOnWriteArrayList<BatteryEventListener>();

    public BatteryContext(int id) {
        super(new ContextId(id));
        registerCommand(event_onChange);
        registerCommand(status_getStatus);
    }

    @Override
    public BatteryStatus getStatus() throws CommandException{
        BatteryStatusData data = new BatteryStatusData();
        DataAPIReader response = new DataAPIReader(data);
        // Passes the timeout and unit explicitly, the same values the two-argument shortcut in
        // AbstractContext would use. The reply is written into data through the reader, so data is
        // read only after this returns.
        fireStatus(status_getStatus, response, getTimeout(), getTimeoutUnit());
        return data.getStatus();
    }







    // event management

    protected void fireOnChangeEvent(BatteryEvent event){
        for (BatteryEventListener listener : events_listeners){
            listener.valueChanged(event);
        }
    }

    @Override
    public void addEventListener(BatteryEventListener listener){
        // The contains check keeps each listener at most once, so adding it again does nothing.
        if (!events_listeners.contains(listener)) events_listeners.add(listener);
    }

    @Override
    public void removeEventListener(BatteryEventListener listener) {
        if (events_listeners.contains(listener)) events_listeners.remove(listener);
    }

    @Override
    protected void eventReceived(EventCommand command, byte[] data){
        // Only the onChange event is handled, and any other event command is ignored.
        if (command.equals(event_onChange)){
            logger.debug("Battery: evento onChange");
            UInt8Data value = new UInt8Data();
            // The payload is read by UInt8Data, and its value goes into the event with this
            // context as the source.
            value.fromBytes(data);
            BatteryEvent event = new BatteryEvent(this,value.getValue());
            fireOnChangeEvent(event);
        }
    }

}
