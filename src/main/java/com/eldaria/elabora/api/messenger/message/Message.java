/*
 * A wire message: a node id, a header and an optional payload, serialised in that order with no
 * length field. fromBytes therefore takes the payload as every byte left after the fixed-size node
 * id and header. A static counter shared by all messages hands out 16-bit message ids.
 */
package com.eldaria.elabora.api.messenger.message;

import com.eldaria.elabora.api.data.Data;
import com.eldaria.elabora.api.log.NodeLogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

public class Message implements Data {
    private final static Logger logger = Logger.getLogger(Message.class); 

    static int count = 0;

	private NodeId node_id;
	private final MessageHeader header;
	private byte[] data;

	public Message() {
	    this.node_id = new NodeId(0);
		this.header = new MessageHeader();
		this.data = null;
	}

	public NodeId getNodeId() {
		return node_id;
	}
	
	public void setNodeId(NodeId node_id) {
		logger.debug("Key{ nodo: " + node_id + " }");
		this.node_id = node_id; 
	}
	
	public MessageHeader getHeader() {
		return header;
	}
	
	public boolean hasData() {
		// An empty array counts as no data, the same as null.
		return (data != null && data.length > 0);
	}

	public byte[] getData() {
		return data;
	}
	
	public void setData(byte[] data) {
	    if (data != null) {
	        logger.debug("Messaggio { dati (" + data.length + "): 0x" + NodeLogUtils.toHexString(data) + " }");
	    }
	    else {
	        logger.debug("Messaggio { dati: - }");
	    }
        this.data = data;
    }
	
    @Override
    public byte[] toBytes() {
        // ByteArrayOutputStream does not fail on write, so the catch only satisfies the checked
        // signature of OutputStream.write.
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
        	out.write(node_id.toBytes());
        	out.write(header.toBytes());
        	if (data != null) {
        		out.write(data);
        	}
        }
        catch (IOException ex) {
            logger.error(ex.getMessage(), ex);
            throw new RuntimeException(ex);
        }

        return out.toByteArray();
    }

    @Override
    public int getBytesNumber() {
    	int n = 0;
    	
    	n += node_id.getBytesNumber();
    	n += header.getBytesNumber();
    	
    	if (data != null) { 
    		n += data.length;
    	}
    	
        return n;
    }

     @Override
    public void fromBytes(byte[] data) {
    	
        ByteBuffer buffer = ByteBuffer.wrap(data);
        
    	byte[] b;

    	// Each slice is sized from the current node id and header objects, which fill themselves
    	// in place from the bytes.
    	b = new byte[node_id.getBytesNumber()];
    	buffer.get(b);
        node_id.fromBytes(b);

        b = new byte[header.getBytesNumber()];
        buffer.get(b);
        header.fromBytes(b);
        
        // The rest is the payload, or null when nothing is left (toBytes writes nothing for null).
        b = new byte[buffer.remaining()];
        buffer.get(b);
        this.data = b.length > 0 ? b : null;
    }
    
    public static MessageId generateMessageId(Message message) {
        // Wraps within 16 bits: after 65535 the next id is 0, then 1. The first id after reset is
        // 1.
        count = (count + 1) & 0xFFFF;
        return new MessageId(count);
    }

    /**
     * Sets the shared counter back to 0, so the next generated id is 1.
     */
    public static void reset(Message message) {
    	count = 0;
    }
    
}
