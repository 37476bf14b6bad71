/*
 * Runs a message link over a pair of streams with two worker threads. push adds outgoing messages
 * to a request queue, which the transmitter thread drains and encodes onto the output stream. The
 * receiver thread decodes messages from the input stream into a response queue, which pop blocks
 * on. The threads share the running and debug flags, the protocol and the streams. start must be
 * called before anything is sent or received, and release interrupts and joins both threads;
 * either thread clearing running on exit also makes the other leave its loop the next time it
 * checks the flag.
 */
package com.eldaria.elabora.api.messenger.queue;

import com.eldaria.elabora.api.messenger.message.Message;
import com.eldaria.elabora.api.messenger.protocol.Protocol;
import com.eldaria.elabora.api.messenger.protocol.ProtocolException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedTransferQueue;

import org.apache.log4j.Logger;

public class MessageQueue {
    private static final Logger logger = Logger.getLogger(MessageQueue.class);

    /**
     * Checked by both worker threads before each of their verbose log lines.
     */
    protected boolean debug = false;
    /**
     * Set by start and cleared by whichever worker thread exits; both loops run only while it is
     * true.
     */
    private boolean running = false;

    /**
     * Filled by the receiver thread and drained by pop; it is unbounded, so decoded messages
     * accumulate for as long as nobody pops.
     */
    private final LinkedTransferQueue<Message> response_queue = new LinkedTransferQueue<>();
    /**
     * Filled by push from any thread and drained by the transmitter in arrival order.
     */
    private final LinkedTransferQueue<Message> request_queue = new LinkedTransferQueue<>();

    Protocol protocol;
    InputStream in;
    OutputStream out;

    private QueueReceiver receiver;
    private QueueTransmitter transmitter;

    public MessageQueue(InputStream input, OutputStream output, Protocol protocol) {
        this.protocol = protocol;
        this.in = input;
        this.out = output;

        this.receiver = new QueueReceiver();
        this.transmitter = new QueueTransmitter();
    }

    /**
     * Builds fresh threads on every call because a Thread can be started only once. running is set
     * before either thread starts, so both loops pass their first check.
     */
    public void start() {
        running = true;

        receiver = new QueueReceiver();
        receiver.start();

        transmitter = new QueueTransmitter();
        transmitter.start();
    }

    /**
     * Stops the receiver before the transmitter and waits for each in turn. If the calling thread
     * is interrupted while joining, that wait is dropped with a log entry and the next step goes
     * on. Clearing both references lets a later start build new threads.
     */
    public void release() {
        if (receiver != null) {
            if (!receiver.isInterrupted()) {
                receiver.interrupt();
                try {
                    receiver.join();
                } catch (InterruptedException ex) {
                    logger.error(ex.getMessage(), ex);
                }
            }
        }
        if (transmitter != null) {
            if (!transmitter.isInterrupted()) {
                transmitter.interrupt();
                try {
                    transmitter.join();
                } catch (InterruptedException ex) {
                    logger.error(ex.getMessage(), ex);
                }
            }
        }

        receiver = null;
        transmitter = null;
    }

    public void push(Message request) {
        request_queue.add(request);
    }

    /**
     * Blocks until the receiver has queued a decoded message, and throws InterruptedException if
     * the caller is interrupted while waiting.
     */
    public Message pop() throws InterruptedException {
        return response_queue.take();
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    private class QueueReceiver extends Thread {

        public QueueReceiver() {
            super();
            this.setName("QueueReceiver_Thread " + this.getId());
        }

        @Override
        public void run() {
            logger.debug("Thread di ascolto dati avviato");

            // Discards replies left from a previous run before listening again.
            response_queue.clear();

            while (!this.isInterrupted() && running) {
                try {
                    if (debug) {
                        logger.debug("Attesa ricezione...");
                    }

                    // Blocks on the input stream until the protocol yields a message; a null
                    // result is logged and skipped, not queued.
                    Message m = protocol.decode(in);

                    if (debug) {
                        logger.debug("Messaggio ricevuto");
                    }

                    if (m != null) {
                        logger.debug("Ricezione messaggio");
                        // A message decoded after an interrupt request is discarded rather than
                        // queued.
                        if (!this.isInterrupted()) {
                            response_queue.add(m);
                        } else {
                            logger.debug("Interruzione del ricevitore");
                        }
                    } else {
                        logger.debug("Ricezione messaggio FALLITA");
                    }
                } catch (IOException ex) {
                    logger.warn(ex.getMessage(), ex);
                    // An I/O error ends the receiver, whereas a ProtocolException only loses the
                    // current frame and reading goes on.
                    this.interrupt();
                } catch (ProtocolException ex) {
                    logger.warn(ex.getMessage(), ex);
                }

            }
            // Clearing running here also lets the transmitter leave its loop the next time it
            // checks the flag.
            running = false;
            logger.debug("Thread di ascolto dati fermato");
        }

    }

    private class QueueTransmitter extends Thread {

        public QueueTransmitter() {
            super();
            this.setName("QueueTransmitter_Thread " + this.getId());
        }

        @Override
        public void run() {
            logger.debug("Thread di trasmissione dati avviato");

            // Requests pushed before this thread runs are kept and sent first: Messenger.start makes
            // a new queue, so nothing here is left from an earlier session.

            try {
                while (!this.isInterrupted() && running) {
                    if (debug) {
                        logger.debug("Attesa messaggio da trasmettere...");
                    }
                                
                    // take blocks until a request arrives; an interrupt during the wait throws
                    // InterruptedException, which the outer catch turns into the end of this
                    // thread.
                    Message m = request_queue.take();

                    // A request taken just as an interrupt arrives is neither sent nor put back on
                    // the queue.
                    if (!this.isInterrupted()) {
                        logger.debug("Invio messaggio");
                        try {
                            protocol.encode(m, out);
                            if (debug) {
                                logger.debug("Messaggio trasmesso");
                            }
                        } catch (ProtocolException ex) {
                            // A message the protocol cannot frame is dropped, as the receiver drops
                            // a bad frame, and the next one is still sent.
                            logger.warn(ex.getMessage(), ex);
                        }
                    }

                }
            } catch (Exception e) {
                // Any other failure, such as an I/O error from encode, ends the transmitter, and
                // pending requests stay queued.
                logger.debug("interruzione coda richieste");
            }
            running = false;
            logger.debug("Thread di trasmissione dati fermato");
        }

    }

}
