/*
 * Holds three machine flags (on, ready, error) and two PositionAxisMonitor objects, h and v. The
 * static valueOf factory builds a monitor from flat values in one call. The flags start false.
 * Both axis objects exist from construction, so the getters and valueOf can use them without null
 * checks. getH and getV return the live instances, so a setter called through them changes this
 * monitor's state.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.monitor.position;

public class PositionMonitor 
{
//  ATTRIBUTES------------------------------------------------------------------------------------
    
    boolean on			  = false;  //machine on
    boolean ready		  = false;
    boolean error                 = false;  //no error
    
    /**
     * Created with the object and never reassigned, so getH and getV always return these same two
     * instances.
     */
    PositionAxisMonitor h	  = new PositionAxisMonitor();
    PositionAxisMonitor v	  = new PositionAxisMonitor();

    
//  ACCESSORS-------------------------------------------------------------------------------------
    
    public boolean isOn()
    {
        return on;
    }

    public void setOn(boolean on)
    {
        this.on = on;
    }
    
    public boolean isError()
    {
        return error;
    }

    public void setError(boolean error) 
    {
        this.error = error;
    }

    public boolean isReady()
    {
        return ready;
    }

    public void setReady(boolean ready)
    {
        this.ready = ready;
    }
    
    /**
     * Returns the shared instance, not a copy, so changes made through it show up in this monitor.
     */
    public PositionAxisMonitor getH()
    {
        return h;
    }
    
    public PositionAxisMonitor getV()
    {
        return v;
    }
    
//  TYPE FACTORY----------------------------------------------------------------------------------
    
    public static PositionMonitor valueOf(boolean on, boolean error, boolean ready, int h_setting, int h_status, int v_setting, int v_status)
    {
        // The parameter order puts error before ready, which differs from the field order, so
        // callers must pass the flags in that sequence.
        PositionMonitor m = new PositionMonitor();
        
        m.setOn(on);
        m.setError(error);
        m.setReady(ready);
        
        // Each axis takes a setting and then a status: h_setting and h_status go to getH, and
        // v_setting and v_status go to getV.
        m.getH().setSetting(h_setting);
        m.getH().setStatus(h_status);
        
        m.getV().setSetting(v_setting);
        m.getV().setStatus(v_status);
        
        return m;
    }
    
}
