/*
 * Holds a node's contexts, keyed by context id, and carries traffic in both directions between
 * them and the node's listeners. Commands and cancellations reported by a registered context are
 * wrapped with this node into a CommandEvent and passed to every listener in the order the
 * listeners were added. Incoming data is routed by process to the context and command named by its
 * ids. A context must be registered here before its commands are heard or incoming data can reach
 * it.
 */
package com.eldaria.elabora.api.node;

import com.eldaria.elabora.api.command.Command;
import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.command.CommandId;
import com.eldaria.elabora.api.command.EventCommand;
import com.eldaria.elabora.api.command.StatusCommand;
import com.eldaria.elabora.api.context.Context;
import com.eldaria.elabora.api.context.ContextId;
import com.eldaria.elabora.api.context.ContextRegistrationException;
import com.eldaria.elabora.api.context.listener.ContextCommandEvent;
import com.eldaria.elabora.api.context.listener.ContextEvent;
import com.eldaria.elabora.api.context.listener.ContextListener;
import com.eldaria.elabora.api.listener.CommandEvent;
import com.eldaria.elabora.api.messenger.message.NodeId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class Node implements ContextListener {
    private static final Logger logger = Logger.getLogger(Node.class);
    
    private final List<NodeListener> listeners = new ArrayList<>();
    
    private NodeId id;
    /**
     * A HashMap, so getContexts returns contexts in hash order, not registration order.
     */
    private final Map<ContextId, Context> contexts;

    public Node(NodeId id) {
        super();
        this.id = id;
        this.contexts = new HashMap<>();
    }

    public NodeId getId() {
        return id;
    }

    public void setId(NodeId id) {
        this.id = id;
    }

    public void registerContext(Context context) {
    	logger.debug("Registrazione contesto { contesto: "+context.getClass().getSimpleName()+"}");
        // Duplicates are found by comparing context objects, not ids, so a different context that
        // shares an id replaces the earlier map entry. The node subscribes to a new context before
        // storing it.
        if (!contexts.containsValue(context)) {
            context.addContextListener(this);
            contexts.put(context.getId(), context);
            logger.debug("Contesto registrato");
        } else {
        	logger.debug("Contesto già esistente");
            // A repeated registration throws without changing the map or the context's listeners.
            throw new ContextRegistrationException("Context already registered");
        }
    }

    public Context getContext(ContextId id) {
        return contexts.get(id);
    }

    public Collection<Context> getContexts() {
        // Returns a live view of the map, so later registrations show through it.
        return contexts.values();
    }

    /**
     * Looks up the context and then its command, and throws CommandException if either is missing.
     * Event commands fire with the data alone, and status commands also receive the id, which is 0
     * when Network matched no pending request. A command of neither kind is ignored.
     */
    public void process(Integer id, ContextId context_id, CommandId command_id, byte[] data) throws CommandException {
        Context context = getContext(context_id);
        
        if (context == null) {
            throw new CommandException("Context not found: " + context_id.getValue());
        }
        
        Command cmd = context.getCommand(command_id);
        
        if (cmd == null) {
            throw new CommandException("Command not found: " + command_id.getValue());
        }
        
        if (cmd.isEventCommand()) {
            context.fireEvent((EventCommand) cmd, data);
        } else if (cmd.isStatusCommand()) {
            context.fireStatusResponse(id, (StatusCommand) cmd, data);
        }
    }
    
    @Override
    public void commandPerformed(ContextCommandEvent e) throws CommandException {
        logger.debug("Nodo: comando in uscita");
        CommandEvent ce = new CommandEvent(this, e);
        this.fireCommandPerformedEvent(ce);
    }

    @Override
    public void commandCanceled(ContextCommandEvent e) throws CommandException {
        logger.debug("Nodo: comando annullato");
        CommandEvent ce = new CommandEvent(this, e);
        this.fireCommandCanceledEvent(ce);
    }

    /**
     * Each of the three fire methods calls listeners in the order they were added; the first
     * CommandException ends the loop and reaches the caller, and the remaining listeners are
     * skipped.
     */
    public void fireContextRegisteredEvent(ContextEvent e) throws CommandException {
		for (NodeListener listener : this.listeners) {
			listener.contextRegistered(e);
		}
    }
    
    public void fireCommandPerformedEvent(CommandEvent e) throws CommandException {
        for (NodeListener listener : this.listeners) {
            listener.commandPerformed(e);
        }
    }

    public void fireCommandCanceledEvent(CommandEvent e) throws CommandException {
        for (NodeListener listener : this.listeners) {
            listener.commandCanceled(e);
        }
    }

    /**
     * Adding a listener that is already present, judged by equals, has no effect, so each listener
     * hears an event once.
     */
    public void addCommandListener(NodeListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added does nothing. Calling this from inside a listener
     * while an event is being fired changes the list under the running loop, and ArrayList's
     * iterator then throws ConcurrentModificationException.
     */
    public void removeCommandListener(NodeListener listener) {
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

}
