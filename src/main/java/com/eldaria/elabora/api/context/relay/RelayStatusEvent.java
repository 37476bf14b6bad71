/*
 * An empty type with no fields, constructors or methods of its own.
 */
package com.eldaria.elabora.api.context.relay;

public class RelayStatusEvent {
	
}
