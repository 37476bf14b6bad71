/*
 * Holds the message, context and command ids that follow the node id in every message, and turns
 * them to and from bytes in that fixed order. Its size is the sum of the three ids' sizes. equals
 * and hashCode use all three ids, which is what lets Messenger match a response to its request.
 */
package com.eldaria.elabora.api.messenger.message;

import com.eldaria.elabora.api.command.CommandId;
import com.eldaria.elabora.api.context.ContextId;
import com.eldaria.elabora.api.data.Data;

import java.nio.ByteBuffer;
import java.util.Objects;

import org.apache.log4j.Logger;

public class MessageHeader implements Data {
	private static final long serialVersionUID = -8158348474142118467L;

    private final static Logger logger = Logger.getLogger(MessageHeader.class); 

    /**
     * Setters replace these objects, while fromBytes fills the existing ones in place.
     */
    private MessageId message_id;
	private ContextId context_id;
	private CommandId command_id;

	public MessageHeader() {
		message_id = new MessageId(0);
		context_id = new ContextId(0);
		command_id = new CommandId(0);
	}
	
	/**
	 * Takes the given id objects as they are, where the no-argument constructor starts each id at
	 * 0.
	 */
	public MessageHeader(MessageId message_id, NodeId node_id, ContextId context_id, CommandId command_id) {
		this.message_id = message_id;
		this.context_id = context_id;
		this.command_id = command_id;
	}
	
	public MessageId getMessageId() {
		return message_id;
	}
	
	public void setMessageId(MessageId message_id) {
		logger.debug("Key { id: " + message_id + " }");
		this.message_id = message_id;
	}
	
	public ContextId getContextId() {
		return context_id;
	}
	
	public void setContextId(ContextId context_id) {
		logger.debug("Key { contesto: " + context_id + " }");
		this.context_id = context_id;
	}
	
	public CommandId getCommandId() {
		return command_id;
	}
	
	public void setCommandId(CommandId command_id) {
		logger.debug("Key { comando: " + command_id + " }");
		this.command_id = command_id;
	}
	
    @Override
    public int getBytesNumber() {
    	// This total is exactly what toBytes allocates and fromBytes expects; for example, a
    	// 2-byte message id adds 2 to the widths of the context and command ids.
    	return message_id.getBytesNumber() + context_id.getBytesNumber() + command_id.getBytesNumber();
    }

    @Override
	public byte[] toBytes() {
		// The buffer is sized exactly, so the three puts fill it with no gap as long as each id
		// returns getBytesNumber bytes.
		ByteBuffer buffer = ByteBuffer.allocate(getBytesNumber());
		buffer.put(message_id.toBytes());
		buffer.put(context_id.toBytes());
		buffer.put(command_id.toBytes());
		return buffer.array();
	}

    @Override
    public void fromBytes(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
    	
        byte[] b;

        // The read order must match toBytes. Input shorter than getBytesNumber makes
        // ByteBuffer.get throw BufferUnderflowException.
        b = new byte[message_id.getBytesNumber()];
        buffer.get(b);
        message_id.fromBytes(b);
        
        b = new byte[context_id.getBytesNumber()];
        buffer.get(b);
        context_id.fromBytes(b);

        b = new byte[command_id.getBytesNumber()];
        buffer.get(b);
        command_id.fromBytes(b);
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Seed 3, factor 23, over the same fields as equals. A header used as a map key must not
        // change while it is stored.
        hash = 23 * hash + Objects.hashCode(this.message_id);
        hash = 23 * hash + Objects.hashCode(this.context_id);
        hash = 23 * hash + Objects.hashCode(this.command_id);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Only exact MessageHeader instances can compare equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MessageHeader other = (MessageHeader) obj;
        if (!Objects.equals(this.message_id, other.message_id)) {
            return false;
        }
        if (!Objects.equals(this.context_id, other.context_id)) {
            return false;
        }
        if (!Objects.equals(this.command_id, other.command_id)) {
            return false;
        }
        return true;
    }

}
