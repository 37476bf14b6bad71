/*
 * Keys a command event by event number, node, context, command id and command type, all held in
 * final fields. equals and hashCode both use all five fields, so instances can serve as hash map
 * or set keys. Any field may be null.
 */
package com.eldaria.elabora.api.listener;

import com.eldaria.elabora.api.command.CommandId;
import com.eldaria.elabora.api.command.CommandType;
import com.eldaria.elabora.api.context.ContextId;
import com.eldaria.elabora.api.messenger.message.NodeId;

import java.util.Objects;

public class CommandEventId {
    private final Integer event_id;
    private final NodeId node_id;
    private final ContextId context_id;
    private final CommandId command_id;
    private final CommandType command_type;
    
    public CommandEventId(Integer event_id, NodeId node_id, ContextId context_id, CommandId command_id, CommandType command_type) {
        this.event_id = event_id;
        this.node_id = node_id;
        this.context_id = context_id;
        this.command_id = command_id;
        this.command_type = command_type;
    }
    
    public Integer getId() {
        return event_id;
    }
    
    public NodeId getNodeId() {
        return node_id;
    }
    
    public ContextId getContextId() {
        return context_id;
    }

    public CommandId getCommandId() {
        return command_id;
    }
    
    public CommandType getCommandType() {
        return command_type;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Starts at 7 and folds each field in with factor 67, in the same order equals compares
        // them. Objects.hashCode gives 0 for a null field, so null parts do not throw.
        hash = 67 * hash + Objects.hashCode(this.event_id);
        hash = 67 * hash + Objects.hashCode(this.node_id);
        hash = 67 * hash + Objects.hashCode(this.context_id);
        hash = 67 * hash + Objects.hashCode(this.command_id);
        hash = 67 * hash + Objects.hashCode(this.command_type);
        return hash;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Needs an exact class match rather than instanceof, so an instance of a subclass never
        // equals a CommandEventId.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CommandEventId other = (CommandEventId) obj;
        if (!Objects.equals(this.event_id, other.event_id)) {
            return false;
        }
        if (!Objects.equals(this.node_id, other.node_id)) {
            return false;
        }
        if (!Objects.equals(this.context_id, other.context_id)) {
            return false;
        }
        if (!Objects.equals(this.command_id, other.command_id)) {
            return false;
        }
        // The command type is compared by reference rather than with equals, so two ids match only
        // when they hold the same type instance.
        if (this.command_type != other.command_type) {
            return false;
        }
        return true;
    }
}
