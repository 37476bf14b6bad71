/*
 * Callbacks a node delivers to its listeners, one method per kind of event, and a CommandException
 * thrown from any of them stops the node's delivery loop and reaches the caller that fired the
 * event.
 */
package com.eldaria.elabora.api.node;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.context.listener.ContextEvent;
import com.eldaria.elabora.api.listener.CommandEvent;

public interface NodeListener {
	
	public void contextRegistered(ContextEvent e) throws CommandException;
	
    public void commandPerformed(CommandEvent e) throws CommandException;
    
    public void commandCanceled(CommandEvent e) throws CommandException;
    
}
