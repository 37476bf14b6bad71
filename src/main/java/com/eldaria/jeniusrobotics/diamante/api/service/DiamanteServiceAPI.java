/*
 * Gives access to three services: the H and V position services and the engine service returned by
 * getEngineHi.
 */
package com.eldaria.jeniusrobotics.diamante.api.service;

import com.eldaria.jeniusrobotics.diamante.api.service.engine.DiamanteAPIEngineService;
import com.eldaria.jeniusrobotics.diamante.api.service.position.DiamanteAPIPositionHService;
import com.eldaria.jeniusrobotics.diamante.api.service.position.DiamanteAPIPositionVService;

public interface DiamanteServiceAPI {
    public DiamanteAPIPositionHService getPositionH();
    public DiamanteAPIPositionVService getPositionV();
    public DiamanteAPIEngineService getEngineHi();
}
