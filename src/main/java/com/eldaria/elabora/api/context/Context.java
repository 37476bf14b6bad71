/*
 * Base for entities that exchange commands with a device. Subclasses register their commands in
 * the constructor. Outgoing actions and status requests are wrapped in a ContextCommandEvent with
 * a fresh event id and passed to each listener. A status request then blocks on its own queue
 * until fireStatusResponse delivers the reply bytes under the same id, or until the wait times
 * out. Incoming events reach the subclass hook eventReceived through fireEvent, but only for
 * commands registered on this context.
 */
package com.eldaria.elabora.api.context;

import com.eldaria.elabora.api.UnexpectedCommandException;
import com.eldaria.elabora.api.UnknownCommandException;
import com.eldaria.elabora.api.command.ActionCommand;
import com.eldaria.elabora.api.command.Command;
import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.command.CommandId;
import com.eldaria.elabora.api.command.CommandType;
import com.eldaria.elabora.api.command.EventCommand;
import com.eldaria.elabora.api.command.StatusCommand;
import com.eldaria.elabora.api.context.listener.ContextCommandEvent;
import com.eldaria.elabora.api.context.listener.ContextListener;
import com.eldaria.elabora.api.data.Data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Rappresenta un generico "contesto", ovvero una specifica entità con un particolare proprietà o funzione all'interno di un impianto. 
 * Contesti specifici derivano da questa classe (esempio: LCDDisplay, DigitalInput).  
 * 
 */
public abstract class Context
{
	private static final Logger logger = Logger.getLogger(Context.class);

	private ContextId id;

	/**
	 * Rolling 16-bit counters for event ids, one for each kind of request; status ids skip any id
	 * still pending, action ids are checked against nothing.
	 */
	int action_uid = 0;
	int status_uid = 0;

	//N.B.: Qui non mi servono dati sull'esito della comunicazione, come per es. il NodeId
	//Devo solo tenere traccia degli event_id
	/**
	 * Each pending event id holds the queue its own reply goes to, so a reply reaches only the
	 * request it answers. Concurrent, as replies come on another thread.
	 */
	private final Map<Integer, LinkedTransferQueue<byte[]>> pending_status_commands = new ConcurrentHashMap<Integer, LinkedTransferQueue<byte[]>>();

	/**
	 * Commands indexed by type; the constructor puts an empty map for each of ACTION, STATUS and
	 * EVENT, so lookups for these three types find a map.
	 */
	private final Map<CommandType, Map<CommandId, Command>> commands_types_map = new HashMap<CommandType, Map<CommandId, Command>>();
	private final Map<CommandId, Command> commands_map = new HashMap<CommandId, Command>();
	private final List<ContextListener> listeners = new ArrayList<ContextListener>();
	/**
	 * One queue per registered command. fireStatus and fireStatusResponse use a queue per request
	 * instead (pending_status_commands).
	 */
	Map<Command, LinkedTransferQueue<byte[]>> queues = new HashMap<Command, LinkedTransferQueue<byte[]>>();


	public Context(ContextId id){
		this.id = id;
		commands_types_map.put(CommandType.ACTION, new HashMap<CommandId, Command>());
		commands_types_map.put(CommandType.STATUS, new HashMap<CommandId, Command>());
		commands_types_map.put(CommandType.EVENT, new HashMap<CommandId, Command>());

	}

	public ContextId getId(){ return id; }
	public void setId(ContextId id){this.id = id; }

	public void registerCommand(Command command){
		logger.debug("Registrazione comando { contesto: " + this.getClass().getSimpleName() + ", azione: " + command.getType().name() + ", id: " + id + " }" );
		// The duplicate check runs before any map is changed, so commands_map, commands_types_map
		// and queues stay in step.
		if(commands_map.containsKey(command.getId()))
			throw new CommandRegistrationException("Command already registered");

		commands_map.put(command.getId(), command);
		commands_types_map.get(command.getType()).put(command.getId(), command);
		queues.put(command, new LinkedTransferQueue<byte[]>());
	}

	public Command getCommand(CommandId id){
		return commands_map.get(id);
	}

	/**
	 * Returns the live values view of the inner map, so later registrations show up in it.
	 */
	public Collection<Command> getActionCommands(){
		return commands_types_map.get(CommandType.ACTION).values();
	}

	public Collection<Command> getStatusCommands(){
		return commands_types_map.get(CommandType.STATUS).values();
	}

	public Collection<Command> getEventCommands(){
		return commands_types_map.get(CommandType.EVENT).values();
	}

	public LinkedTransferQueue<byte[]> getQueue(Command command){
		return queues.get(command);
	}

	public void fireAction(ActionCommand command)
			throws CommandException {
		fireAction(command, null);
	}

	public void fireAction(ActionCommand command, Data data)
			throws CommandException  {

		logger.debug("Esecuzione azione { contesto: " + this.getClass().getSimpleName() + ", id_azione: " + id + " }");
		// Registration is checked by comparing command objects for equality within that type's
		// map, not by id alone.
		if(!commands_types_map.get(command.getType()).containsValue(command))
		{
			logger.debug("L'azione NON è registrata");
			throw new UnknownCommandException();
		}
		logger.debug("Azione presente in registro");
		Integer event_id = generateActionCommandEventId();
		// Without data the event carries a null payload, not an empty array.
		ContextCommandEvent e = new ContextCommandEvent(event_id, this, command, data != null ? data.toBytes() : null);
		for(ContextListener listener : listeners){
			logger.debug("Notifica azione a " + listener.getClass().getSimpleName() + " { contesto: " + this.getClass().getSimpleName() + ", id_azione: " + id + " }");
			listener.commandPerformed(e);
			logger.debug("Notificata azione");
		}
	}

	public Data fireStatus(StatusCommand command, Data response, int time, TimeUnit unit)
			throws CommandException  {
		return fireStatus(command, null, response, time, unit);
	}


	/**
	 * Fills the caller's response object from the reply bytes and returns that same object.
	 */
	public Data fireStatus(StatusCommand command, Data request, Data response, int time, TimeUnit unit)
			throws CommandException  {
		logger.debug("Richiesta Status { contesto: " + this.getClass().getName() + ", id_comando: " + id + " }");

		if(!commands_types_map.get(command.getType()).containsValue(command))
		{
			logger.debug("Lo stato NON è registrato");
			throw new UnknownCommandException();
		}

		logger.debug("Status presente in registro");
		Integer event_id = generateStatusCommandEventId();
		LinkedTransferQueue<byte[]> queue = new LinkedTransferQueue<byte[]>();
		// The queue is made visible before any listener runs, so a reply arriving while listeners
		// are still being notified already finds it.
		pending_status_commands.put(event_id, queue);
		ContextCommandEvent e = new ContextCommandEvent(event_id, this, command, request != null ? request.toBytes() : null);

		for(ContextListener listener : listeners){
			logger.debug("Notifica status a " + listener.getClass().getSimpleName() + " { contesto: " + this.getClass().getSimpleName()+ ", status: " + command.getId() + " }");
			listener.commandPerformed(e);
			logger.debug("Status notificato");
		}

		byte[] response_data;
		try {
			// Waits at most the given time; null means no reply came in time, so listeners get
			// commandCanceled and the caller gets a CommandException.
			response_data = queue.poll(time, unit);
			if(response_data == null) {
				for(ContextListener listener : listeners)
					listener.commandCanceled(e);
				throw new CommandException();
			}

			response.fromBytes(response_data);

		} catch (InterruptedException ex) {
			for(ContextListener listener : listeners)
				listener.commandCanceled(e);

			throw new CommandException(ex);
		} finally {
			// Runs on success, timeout and interruption alike, so no id stays pending and
			// generateStatusCommandEventId can hand it out again.
			pending_status_commands.remove(event_id);
		}

		return response;
	}

	public void fireStatusResponse(Integer cid, StatusCommand command, byte[] data) throws CommandException {
		logger.debug("Ricezione Status { id: " + cid + ", contesto: " + this.getClass().getSimpleName() + ", stato: " + id.getValue() + " }");
		// Removing the entry lets each event id be answered once; a second reply, or one after
		// fireStatus has returned, finds no queue and raises UnexpectedCommandException.
		LinkedTransferQueue<byte[]> queue = pending_status_commands.remove(cid);
		if(queue == null)
		{
			logger.debug("Lo status NON era atteso");
			throw new UnexpectedCommandException();
		}

		// Checked by id within the type's map, unlike fireAction and fireStatus, which compare the
		// command objects.
		if(!commands_types_map.get(command.getType()).containsKey(command.getId()))
		{
			logger.debug("Lo Status NON è registrato");
			throw new UnknownCommandException();
		}
		logger.debug("Status presente in registro");
		queue.add(data);
	}

	public void fireEvent(EventCommand command, byte[] data) throws CommandException{
		logger.debug("Contesto: evento ricevuto");
		// Events for ids not registered here are dropped without an error.
		if(commands_types_map.get(command.getType()).containsKey(command.getId()))
		{
			eventReceived(command, data);
		}
	}

	protected abstract void eventReceived(EventCommand command, byte[] data);

	private int generateActionCommandEventId()
	{
		// Masking with 0xFFFF makes the id wrap from 65535 back to 0.
		return action_uid = (action_uid + 1) & 0xFFFF;
	}
	private synchronized int generateStatusCommandEventId()
	{
		// Example: with status_uid at 65535 the next candidate is 0; if 0 is still pending, the
		// loop moves on to 1. Synchronized so that two callers of this method never get the same
		// id.
		do{
			status_uid = (status_uid + 1) & 0xFFFF;
		}while(pending_status_commands.containsKey(status_uid));

		return status_uid;
	}

	/**
	 * Adding a listener a second time has no effect, and listeners are notified in the order they
	 * were added.
	 */
	public void addContextListener(ContextListener listener){
		if(!listeners.contains(listener))
			listeners.add(listener);
	}

}
