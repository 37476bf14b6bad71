/*
 * Pairs a node with a context command event and builds, once in the constructor, a composite id
 * from the event header and the node. The node and the event header must be non-null when it is
 * built.
 */
package com.eldaria.elabora.api.listener;

import com.eldaria.elabora.api.context.listener.ContextCommandEvent;
import com.eldaria.elabora.api.context.listener.ContextCommandEventHeader;
import com.eldaria.elabora.api.node.Node;

import org.apache.log4j.Logger;

public class CommandEvent {
    private final static Logger logger = Logger.getLogger(CommandEvent.class); 

    private final Node node;
    private final ContextCommandEvent context_event;
    private final CommandEventId id;
    
    public CommandEvent(Node node, ContextCommandEvent context_event) {
        this.node = node;
        this.context_event = context_event;
        ContextCommandEventHeader header = context_event.getHeader();
        // The event number, context and command come from the header, but the node id comes from
        // the node passed in. So the same context event seen through two nodes gets two ids that
        // are not equal.
        this.id = new CommandEventId(header.getId(), node.getId(), header.getContext().getId(), header.getCommand().getId(), header.getCommand().getType());
    }
    
    public CommandEventId getId() {
        return id;
    }
    
    public Node getNode() {
        return node;
    }
    
    public ContextCommandEvent getContextEvent() {
        return context_event;
    }
    
}
