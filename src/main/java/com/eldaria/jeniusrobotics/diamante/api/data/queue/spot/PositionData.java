/*
 * Encodes a pair of UInt8Data values, h followed by v, as one Data record. toBytes writes h's
 * bytes and then v's into a buffer sized to their combined width. fromBytes reads them back in the
 * same order, taking each chunk's length from the field's own getBytesNumber. The layout therefore
 * follows whatever width UInt8Data reports.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.queue.spot;

import com.eldaria.elabora.api.data.Data;
import com.eldaria.elabora.api.data.UInt8Data;

import java.nio.ByteBuffer;

public class PositionData implements Data
{
//  ATTRIBUTES------------------------------------------------------------------------------------
    
    UInt8Data h;
    
    UInt8Data v;
    
//  CONSTRUCTOR-----------------------------------------------------------------------------------
    
    public PositionData()
    {
        // With no arguments, both values default to 0.
        this(0,0);
    }
    
    public PositionData(int h, int v)
    {
        this.h = new UInt8Data(h);
        this.v = new UInt8Data(v);
    }
    
//  DATA INTERFACE--------------------------------------------------------------------------------
    
    @Override
    public int getBytesNumber() 
    {
        return h.getBytesNumber()+v.getBytesNumber();
    }

    @Override
    public byte[] toBytes() 
    {
        // The array is exactly the summed width, so the two puts fill it with no bytes left over.
        byte[] data = new byte[getBytesNumber()];
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.put(h.toBytes());  
        buffer.put(v.toBytes());
        return data;
    }

    @Override
    public void fromBytes(byte[] data) 
    {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // The fields are replaced rather than reused, so any reference to the old h or v taken
        // earlier no longer reflects the decoded values.
        h = new UInt8Data(0);       
        v = new UInt8Data(0);       
        byte[] b = new byte[h.getBytesNumber()];
        // If data is shorter than the two widths combined, ByteBuffer.get throws
        // BufferUnderflowException, and any extra trailing bytes are ignored.
        buffer.get(b);
        h.fromBytes(b); 
        b = new byte[v.getBytesNumber()];
        buffer.get(b);
        v.fromBytes(b);
    }
}
