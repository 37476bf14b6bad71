/*
 * Unchecked exception for context registration failures, carrying only a message.
 */
package com.eldaria.elabora.api.context;

public class ContextRegistrationException extends RuntimeException
{
	public ContextRegistrationException(String message){
		super(message);
	}
}
