/*
 * Describes one spot as a Physics object plus an interval and a repeat count. It offers two static
 * factories. The first fills a default Spot from fixed values. The second draws each value at
 * random within a min/max range, then hands the results to the first. Because both factories start
 * from the no-argument constructor, repeat stays 0 for spots they create.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.queue.spot;

import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.physics.Physics;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Spot
{
//  ATTRIBUTES------------------------------------------------------------------------------------
    
    protected Physics physics;
    
    protected double interval;
    
    protected int repeat;
  
//  CONSTRUCTOR-----------------------------------------------------------------------------------
    
    public Spot()
    {
        interval = 0;
        repeat = 0;
        // A Physics is always created here so valueOf and SpotData.getSpot can set its fields
        // right away.
        physics = new Physics();
    }
    
    public Spot(Physics physics, double interval, int repeat)
    {
        // Stores the given reference as is, so later changes to that Physics object appear in this
        // Spot, and a null argument is kept.
        this.physics = physics;
        this.interval = interval;
        this.repeat = repeat;
    }
    
//  ACCESSORS-------------------------------------------------------------------------------------
    
    public Physics getPhysics()
    {
        return physics;
    }

    public void setPhysics(Physics physics) 
    {
        this.physics = physics;
    }

    public double getInterval()
    {
        return interval;
    }

    public void setInterval(double interval) 
    {
        this.interval = interval;
    }

    public int getRepeat() 
    {
        return repeat;
    }

    public void setRepeat(int repeat) 
    {
        this.repeat = repeat;
    }
    
//  TYPE FACTORY----------------------------------------------------------------------------------
    
    public static Spot valueOf(double interval, int speed, int spin, int pos_h, int pos_v)
    {
        Spot s = new Spot();
        
            // The speed argument is stored as the physics velocity.
            s.getPhysics().setVelocity(speed);
            s.getPhysics().setSpin(spin);
            s.getPhysics().getPosition().setHorizontal(pos_h);
            s.getPhysics().getPosition().setVertical(pos_v);

            s.setInterval(interval);
            
        return s;
    }
    
    public static Spot valueOf(double interval_min, double interval_max, int speed_min, int speed_max, int spin_min, int spin_max, int pos_h_min, int pos_h_max, int pos_v_min, int pos_v_max)
    {
        // The interval is rounded half-up to two decimals; for example, min 1.0, max 2.0 and a
        // random draw of 0.4567 give 1.4567, which rounds to 1.46.
        BigDecimal bd = new BigDecimal(Math.random() * (interval_max - interval_min) + interval_min);
        double interval = bd.setScale(2, RoundingMode.HALF_UP).doubleValue();
        
        // Math.round makes both ends reachable, each with half the chance of an inner value; for
        // example, min 10, max 20 and a random draw of 0.37 give round(3.7) = 4, so speed is 14.
        int speed = (int) (Math.round(Math.random() * (speed_max - speed_min)) + speed_min);
        int spin = (int) (Math.round(Math.random() * (spin_max - spin_min)) + spin_min);
        int pos_h =(int) (Math.round(Math.random() * (pos_h_max - pos_h_min)) + pos_h_min);
        int pos_v = (int) (Math.round(Math.random() * (pos_v_max - pos_v_min)) + pos_v_min);
        
        return valueOf(interval, speed, spin, pos_h, pos_v);
    }
}
