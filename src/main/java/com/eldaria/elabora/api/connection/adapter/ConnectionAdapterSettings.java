package com.eldaria.elabora.api.connection.adapter;

/**
 * Interfaccia che dovranno implementare le classi settings dell'adapter
 */
public interface ConnectionAdapterSettings {
}
