/*
 * Exposes five queue values as public data fields tagged with @DataAPI indices 0 through 4.
 * getStatus turns their current values into a QueueStatus. The constructor creates every field, so
 * getStatus only meets null if a caller has replaced a public field with null.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.queue;

import com.eldaria.elabora.api.data.BooleanData;
import com.eldaria.elabora.api.data.DataAPI;
import com.eldaria.elabora.api.data.UInt16Data;

public class QueueStatusData
{
//  ATTRIBUTES------------------------------------------------------------------------------------
    
    @DataAPI(0)
    public BooleanData on;
    
    @DataAPI(1)
    public BooleanData error;   
    
    @DataAPI(2)
    public UInt16Data remaining;  
    
    @DataAPI(3)
    public UInt16Data shots; 
    
    @DataAPI(4)
    public UInt16Data size; 
    
//  CONSTRUCTOR-----------------------------------------------------------------------------------
    
    public QueueStatusData()
    {
        // Every field is created here because getStatus reads each one unconditionally.
        on = new BooleanData();
        error = new BooleanData();
        remaining = new UInt16Data();
        shots = new UInt16Data();
        size = new UInt16Data();                
    }
    
//  ACCESSORS-------------------------------------------------------------------------------------
    
    public QueueStatus getStatus()
    {
        // Builds a fresh QueueStatus on each call, reading each field's value at that moment.
        QueueStatus status = new QueueStatus();
        status.setOn(on.getValue());
        status.setError(error.getValue());
        // The value named remaining is passed to setFree, so the two names refer to the same
        // quantity.
        status.setFree(remaining.getValue());
        status.setShots(shots.getValue());
        status.setSize(size.getValue());        
        return status;
    }

}
