/*
 * Builds a DecimalData from an interval, always passing 2 as the second constructor argument.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.queue.spot;

import com.eldaria.elabora.api.data.DecimalData;

public class FeederIntervalData extends DecimalData
{

    public FeederIntervalData(double interval) 
    {
        super(interval, 2);
    }


}
