/*
 * Gives a spin value its own UInt8Data subtype, with no behavior added.
 */
package com.eldaria.jeniusrobotics.diamante.api.data.queue.spot;

import com.eldaria.elabora.api.data.UInt8Data;

public class EngineSpinData extends UInt8Data
{

    public EngineSpinData(int spin) 
    {
        super(spin);
    }

}
