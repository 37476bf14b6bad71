/*
 * Monitor context that sends ping as action 2. For each status-update event (command 1), it
 * decodes the payload once into MonitorData and hands the same object to every listener. Dispatch
 * and listener changes both lock the list, so an add or remove from another thread waits until a
 * dispatch in progress has finished.
 */
package com.eldaria.jeniusrobotics.diamante.api.context;

import com.eldaria.elabora.api.command.ActionCommand;
import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.command.EventCommand;
import com.eldaria.elabora.api.context.ContextId;
import com.eldaria.jeniusrobotics.diamante.api.MonitorAPI;
import com.eldaria.jeniusrobotics.diamante.api.data.monitor.MonitorData;
import com.eldaria.jeniusrobotics.diamante.api.data.monitor.MonitorDataReader;
import com.eldaria.jeniusrobotics.diamante.api.event.MonitorListener;

import java.util.concurrent.CopyOnWriteArrayList;

public class MonitorContext extends AbstractContext implements MonitorAPI {

    /**
     * Besides the lock, the copy-on-write list lets a listener add or remove listeners from inside
     * onMonitorUpdate on the same thread. The loop keeps iterating its snapshot, so such a change
     * takes effect from the next event.
     */
    final CopyOnWriteArrayList<MonitorListener> listeners = new CopyOnWriteArrayList<MonitorListener>();

    EventCommand onStatusUpdated  = new EventCommand(1);
    ActionCommand ping  = new ActionCommand(2);

    public MonitorContext(int id) {
        super(new ContextId(id));
        registerCommand(onStatusUpdated);
        registerCommand(ping);
    }



    @Override
    public void ping() throws CommandException{
        fireAction(ping);
    }


    @Override
    protected void eventReceived(EventCommand command, byte[] data) {
        if (command.equals(onStatusUpdated)){
            synchronized (listeners) {
                // Decoding happens inside the lock, so listener changes from other threads also
                // wait for it.
                final MonitorDataReader reader = new MonitorDataReader(data);
                final MonitorData monitor = reader.getData();
                for (final MonitorListener listener : listeners){
                    listener.onMonitorUpdate(monitor);

                }
            }
        }
    }


    @Override
    public void addEventListener(MonitorListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)){
                listeners.add(listener);
            }
        }
    }

    @Override
    public void removeEventListener(MonitorListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)){
                listeners.remove(listener);
            }
        }
    }


}
