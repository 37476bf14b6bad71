/*
 * Sends messages through a MessageQueue built on a stream pair, and reads incoming messages on a
 * background thread. Each incoming message is matched against the pending request whose header is
 * equal. In sync mode a dispatch blocks while any request expecting a response is pending, and the
 * reader thread wakes blocked senders after each received message. Listeners hear of every
 * dispatched message, and of every received one paired with its request or null. start must run
 * before dispatch or kill, because the queue is created there.
 */
package com.eldaria.elabora.api.messenger;

import com.eldaria.elabora.api.command.CommandType;
import com.eldaria.elabora.api.messenger.message.Message;
import com.eldaria.elabora.api.messenger.message.MessageEvent;
import com.eldaria.elabora.api.messenger.message.MessageHeader;
import com.eldaria.elabora.api.messenger.message.MessageId;
import com.eldaria.elabora.api.messenger.message.MessageListener;
import com.eldaria.elabora.api.messenger.protocol.Protocol;
import com.eldaria.elabora.api.messenger.protocol.ProtocolException;
import com.eldaria.elabora.api.messenger.queue.MessageQueue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class Messenger  {
    private final static Logger logger = Logger.getLogger(Messenger.class);
	
    /**
     * Null until start; dispatch and kill dereference it.
     */
    private MessageQueue queue;
    
	private final CopyOnWriteArrayList<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

	private boolean sync = true;
	
	private final Protocol protocol;
	/**
	 * Keyed by header, so a response finds its request only when message id, context id and
	 * command id all match. Read and changed only under this object's monitor.
	 */
	private final Map<MessageHeader, Message> request_queue;
    private QueueRunner engine;
    
    public Messenger(Protocol protocol) {
        this.protocol = protocol;
    	this.request_queue = new HashMap<MessageHeader, Message>();
        this.engine = new QueueRunner();
    }

	public void setSyncMode(boolean sync) {
        this.sync = sync;
    }
	
	public boolean isSyncMode() {
        return sync;
    }
    
    /**
     * Drops a pending request and wakes waiting dispatchers, so a request that will never be
     * answered stops blocking sync mode.
     */
    public synchronized void cancel(MessageHeader id) {
        request_queue.remove(id);
        notifyAll();
    }

    /**
     * A message sent without its command type, such as a reply, is not tracked.
     */
    public synchronized MessageId dispatch(Message message) throws IOException, ProtocolException, InterruptedException {
        return dispatch(message, CommandType.UNKNOWN);
    }

    public synchronized MessageId dispatch(Message message, CommandType type) throws IOException, ProtocolException, InterruptedException {
        // wait releases the monitor so the reader thread can remove the answered request. The loop
        // rechecks because a wakeup follows any received message, not only the awaited answer.
        while (sync && request_queue.size() > 0) {
        	logger.debug("Attesa Thread...");
			wait();
		}

        // Only command types that expect a response are tracked. Other types never block a later
        // dispatch. The type is the command's own, given by the caller: a command id says nothing
        // of its type.
        if (type.hasResponse()) {
        	request_queue.put(message.getHeader(), message);
        }
        
        logger.debug(String.format("Invio messaggio (ID %s)", message.getHeader().getMessageId()));
        queue.push(message);
        
        MessageEvent e = new MessageEvent(message, null);
    	fireMessageSentEvent(e);
        
        return message.getHeader().getMessageId();
    }
    
    public void start(InputStream input, OutputStream output) throws IOException, ProtocolException {
        if (queue != null) queue.release();
        queue = new MessageQueue(input, output, protocol);
        
        // Requests pending on the earlier streams can no longer be answered.
        synchronized (this) {
            request_queue.clear();
        }
        // The earlier runner is stopped, so only one thread reads the queue.
        engine.interrupt();
        engine = new QueueRunner();
        // A Thread cannot be started twice, so each start creates a fresh runner.
        engine.start();
    }
     
    public void kill() throws InterruptedException {
        queue.release();
        engine.interrupt();
        
        // Under the lock dispatch waits on, and waking it: a dispatch waiting for a pending
        // response would otherwise wait forever, as no response comes any more.
        synchronized (this) {
            request_queue.clear();
            notifyAll();
        }
    }

    public void addMessageListener(MessageListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
    	if (listeners.contains(listener))
    		listeners.remove(listener);
    }

    protected void fireMessageReceivedEvent(MessageEvent event) {
        // Iterates a snapshot of the copy-on-write list, so a listener may add or remove listeners
        // during its callback.
        for (MessageListener listener : listeners) {
        	listener.messageReceived(event);
        }
    }

    protected void fireMessageSentEvent(MessageEvent event) {
        for (MessageListener listener : listeners) {
        	listener.messageSent(event);
        }
    }

    /**
     * Reader thread, run until interrupted. For each popped message it removes the matching
     * pending request under the messenger's lock, wakes senders in sync mode, then notifies
     * listeners while still holding the lock.
     */
    private class QueueRunner extends Thread {
    	
		@Override
		public void run() {
			logger.debug("Avviato thread");
			
			queue.start();
			
			try {
				while (!this.isInterrupted()) {
					Message response = queue.pop();
					logger.debug(String.format("Ricevuto messaggio (ID %s), notifica al nodo", response.getHeader().getMessageId()));
					
				    synchronized (Messenger.this) {
						Message request = request_queue.get(response.getHeader());
						// A response with no pending request, such as one that was never tracked
						// or was cancelled, gives an event whose request is null.
						if (request != null) {
							request_queue.remove(response.getHeader());
						}

						if (sync) {
							logger.trace("Notifica al Thread");
							Messenger.this.notifyAll();
						}
						
						MessageEvent e = new MessageEvent(request, response);
				    	// Listeners run under the messenger's lock, so a dispatch on another
				    	// thread waits until they return.
				    	fireMessageReceivedEvent(e);
				    }	
				}
			}
			catch (InterruptedException e) {
				logger.debug("Coda messaggi interrotta");	
			}
			
			logger.debug("Thred di gestione della coda dei messaggi fermato");
		}
		
		public QueueRunner() {
			super();
			// The thread id in the name tells apart the runners created by successive start calls
			// in the logs.
			this.setName("QueueRunner_Thread " + this.getId());
		}

    };

}
