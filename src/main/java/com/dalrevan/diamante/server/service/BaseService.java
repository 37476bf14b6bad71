package com.dalrevan.diamante.server.service;

import android.app.IntentService;

import com.dalrevan.diamante.server.DiamanteServer;

/**
 * Parent service for DiamanteServer services.
 * Contains reference to currently used {@link DiamanteServer} instance.
 */
public abstract class BaseService extends IntentService {
    /**
     * Server instance - for shortcut access in derived classes
     */
    DiamanteServer server;

    /**
     * Constructor.
     *
     * @param name Service name
     */
    public BaseService(String name) {
        // IntentService uses this name for its worker thread, where each intent is handled one at
        // a time.
        super(name);
    }

}
