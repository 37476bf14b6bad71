/*
 * Bridges registered nodes and a messenger: commands raised by a node become messages dispatched
 * through the messenger, and messages arriving from the messenger are routed back to the node
 * whose id they carry. For command types that expect a reply, the sent header and the command
 * event id are recorded in two mirror maps, so that a reply or a cancellation can find the other
 * side. setMessenger must be called before any command is performed. A node must be registered for
 * its outgoing commands to be heard and for incoming messages to be delivered to it.
 */
package com.eldaria.elabora.api.network;

import com.eldaria.elabora.api.command.Command;
import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.context.listener.ContextCommandEvent;
import com.eldaria.elabora.api.context.listener.ContextEvent;
import com.eldaria.elabora.api.listener.CommandEvent;
import com.eldaria.elabora.api.listener.CommandEventId;
import com.eldaria.elabora.api.messenger.Messenger;
import com.eldaria.elabora.api.messenger.message.Message;
import com.eldaria.elabora.api.messenger.message.MessageEvent;
import com.eldaria.elabora.api.messenger.message.MessageHeader;
import com.eldaria.elabora.api.messenger.message.MessageListener;
import com.eldaria.elabora.api.messenger.message.NodeId;
import com.eldaria.elabora.api.messenger.protocol.ProtocolException;
import com.eldaria.elabora.api.node.Node;
import com.eldaria.elabora.api.node.NodeListener;
import com.eldaria.elabora.api.node.register.NodeRegister;
import com.eldaria.elabora.api.node.register.NodeRegisterListener;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class Network implements NodeListener, MessageListener {

    private static final Logger logger = Logger.getLogger(Network.class);

    private Messenger messenger;

    /**
     * Mirror maps between a sent header and the command event waiting for its reply. Entries are
     * added and removed in pairs, and only for command types that expect a response. A reply
     * matches only if its header equals the one sent. Synchronized, as replies come on the
     * messenger's thread while requests are registered on their own.
     */
    private final Map<MessageHeader, CommandEventId> pending_commands = Collections.synchronizedMap(new HashMap<>());
    private final Map<CommandEventId, MessageHeader> pending_messages = Collections.synchronizedMap(new HashMap<>());

    private final NodeRegister nodes;

    long timeout;

    public Network() {
        super();
        this.nodes = new NodeRegister();
        this.timeout = 1000L;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    /**
     * The listener is added before the messenger is stored, so a null argument fails at that call
     * and leaves the previous messenger in place.
     */
    public void setMessenger(Messenger messenger) {
        messenger.addMessageListener(this);
        this.messenger = messenger;
    }

    public Node getRegisteredNode(NodeId id) {
        return this.nodes.get(id);
    }

    /**
     * Adds the node to the register and subscribes to its commands, so commandPerformed and
     * commandCanceled hear it; unregisterNode reverses both steps.
     */
    public void registerNode(Node node) {
        this.nodes.register(node);
        node.addCommandListener(this);
    }

    public void unregisterNode(Node node) {
        this.nodes.unregister(node);
        node.removeCommandListener(this);
    }

    /**
     * Ottiene lo stato del protocollo in rapporto alla possibilita' di operare
     * sincronamente o meno.
     *
     * @return true = asincrono, false = sincrono
     */
    public boolean isAsync() {
        // Inverts the messenger's sync flag, so setMessenger must have been called first.
        return !this.getMessenger().isSyncMode();
    }

    /**
     * Imposta lo stato del protocollo in rapporto alla possibilita' di operare
     * sincronamente o meno.
     *
     * @param async true = asincrono, false = sincrono
     */
    public void setAsync(boolean async) {
        this.getMessenger().setSyncMode(!async);
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Builds one message from the node id, the context id, the command id and the event data, with
     * a message id generated from the message itself. Dispatch failures, including an interrupt,
     * are logged and rethrown as CommandException, and any pending entries already stored are
     * kept.
     */
    @Override
    public void commandPerformed(CommandEvent e) throws CommandException {
        logger.debug("Preparazione messaggio");
        Message message = new Message();
        ContextCommandEvent ce = e.getContextEvent();
        Command command = ce.getHeader().getCommand();
        message.setNodeId(e.getNode().getId());
        message.getHeader().setMessageId(Message.generateMessageId(message));
        message.getHeader().setContextId(ce.getHeader().getContext().getId());
        message.getHeader().setCommandId(command.getId());
        message.setData(ce.getData());
        try {
            logger.debug("Invio messaggio");
            // The pending pair is stored before dispatch, so a reply that arrives on another
            // thread right after sending can already be matched.
            if (command.getType().hasResponse()) {
                logger.debug("Inserimento in registro");
                this.pending_messages.put(e.getId(), message.getHeader());
                this.pending_commands.put(message.getHeader(), e.getId());
            }
            this.messenger.dispatch(message, command.getType());
        } catch (IOException | ProtocolException | InterruptedException ex) {
            logger.error(ex.getMessage(), ex);
            throw new CommandException(ex);
        }
    }

    /**
     * Looks up the header sent for this command event, asks the messenger to cancel it, and then
     * removes the pair from both maps.
     */
    @Override
    public void commandCanceled(CommandEvent e) throws CommandException {
        logger.debug("Connection: comando annullato");
        logger.debug("Event ID:" + e.getContextEvent().getHeader().getId());

        MessageHeader mkey = this.pending_messages.get(e.getId());
        this.messenger.cancel(mkey);
        this.pending_commands.remove(mkey);
        this.pending_messages.remove(e.getId());
    }

    @Override
    public void contextRegistered(ContextEvent e) throws CommandException {
        
    }

    /**
     * Messages from unregistered nodes are logged and dropped.
     */
    @Override
    public void messageReceived(MessageEvent event) {
        logger.debug("Connection: messaggio ricevuto");

        Message response = event.getResponse();

        if (this.nodes.isRegistered(response.getNodeId())) {
            logger.debug("Connection: nodo riconosciuto");

            // Stays 0 unless the message answers a pending command. For example, a reply whose
            // header equals one sent for event id 7 gets 7 and clears that pair, while any other
            // message reaches the node with 0.
            Integer event_id = 0;
            if (this.pending_commands.containsKey(response.getHeader())) {
                CommandEventId eid = this.pending_commands.get(response.getHeader());
                event_id = eid.getId();

                this.pending_commands.remove(response.getHeader());
                this.pending_messages.remove(eid);
            }

            try {
                Node node = this.nodes.get(response.getNodeId());
                
                Command c = new Command();
                c.setId(response.getHeader().getCommandId());
                
                // The node finds the context and command named in the header. A CommandException
                // for an unknown context or command is logged here and not passed back to the
                // messenger.
                node.process(event_id, 
                        response.getHeader().getContextId(), 
                        response.getHeader().getCommandId(), 
                        response.getData());

            } catch (CommandException ex) {
                logger.error("Connection: errore nell'esecuzione del comando", ex);
            }
        } else {
            logger.debug("Connection: nodo NON riconosciuto");
        }
    }

    @Override
    public void messageSent(MessageEvent event) {
        logger.debug("Connection: messaggio inviato");
    }

    public final void addNodeRegistrationListener(NodeRegisterListener listener) {
        this.nodes.addRegistrationListener(listener);
    }
}
