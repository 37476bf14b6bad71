/*
 * Unchecked error that Context.registerCommand throws when a command id is registered twice.
 */
package com.eldaria.elabora.api.context;

public class CommandRegistrationException extends RuntimeException
{
	public CommandRegistrationException(String message){
		super(message);
	}
}
