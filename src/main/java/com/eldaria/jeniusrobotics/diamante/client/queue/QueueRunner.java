package com.eldaria.jeniusrobotics.diamante.client.queue;

import com.eldaria.elabora.api.command.CommandException;
import com.eldaria.jeniusrobotics.diamante.api.QueueAPI;
import com.eldaria.jeniusrobotics.diamante.api.data.monitor.MonitorData;
import com.eldaria.jeniusrobotics.diamante.api.data.monitor.queue.QueueMonitor;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.QueueStatus;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotQueue;
import com.eldaria.jeniusrobotics.diamante.api.event.MonitorListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Feeds spots from a SpotQueue to the remote queue, at most SPOT_PACKET_SIZE per send. It tracks
 * sent but unplayed spots in remote and uses monitor updates as its only source of status.
 */
public class QueueRunner extends Thread implements MonitorListener
{

	private static final int SPOT_PACKET_SIZE = 4;
	private static Logger logger = Logger.getLogger(QueueRunner.class);
	// local resources
	boolean error;
	boolean stop;
	int local_index = 0;
	int spot_id = 0;
	// settings
	int interval_ms = 250;
	int retries = 20;

	int size = 0;
	// physical interfaces
	QueueAPI api;
	SpotQueue queue;
	// listeners
	QueueListener listener;
	// local objects
	boolean waiting;
	volatile QueueStatus queue_status;
	ArrayList<Spot> packet;
	ArrayList<Spot> remote;

	// constructors
	public QueueRunner(int size, QueueAPI api, SpotQueue generator, QueueListener listener)
	{
		// queue
		this.api = api;
		this.queue = generator;
		// listener
		this.listener = listener;
		// local objects
		this.local_index = 0;
		this.size = size;
		waiting = false;
		queue_status = new QueueStatus();
		packet = new ArrayList<Spot>(SPOT_PACKET_SIZE);
		remote = new ArrayList<Spot>(size);
	} // QueueRunner()

	/**
	 * A listener must be set before run starts, because run calls it unconditionally.
	 */
	public QueueRunner(int size, QueueAPI api, SpotQueue generator)
	{
		this(size, api, generator, null);
	} // QueueRunner()

	// getters
	public int getInterval()
	{
		return this.interval_ms;
	}

	public void setInterval(int ms)
	{
		this.interval_ms = ms;
	}

	public int getRetries()
	{
		return this.retries;
	}

	public void setRetries(int retries)
	{
		this.retries = retries;
	}

	public QueueListener getListener()
	{
		return listener;
	}

	public void setListener(QueueListener listener)
	{
		this.listener = listener;
	}

	// controller
	public synchronized void safeStop()
	{
		this.stop = true;
	}

	// queue handling
	private void clear() throws CommandException, InterruptedException
	{
		// Makes up to retries + 1 attempts, waiting interval_ms * 3 (750 ms by default) between
		// them.
		for (int r = 0;; r++)
		{
			try
			{
				remote.clear();
				api.clear();
				local_index = 0;
				break;
				// fine
			}
			catch (CommandException ex)
			{
				// cannot clear?
				// check for interruption
				if (ex.getCause() instanceof InterruptedException)
				{
					throw (InterruptedException) ex.getCause();
				}
				// check for retries
				else if (r < retries)
				{
					logger.error("Error clearing remote queue!", ex);
					// wait little before retrying
					Thread.sleep(interval_ms * 3);
				}
				else
				{
					throw ex;
				}
			}
		}
	}

	private Spot popSpot()
	{
		Spot s = null;
		if (remote.size() > 0)
		{
			s = remote.remove(0);
			local_index++;
			logger.info(String.format("POP (%s)", local_index));
		}
		return s;
	}

	/**
	 * Blocks until the next monitor update. Each update makes a new status object, so the returned
	 * one does not change after it is returned.
	 */
	private QueueStatus getStatus() throws CommandException, InterruptedException
	{
		waiting = true;
		waitNextMonitorUpdate();
		return queue_status;
	}

	private int nextSpotId()
	{
		// Ids run from 1 to 255 and then wrap to 0. For example, 255 becomes 256 & 0xFF = 0.
		spot_id = ++spot_id & 0xFF;
		return spot_id;
	}

	/**
	 * r is the number of free remote slots. A null from queue.next() still uses up one of them.
	 */
	private void push(int r) throws CommandException, InterruptedException
	{
		// compute
		logger.debug("+++ PUSH +++");
		logger.debug("Remote available: " + r);
		logger.debug("Spots in queue: " + queue.size());
		logger.debug("Spots pending: " + remote.size());

		// send while remote available AND packet not full
		for (packet.clear(); r > 0 && packet.size() < SPOT_PACKET_SIZE; r--)
		{
			// extract next spot from queue
			Spot s = queue.next();
			if (s != null)
			{
				logger.info(String.format("Pushing (%s): v(%s) s(%s) ph(%s) pv(%s) i(%s) r(%s)", remote.size(),
						s.getPhysics().getVelocity(), s.getPhysics().getSpin(), s.getPhysics().getPosition()
								.getHorizontal(), s.getPhysics().getPosition().getVertical(), s.getInterval(),
						s.getRepeat()));
				// add to packet
				packet.add(s);
			}
		}

		// send packet
		if (packet.size() > 0)
		{
			send(packet);
			packet.clear();
		}

	} // push

	private void pop(int a)
	{
		logger.debug("+++ POP +++");
		logger.debug("Remote shots: " + a);
		// local objects
		int total = 0;
		// remote holds every spot sent but not yet confirmed as played. For example, if 10 are
		// pending and 7 are still loaded, then 3 are popped.
		int p = remote.size() - a;
		logger.debug("Spots to pop: " + p);
		Spot s = null;

		// while local packet spot available
		while (p-- > 0)
		{
			logger.info("Popping... " + remote.size());
			// pop spot
			if ((s = popSpot()) != null)
				total++;
		}

		// if something has been done
		if (s != null)
		{
			// report last spot
			SpotEvent e = new SpotEvent();
			e.setSpot(s);
			e.setIndex(local_index);
			e.setCount(total);

			listener.onQueueSpotUpdate(e);
		}
	} // pop

	private void send(List<Spot> packet) throws InterruptedException, CommandException
	{
		// array for sending
		Spot[] spots = new Spot[packet.size()];
		for (int i=0; i < spots.length; i++) {
			spots[i] = packet.get(i);
		}
		
		// Every attempt uses a fresh id, so the remote id shows whether the latest attempt
		// arrived.
		for (int r = 0;; r++)
		{
			// new id
			int id = nextSpotId();
			
			// local flag
			boolean success;

			try{

				logger.info(String.format("Pushing ID (%s)", id));
				api.pushSpot(id, spots);
				success = true;

				// fine
			}catch (CommandException ex){

				// cannot push - check for interruption
				if (ex.getCause() instanceof InterruptedException){
					throw (InterruptedException) ex.getCause();
				}
				// might subsequent spot be already pushed?
				else{
					// get remote status
					QueueStatus status = getStatus();
					// check if remote already updated
					if (status.getId() == spot_id){
						// something went wrong but remote is updated anyway
						logger.warn(String.format("Error pushing spot - resumed ID %s!", id), ex);
						success = true;
					}else{
						// if not, check for retries
						if (r < retries){
							logger.error("Error pushing spots!", ex);
							// wait little before retrying
							Thread.sleep(interval_ms * 3);
							continue;
						}
						else{
							throw ex;
						}
					}
				} 
			}
			
			if (success)
				remote.addAll(packet);
			
			break;

		} // for

	} // send

	// command handling
	private void on() throws InterruptedException, CommandException
	{
		int r = 0;
		// Gives up after retries passes. This also happens when the command succeeds but the
		// status never reports on.
		for (int attempts = retries;; attempts--)
		{
			// give up when no attempts are left
			if (attempts <= 0)
			{
				throw new CommandException();
			}
			try
			{
				api.on();
				QueueStatus status = getStatus();
				if (status.isOn())
				{
					break;
					// fine
				}
			}
			catch (CommandException ex)
			{
				// cannot set on status - check for interruption
				if (ex.getCause() instanceof InterruptedException)
				{
					throw (InterruptedException) ex.getCause();
				}
				// check for retries
				else if (r < retries)
				{
					logger.error("Error setting on status!", ex);
					// wait little before retrying
					Thread.sleep(interval_ms * 3);
					r++;
				}
				else
				{
					throw ex;
				}
			}
		}
	} // on

	private void off() throws InterruptedException, CommandException
	{
		int r = 0;
		// Same limits as on(), waiting for the status to report off.
		for (int attempts = retries;; attempts--)
		{
			// give up when no attempts are left
			if (attempts <= 0)
			{
				throw new CommandException();
			}
			try
			{
				api.off();
				QueueStatus status = getStatus();
				if (!status.isOn())
				{
					break;
					// fine
				}
			}
			catch (CommandException ex)
			{
				// cannot set off status - check for interruption
				if (ex.getCause() instanceof InterruptedException)
				{
					throw (InterruptedException) ex.getCause();
				}
				// check for retries
				else if (r < retries)
				{
					logger.error("Error setting off status!", ex);

					// wait little before retrying
					Thread.sleep(interval_ms * 3);
					r++;
				}
				else
				{
					throw ex;
				}
			}
		}
	} // off

	private synchronized void waitNextMonitorUpdate() throws InterruptedException
	{
		while (waiting)
		{
			logger.info("WAIT MONITOR");
			wait();
		}
	} // wait

	/**
	 * One play cycle. It starts only from an idle remote queue, and any other state is cleared and
	 * checked again.
	 */
	@Override
	public void run()
	{
		// reset
		error = false;
		stop = false;

		logger.info("Running...");
		try
		{
			// queue controller
			while (true)
			{
				// get queue status
				QueueStatus status = getStatus();
				// check conditions
				if (status.isOn() || status.isError() || status.getShots() != 0)
				{
					// abort
					clear();
					continue;
				}
				// fill queue
				logger.info("Queue filling...");
				push(status.getFree());
				// set queue on
				logger.info("Setting status on...");
				on();
				// send notify to listener
				logger.info("Playing...");
				listener.onQueuePlay();

				// An interruption outside a wait ends the run as one inside a wait does: the remote
				// queue is cleared.
				while (true)
				{
					if (Thread.interrupted()) throw new InterruptedException();
					// play queue shots
					status = getStatus();
					// on failure
					if (status.isError())
					{
						clear();
						error = true;
						break;
					}
					// on completed playing
					if (!status.isOn())
					{
						clear();
						break;
					}
					// on request
					if (stop)
					{
						off();
						break;
					}
					// pop executed shots
					pop(status.getShots());
					// top up queue
					push(status.getFree());
				}
				// The outer loop repeats only through the continue after a clear.
				break;
			}
		}
		catch (InterruptedException ex)
		{
			logger.error(ex.getMessage(), ex);
			try
			{
				// On interruption the remote queue is cleared, and error keeps whatever value it
				// already had.
				clear();
			}
			catch (CommandException | InterruptedException e)
			{
				logger.error(e.getMessage(), e);
			}
		}
		catch (CommandException ex)
		{
			error = true;
			logger.error(ex.getMessage(), ex);
		}

		logger.info("Played!");
		// report completion
		listener.onQueueCompleted(error);
	} // run

	// monitor handling
	@Override
	public void onMonitorUpdate(MonitorData monitor)
	{
		// sinc method
		synchronized (this)
		{
			QueueMonitor m = monitor.getQueue();
			// reset monitor
			QueueStatus status = new QueueStatus();
			status.setId(m.getId());
			status.setError(m.isError());
			status.setOn(m.isOn());
			status.setShots(m.getLoaded());
			// Free slots are the local size minus the loaded shots. For example, 20 - 7 = 13.
			status.setFree(this.size - m.getLoaded());
			status.setSize(this.size);
			queue_status = status;

			// resume running
			waiting = false;
			// notify
			notifyAll();
		}
	}


}
