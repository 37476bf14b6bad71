/*
 * Serializes a batch of spots as an id, then the count n, then each spot's bytes in array order.
 * The constructor turns every Spot into a SpotData, records the array length in n and totals the
 * spots' widths in size. getBytesNumber adds that total to the widths of id and n. fromBytes
 * decodes id and n, then refills the SpotData entries the constructor created. The number of spot
 * records read therefore comes from the list built at construction, not from the decoded n.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.queue.spot;

import com.eldaria.elabora.api.data.Data;
import com.eldaria.elabora.api.data.UInt8Data;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class SpotListData implements Data
{
//  ATTRIBUTES------------------------------------------------------------------------------------
    
    UInt8Data id;

    ArrayList<SpotData> spots;

    /**
     * The total byte width of all SpotData entries, computed once in the constructor.
     */
    int size;

    UInt8Data n;

//  CONSTRUCTOR-----------------------------------------------------------------------------------

    public SpotListData(int id, Spot[] spots)
    {
        this.id = new UInt8Data(id);
        this.spots = new ArrayList<>();
        size = 0;
        // A null array throws NullPointerException here, while an empty array gives n = 0 and size
        // = 0.
        n = new UInt8Data(spots.length);
        for(Spot s : spots)
        {
            SpotData data = new SpotData(s);
            this.spots.add(data);
            size += data.getBytesNumber();
        }
    }

//  DATA INTERFACE--------------------------------------------------------------------------------
        
    @Override
    public int getBytesNumber() 
    {
        return id.getBytesNumber()+n.getBytesNumber()+size;
    }

    @Override
    public byte[] toBytes() 
    {
        // The buffer is sized to id, n and every spot, so the puts below fill it exactly.
        byte[] data = new byte[getBytesNumber()];
        ByteBuffer buffer = ByteBuffer.wrap(data); 
        buffer.put(id.toBytes());
        buffer.put(n.toBytes());
        for(SpotData s : spots)
        {
            buffer.put(s.toBytes());
        } 
        return data;
    }

    @Override
    public void fromBytes(byte[] data) 
    {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        byte[] b = new byte[id.getBytesNumber()];
        buffer.get(b);
        id.fromBytes(b);
        b = new byte[n.getBytesNumber()];
        buffer.get(b);
        n.fromBytes(b);  
        // Each entry takes its chunk length from its own getBytesNumber, and a shortfall in data
        // throws BufferUnderflowException.
        for(SpotData s : spots)
        {
            b = new byte[s.getBytesNumber()];
            buffer.get(b);
            s.fromBytes(b);       
        }   
    }

}
