/*
 * DiamanteService.onBind returns this binder, and getInstance hands back the service it was built
 * with, so bound components call the service directly.
 */
package com.dalrevan.diamante.hmi.android.client.service;

import android.os.Binder;

public class DiamanteBinder extends Binder {
    DiamanteService service = null;


    public DiamanteBinder(DiamanteService service)
    {
        this.service = service;
    }

    public DiamanteService getInstance()
    {
        return service;
    }

}
