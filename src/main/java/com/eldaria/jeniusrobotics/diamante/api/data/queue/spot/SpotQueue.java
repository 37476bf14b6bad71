/*
 * Defines a sequence of Spot values read through next, with size, index and reset.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.queue.spot;

public interface SpotQueue 
{
    public int size();
    
    public Spot next();
    
    public int getIndex();
    
    public void reset();
}
