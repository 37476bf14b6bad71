/*
 * Converts a Spot to and from a fixed byte layout made of five parts: speed, spin, position,
 * interval and repeat. fromSpot copies a Spot's values into the existing data fields. getSpot
 * builds a new Spot from them. toBytes and fromBytes walk the five parts in the same order, and
 * that shared order is what keeps the layout consistent. Each part's width comes from its own
 * getBytesNumber, so the total size is the sum of the five.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.queue.spot;

import com.eldaria.elabora.api.data.Data;
import com.eldaria.elabora.api.data.UInt8Data;

import java.nio.ByteBuffer;

public class SpotData implements Data
{
//  ATTRIBUTES------------------------------------------------------------------------------------
    
    EngineSpeedData speed;
   
    EngineSpinData spin;
    
    PositionData position;
    
    FeederIntervalData interval;
    
    UInt8Data repeat;
  
//  CONSTRUCTOR-----------------------------------------------------------------------------------
    
    public SpotData()
    {
        // Every part starts at zero so fromSpot can call setValue on each one without null checks.
        speed = new EngineSpeedData(0);
        spin = new EngineSpinData(0);
        position = new PositionData(0,0);
        interval = new FeederIntervalData(0);
        repeat = new UInt8Data(0);
    }
    
    public SpotData(Spot s)
    {
        // this() must run first because fromSpot writes into the fields it creates.
        this();
        fromSpot(s);
    }
    
//  ACCESSORS-------------------------------------------------------------------------------------
    
    public Spot getSpot()
    {
        // Creates a new Spot each time, so editing the result does not change this data.
        Spot s = new Spot();
        
            s.getPhysics().setVelocity(speed.getValue());
            s.getPhysics().setSpin(spin.getValue());
            // The h and v fields of PositionData are read directly, which works because both
            // classes share a package.
            s.getPhysics().getPosition().setHorizontal(position.h.getValue());
            s.getPhysics().getPosition().setVertical(position.v.getValue());
            s.setInterval(interval.getValue());
            s.setRepeat(repeat.getValue());
        
        return s;
    }
    
    /**
     * Being final, this method cannot be overridden, so the call from the constructor always runs
     * this version. A null Spot, or one with a null Physics, throws NullPointerException.
     */
    public final void fromSpot(Spot s)
    {
        speed.setValue(s.getPhysics().getVelocity());
        spin.setValue(s.getPhysics().getSpin());
        // Writes into the existing PositionData's fields rather than replacing the object.
        position.h.setValue(s.getPhysics().getPosition().getHorizontal());
        position.v.setValue(s.getPhysics().getPosition().getVertical());
        interval.setValue(s.getInterval());
        repeat.setValue(s.getRepeat());
    }
    
//  DATA INTERFACE--------------------------------------------------------------------------------
    
    @Override
    public int getBytesNumber() 
    {
        return speed.getBytesNumber()+spin.getBytesNumber()+position.getBytesNumber()+interval.getBytesNumber()+repeat.getBytesNumber();
    }

    @Override
    public byte[] toBytes() 
    {
        // The put order here must match the read order in fromBytes, or the parts would be decoded
        // into the wrong fields.
        byte[] data = new byte[getBytesNumber()];
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.put(speed.toBytes());  
        buffer.put(spin.toBytes());
        buffer.put(position.toBytes());
        buffer.put(interval.toBytes());
        buffer.put(repeat.toBytes());
        return data;
    }

    @Override
    public void fromBytes(byte[] data)
    {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // Fresh default instances give each part a known width before its bytes are read.
        speed = new EngineSpeedData(0);       
        spin = new EngineSpinData(0);       
        position = new PositionData(0,0);       
        interval = new FeederIntervalData(0);       
        repeat = new UInt8Data(0);       
        byte[] b = new byte[speed.getBytesNumber()];
        // The parts are consumed one after another from the same buffer, and input shorter than
        // the total width throws BufferUnderflowException.
        buffer.get(b);
        speed.fromBytes(b);
        b = new byte[spin.getBytesNumber()];
        buffer.get(b);
        spin.fromBytes(b);
        b = new byte[position.getBytesNumber()];
        buffer.get(b);
        position.fromBytes(b);
        b = new byte[interval.getBytesNumber()];
        buffer.get(b);
        interval.fromBytes(b);
        b = new byte[repeat.getBytesNumber()];
        buffer.get(b);
        repeat.fromBytes(b);
    }
}
