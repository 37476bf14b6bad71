/*
 * Drives one Diamante device over UDP. connect opens the Connection and starts a MonitorRunner,
 * and the first monitor update starts a ConnectionRunner whose onConnected callback sets the
 * connected flag and stores the DiamanteInfo. Later monitor updates reach the registered
 * ClientListeners only while connected; when the monitor dies, the flags are cleared, the
 * connection runner is stopped and connection lost is reported. play needs that connected state,
 * and the queue size from the stored info, to start a QueueRunner that also listens to monitor
 * events. The caller and these runner callbacks share the connected, connecting and runner fields.
 */
package com.eldaria.jeniusrobotics.diamante.client;

import com.eldaria.elabora.api.Api;
import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.elabora.api.connection.Connection;
import com.eldaria.elabora.api.connection.adapter.ethernet.udp.UDPSocketConnectionAdapter;
import com.eldaria.elabora.api.connection.adapter.ethernet.udp.UDPSocketConnectionAdapterSettings;
import com.eldaria.elabora.api.connection.listener.ConnectionEvent;
import com.eldaria.elabora.api.connection.listener.ConnectionListener;
import com.eldaria.elabora.api.context.Context;
import com.eldaria.elabora.api.messenger.message.MessageListener;
import com.eldaria.elabora.api.network.Network;
import com.eldaria.jeniusrobotics.diamante.api.Diamante;
import com.eldaria.jeniusrobotics.diamante.api.context.AbstractContext;
import com.eldaria.jeniusrobotics.diamante.api.data.DiamanteInfo;
import com.eldaria.jeniusrobotics.diamante.api.data.license.License;
import com.eldaria.jeniusrobotics.diamante.api.data.license.UMID;
import com.eldaria.jeniusrobotics.diamante.api.data.monitor.MonitorData;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotQueue;
import com.eldaria.jeniusrobotics.diamante.client.connection.ConnectionRunner;
import com.eldaria.jeniusrobotics.diamante.client.monitor.MonitorRunner;
import com.eldaria.jeniusrobotics.diamante.client.queue.QueueListener;
import com.eldaria.jeniusrobotics.diamante.client.queue.QueueRunner;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class DiamanteClient {
	private static Logger logger = Logger.getLogger(DiamanteClient.class);
	
	DiamanteInfo info;
	
	/**
	 * connect, disconnect, play and onMonitorDied stop a live runner with interrupt followed by
	 * join, so the old thread has finished before the code moves on.
	 */
	ConnectionRunner connection_runner = null;
	QueueRunner queue_runner = null;
	MonitorRunner monitor_runner = null;
	
	/**
	 * A copy-on-write list, so each fire method iterates a snapshot, and a listener may add or
	 * remove listeners during an event without a ConcurrentModificationException.
	 */
	CopyOnWriteArrayList<ClientListener> listeners = new CopyOnWriteArrayList<ClientListener>();
	
	Connection connection;
	Network network;
	/**
	 * The single device node, registered on the network in the constructor and returned by getAPI.
	 */
	Diamante diamante = new Diamante();
	
	/**
	 * Set true only in the ConnectionRunner's onConnected callback; cleared by onMonitorDied and
	 * disconnect.
	 */
	boolean connected;
	
	/**
	 * True from the start of connect until the handshake succeeds, fails or the monitor dies;
	 * connect refuses to run while it is set.
	 */
	boolean connecting;
	
	public DiamanteClient() {
		connection = new Connection();
		
		// A lost link stops the current queue playback through stop(); the connected flag is not
		// changed here.
		connection.addConnectionListener(new ConnectionListener() {
			
			@Override
			public void connected(ConnectionEvent e) {
				logger.info("connected");
			}
			
			@Override
			public void disconnected(ConnectionEvent e) {
				logger.info("disconnected");
			}
			
			@Override
			public void connectionLost(ConnectionEvent e) {
				logger.info("connection lost");
				
				try {
					DiamanteClient.this.stop();
				} catch (InterruptedException e1) {
					logger.error(e1);
				}
			}
			
		});
		
		network = new Api(connection);
		network.setAsync(true);
		network.registerNode(diamante);
		
		connected = false;
		connecting = false;
	}
	
	public Connection getConnection() {
		return connection;
	}
	
	public Diamante getAPI() {
		return diamante;
	}
	
	public boolean isConnected() {
		return connected;
	}
	
	private void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public void setConnecting(boolean connecting) {
		this.connecting = connecting;
	}

	/**
	 * Returns at once if already connected or connecting. Otherwise it returns right after
	 * starting the monitor thread, and success or failure arrives later as onConnected or
	 * onConnectionError events.
	 */
	public void connect(final String local_ip, final int local_port, final String remote_ip, final int remote_port) throws IOException, InterruptedException{

		if (connected) {
			logger.info("Already connected!");
			return;
		}
		
		if (connecting) {
			logger.info("Already connecting!");
			return;
		}
		logger.info(String.format("Connecting to %s:%s ...", remote_ip, remote_port));
		setConnecting(true);

		// Runners from an earlier attempt are interrupted and joined before the connection is set
		// up again; the connection_runner field itself is not cleared here.
		if (connection_runner != null && connection_runner.isAlive()) {
			logger.debug("Connection runner to be shutted!");
			connection_runner.interrupt();
			connection_runner.join();
		}
		
		if (monitor_runner != null && monitor_runner.isAlive()) {
			logger.debug("Monitor runner to be shutted!");
			monitor_runner.interrupt();
			monitor_runner.join();
		}
		
		// The adapter settings take the remote IP together with local_port; remote_port is passed
		// on to the ConnectionRunner instead.
		UDPSocketConnectionAdapterSettings settings = new UDPSocketConnectionAdapterSettings();
		settings.setIp(remote_ip);
		settings.setPort(local_port);
		UDPSocketConnectionAdapter adapter = new UDPSocketConnectionAdapter(settings);
		connection.setAdapter(adapter);
		
		connection.open();
		
		monitor_runner = new MonitorRunner(getAPI().getMonitorAPI(), new MonitorRunner.MonitorChecker() {
			
			// Stays true until the handshake succeeds, so updates before then only try to start
			// the handshake and are not forwarded; onMonitorDied sets it back to true.
			boolean first = true;
			
			@Override
			public void onMonitorUpdate(MonitorData monitor) {

				if (first) {
					// A ConnectionRunner is created only while the field is null, so repeated
					// early updates start at most one; onMonitorDied and disconnect set the field
					// back to null.
					if (connection_runner == null) {
						connection_runner = new ConnectionRunner(getAPI(), local_ip, local_port, remote_ip, remote_port, new com.eldaria.jeniusrobotics.diamante.client.connection.ConnectionListener() {

							int updates = 0;
							
							@Override
							public void onConnected(DiamanteInfo info) {
								// Clearing first makes later monitor updates go to the forwarding
								// branch.
								first = false;
								setConnected(true);
								setConnecting(false);
								setInfo(info);
								fireOnConnectedEvent(info);
							}

							@Override
							public void onDisconnected() {
								
							}

							@Override
							public void onConnectionLost() {
								
							}

							@Override
							public void onConnectionError() {
								// Only connecting is reset here; first and the runner field are
								// left as they are.
								setConnecting(false);
								fireOnConnectionErrorEvent();
							}
						
						});
						connection_runner.start();
					}
				} else {
				
					if (isConnected()) {
						fireOnMonitorUpdateEvent(monitor);
					}
				}
			}
			
			@Override
			public void onMonitorDied() {
				// Puts the checker back in its pre-handshake state and drops the connection
				// runner, so a later update can create a new one.
				first = true;
				setConnected(false);
				setConnecting(false);
				
				if (connection_runner != null && connection_runner.isAlive()) {
					connection_runner.interrupt();
					try {
						connection_runner.join();
					} catch (InterruptedException ex) {
						logger.error(ex.getMessage(), ex);
					}
				}
				connection_runner = null;
				
				fireOnConnectionLostEvent();
			}
		});
		
		monitor_runner.start();
	}

	/**
	 * Stops the connection runner and then the monitor runner, and closes the link only if it is
	 * open. It reports onDisconnected even when nothing was connected, unless close throws. An
	 * interrupt while joining is logged and the remaining steps still run.
	 */
	public void disconnect() throws IOException {
		if (connection_runner != null && connection_runner.isAlive()) {
			connection_runner.interrupt();
			try {
				connection_runner.join();
			} catch (InterruptedException ex) {
				logger.error(ex.getMessage(), ex);
			}
		}
		connection_runner = null;
		
		if (monitor_runner != null && monitor_runner.isAlive()) {
			monitor_runner.interrupt();
			try {
				monitor_runner.join();
			} catch (InterruptedException ex) {
				logger.error(ex.getMessage(), ex);
			}
		}
		
		if (connection.isConnected()){
			logger.info("Disconnecting ...");
			
			connection.close();
		}
		connected = false;
		
		fireOnDisconnectedEvent();
	}
	
	/**
	 * Returns false when verification fails with CommandException, and true otherwise.
	 */
	public boolean setLicense(License license) {
		
		try {
			getAPI().getLicenseAPI().verify(license);
		} catch (CommandException e) {
			return false;
		}
		
		return true;
	}

	public void play(SpotQueue queue, QueueListener listener) throws InterruptedException {
		// Defaults to a 250 ms interval and 5 retries.
		play(queue, listener, 250, 5);
	}

	public void play(SpotQueue queue, QueueListener listener, int ms, int retries) throws InterruptedException{
		
		// Needs a finished handshake, because the queue size comes from the DiamanteInfo stored in
		// onConnected.
		if (!connected) throw new RuntimeException("Not connected");
		
		// Any previous queue runner is interrupted, joined and removed from the monitor listeners
		// before a new one is created.
		if (queue_runner != null) {
			logger.info("Thread already started! Stopping...");
			queue_runner.interrupt();
			queue_runner.join();
			getAPI().getMonitorAPI().removeEventListener(queue_runner);
			logger.info("Stopped!");
		}
		
		queue_runner = new QueueRunner(info.getQueueSize(), getAPI().getQueueAPI(), queue, listener);
		// The runner is registered as a monitor listener so it gets monitor events; the block
		// above removes it again before a replacement is made.
		getAPI().getMonitorAPI().addEventListener(queue_runner);
		queue_runner.setInterval(ms);
		queue_runner.setRetries(retries);

		queue_runner.start();
	}

	/**
	 * Asks the queue runner to stop through safeStop without joining or clearing it; a later play
	 * still interrupts, joins and unregisters it.
	 */
	public void stop() throws InterruptedException {
		if (queue_runner != null) {
			queue_runner.safeStop();
		}
	}
	
	/**
	 * Returns null when the license query fails; the error is logged.
	 */
	public UMID getMachineId() {
		try {
			return getAPI().getLicenseAPI().getUMID();
		} catch (CommandException e) {
			logger.error(e.getMessage(), e);
		}
		
		return null;
	}
	
	/**
	 * Applies the timeout to every context of the device node; each one must be an
	 * AbstractContext, or the cast throws ClassCastException.
	 */
	public void setCommandTimeout(int timeout, TimeUnit unit) {
		for (Context context : diamante.getContexts()) {
			((AbstractContext)context).setTimeout(timeout, unit);
		}
	}
	
	/**
	 * Sets the network-level timeout, which is separate from the per-context timeouts set by
	 * setCommandTimeout.
	 */
	public void setTimeout(long millis) {
		network.setTimeout(millis);
	}

	public DiamanteInfo getInfo() {
		return info;
	}

	public void setInfo(DiamanteInfo info) {
		this.info = info;
	}
	
	/**
	 * Duplicates are ignored, so each listener is notified once per event.
	 */
	public void addClientListener(ClientListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public void removeClientListener(ClientListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * The fire methods call each listener synchronously on the caller's thread, such as a runner
	 * callback or disconnect; an exception from one listener stops delivery to the listeners after
	 * it.
	 */
	public void fireOnConnectedEvent(DiamanteInfo info) {
		for (ClientListener listener : listeners) {
			listener.onConnected(info);
		}
	}
	public void fireOnDisconnectedEvent() {
		for (ClientListener listener : listeners) {
			listener.onDisconnected();
		}
	}
	
	public void fireOnConnectionErrorEvent() {
		for (ClientListener listener : listeners) {
			listener.onConnectionError();
		}
	}
	
	public void fireOnConnectionLostEvent() {
		for (ClientListener listener : listeners) {
			listener.onConnectionLost();
		}
	}
	
	public void fireOnMonitorUpdateEvent(MonitorData monitor) {
		for (ClientListener listener : listeners) {
			listener.onMonitorUpdate(monitor);
		}
	}
	
	/**
	 * Message listeners are added to the network's messenger, not to the client listener list.
	 */
	public void addMessageListener(MessageListener listener) {
		network.getMessenger().addMessageListener(listener);
	}
	
	public void removeMessageListener(MessageListener listener) {
		network.getMessenger().removeMessageListener(listener);
	}
}
