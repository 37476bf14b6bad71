/*
 * A stand-in for the Diamante ball-throwing machine, for tests and hand trials on this computer.
 * It is not the machine's firmware and not the real device: it only speaks the app's own protocol
 * (ByteArrayProtocol frames, node id 1, the contexts and command ids that Diamante registers) over
 * UDP on the loopback address, from a small in-memory state. It refuses every licence.
 */
package diamante.stub.machine;

import com.eldaria.elabora.api.command.CommandId;
import com.eldaria.elabora.api.connection.adapter.ethernet.udp.stream.UDPInputStream;
import com.eldaria.elabora.api.context.ContextId;
import com.eldaria.elabora.api.data.BooleanData;
import com.eldaria.elabora.api.data.ByteArrayData;
import com.eldaria.elabora.api.data.Data;
import com.eldaria.elabora.api.data.DataAPIReader;
import com.eldaria.elabora.api.data.DecimalData;
import com.eldaria.elabora.api.data.Int8Data;
import com.eldaria.elabora.api.data.StringData;
import com.eldaria.elabora.api.data.UInt16Data;
import com.eldaria.elabora.api.data.UInt8Data;
import com.eldaria.elabora.api.messenger.message.Message;
import com.eldaria.elabora.api.messenger.message.MessageId;
import com.eldaria.elabora.api.messenger.message.NodeId;
import com.eldaria.elabora.api.messenger.protocol.ByteArrayProtocol;
import com.eldaria.jeniusrobotics.diamante.api.data.battery.BatteryStatusData;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.QueueStatusData;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.FeederIntervalData;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotData;
import com.eldaria.jeniusrobotics.diamante.api.data.settings.Settings;
import com.eldaria.jeniusrobotics.diamante.api.service.data.PIDData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Listens on a UDP port of the loopback address (1337 by default) and sends to the app's local port
 * (1336 by default). Every frame period it sends a monitor event (context 4, event 1, the 22-byte
 * layout MonitorDataReader reads); this first datagram is what lets the app learn where to answer.
 * Status commands are answered with the request's message id, context and command; actions change
 * the state.
 */
public class MachineStandIn {
    private static final Logger logger = Logger.getLogger(MachineStandIn.class);
    private static final int NODE = 1;
    /** Licence answers: the machine must echo each step (0 to 3); this value never matches one. */
    private static final int REFUSED = 0xFF;

    private final int port;
    private final InetSocketAddress app;
    private final ByteArrayProtocol protocol = new ByteArrayProtocol();
    private DatagramSocket socket;
    private ScheduledExecutorService ticker;
    private int event_id = 0;
    private long frame_ms = 300;
    private double time_scale = 1;

    // machine state, guarded by this
    private int queue_size = 20, battery = 80, errors = 0;
    private String serial = "0001", ssid = "DIAMANTE-0001", password = "", firmware = "v1.0.0-standin.1";
    private final List<Spot> loaded = new ArrayList<>();
    /** Every spot loaded by a push, in order, for tests; and how many licence requests arrived. */
    private final List<Spot> pushed = new ArrayList<>();
    private int licence_checks, shots_allowed = -1;
    private boolean queue_on, reported_empty, button;
    private int last_id, shots;
    private long next_shot;
    private boolean engine_on, feeder_on, position_on, wifi_init, beep_release, beep_shot, debug, brake;
    private int speed, spin, pos_h, pos_v, pwm;
    private double interval;
    private final Map<Integer, byte[]> pids = new HashMap<>();
    /** The payload of the last request per context * 100 + command, for tests. */
    private final Map<Integer, byte[]> received = new HashMap<>();

    public MachineStandIn() {
        this(1337, "127.0.0.1", 1336);
    }

    /** port 0 binds a free port, see getPort(). */
    public MachineStandIn(int port, String app_host, int app_port) {
        this.port = port;
        this.app = new InetSocketAddress(app_host, app_port);
    }

    public synchronized void start() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread receiver = new Thread(this::receive, "MachineStandIn-receiver");
        receiver.setDaemon(true);
        receiver.start();
        ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "MachineStandIn-ticker");
            t.setDaemon(true);
            return t;
        });
        ticker.scheduleAtFixedRate(this::tick, 0, frame_ms, TimeUnit.MILLISECONDS);
    }

    public void stop() throws InterruptedException {
        ticker.shutdownNow();
        ticker.awaitTermination(1, TimeUnit.SECONDS);
        socket.close();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    // settable state ---------------------------------------------------------------------------

    /** Monitor frame period; takes effect at start(). */
    public void setFramePeriod(long ms) { frame_ms = ms; }
    /** Spot intervals are divided by this factor (10 plays ten times faster). */
    public synchronized void setTimeScale(double factor) { time_scale = factor; }
    public synchronized void setQueueSize(int size) { queue_size = size; }
    public synchronized void setFirmwareVersion(String version) { firmware = version; }
    /** Error bits as in the monitor frame: 0 engine, 1 feeder, 2 position, 3 queue. */
    public synchronized void setErrors(int bits) { errors = bits; }
    /** Serial of the machine; its Wi-Fi name becomes DIAMANTE-serial. */
    public synchronized void setSerial(String serial) { this.serial = serial; ssid = "DIAMANTE-" + serial; }

    /** Sets the battery level (0-100) and sends the battery change event. */
    public synchronized void setBatteryLevel(int level) {
        battery = level;
        event(2, 1, new UInt8Data(level));
    }

    /** The start button: the queue-ready flag is set in the next monitor frame; a playing queue is switched off. */
    public synchronized void pressStartButton() {
        button = true;
        if (queue_on) queueOff();
    }

    /** Lets a playing queue fire at most n more shots (tests step it shot by shot); -1, the default, sets no limit. */
    public synchronized void setShotsAllowed(int n) { shots_allowed = n; }
    public synchronized boolean isQueueOn() { return queue_on; }
    public synchronized int getLoaded() { return loaded.size(); }
    public synchronized int getShots() { return shots; }
    public synchronized int getLastPushedId() { return last_id; }
    public synchronized List<Spot> getPushed() { return new ArrayList<>(pushed); }
    public synchronized int getLicenceChecks() { return licence_checks; }
    /** The bytes the last request with this context and command carried (empty without data), null if none came. */
    public synchronized byte[] getReceived(int context, int command) { return received.get(context * 100 + command); }
    public synchronized String getSsid() { return ssid; }
    public synchronized String getPassword() { return password; }

    // protocol -----------------------------------------------------------------------------------

    private void receive() {
        InputStream in = new UDPInputStream(socket, new HashMap<String, Integer>());
        while (!socket.isClosed()) {
            try {
                handle(protocol.decode(in));
            } catch (IOException e) {
                break; // socket closed
            } catch (Exception e) {
                logger.warn("Bad frame: " + e.getMessage(), e);
            }
        }
    }

    private void send(int message_id, int context, int command, byte[] data) {
        Message m = new Message();
        m.setNodeId(new NodeId(NODE));
        m.getHeader().setMessageId(new MessageId(message_id));
        m.getHeader().setContextId(new ContextId(context));
        m.getHeader().setCommandId(new CommandId(command));
        m.setData(data);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            protocol.encode(m, out);
            byte[] b = out.toByteArray();
            socket.send(new DatagramPacket(b, b.length, app));
        } catch (Exception e) {
            logger.warn("Send failed: " + e.getMessage());
        }
    }

    private void event(int context, int command, Data data) {
        event_id = (event_id + 1) & 0xFFFF;
        if (socket != null) send(event_id, context, command, data == null ? null : data.toBytes());
    }

    private static byte[] join(Data... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Data d : parts) out.writeBytes(d.toBytes());
        return out.toByteArray();
    }

    private static byte[] fixed(String s, int n) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.US_ASCII), n);
    }

    private static String ascii(byte[] d, int from, int n) {
        return new String(d, from, n, StandardCharsets.US_ASCII).replace("\0", "");
    }

    private static int u16(byte[] d) {
        UInt16Data v = new UInt16Data();
        v.fromBytes(d);
        return v.getValue();
    }

    /** Answers status commands and applies actions; the case is context * 100 + command. */
    private synchronized void handle(Message m) throws Exception {
        int context = m.getHeader().getContextId().getValue();
        int command = m.getHeader().getCommandId().getValue();
        byte[] d = m.hasData() ? m.getData() : new byte[0];
        received.put(context * 100 + command, d);
        byte[] reply = null;
        switch (context * 100 + command) {
            // Diamante (1): info, reset
            case 101: reply = join(new UInt8Data(queue_size), new ByteArrayData(fixed(serial, 16)),
                    new StringData(firmware)); break;
            case 102: loaded.clear(); queue_on = engine_on = feeder_on = position_on = false; break;
            // Battery (2): status
            case 204: {
                BatteryStatusData b = new BatteryStatusData();
                b.level.setValue(battery);
                b.voltage.setValue(voltage());
                reply = new DataAPIReader(b).toBytes();
                break;
            }
            // Queue (3): on, off, clear, status, push
            case 301: queue_on = true; reported_empty = false; next_shot = nextShot(); break;
            case 302: queue_on = false; break;
            case 303: loaded.clear(); queue_on = false; break;
            case 304: {
                QueueStatusData q = new QueueStatusData();
                q.on.setValue(queue_on);
                q.error.setValue((errors & 8) != 0);
                q.remaining.setValue(queue_size - loaded.size());
                q.shots.setValue(loaded.size());
                q.size.setValue(queue_size);
                reply = new DataAPIReader(q).toBytes();
                break;
            }
            case 305: reply = new UInt8Data(push(d)).toBytes(); break;
            // Monitor (4): ping
            case 402: break;
            // Settings (5): set, get, clear, ID, updates of SSID and password; licence material is refused
            // settings: checks, init, ssid (32 bytes), password (20 bytes), beep on release, beep on shot
            case 501: wifi_init = d[2] != 0; ssid = ascii(d, 3, Settings.Wifi.SSID_SIZE); password = ascii(d, 35, Settings.Wifi.PASSWORD_SIZE);
                beep_release = d[55] != 0; beep_shot = d[56] != 0; break;
            case 502: reply = join(new UInt8Data(0b01010101), new UInt8Data(0b10101010), new BooleanData(wifi_init),
                    new ByteArrayData(fixed(ssid, Settings.Wifi.SSID_SIZE)), new ByteArrayData(fixed(password, Settings.Wifi.PASSWORD_SIZE)),
                    new BooleanData(beep_release), new BooleanData(beep_shot)); break;
            case 503: wifi_init = beep_release = beep_shot = false; break;
            case 504: reply = join(new ByteArrayData(fixed(serial, 16)),
                    new ByteArrayData(fixed(ssid.replace("DIAMANTE-", ""), 8))); break;
            case 506: ssid = new String(d, StandardCharsets.US_ASCII); reply = new BooleanData(true).toBytes(); break;
            case 507: password = new String(d, StandardCharsets.US_ASCII); reply = new BooleanData(true).toBytes(); break;
            case 508: case 509: case 510: reply = new BooleanData(false).toBytes(); break;
            // License (6): verify, UMID, getKey, verifyMaster
            case 601: case 603: case 605: licence_checks++; reply = new UInt8Data(REFUSED).toBytes(); break;
            case 602: {
                byte[] id = fixed(serial, 16);
                reply = join(new ByteArrayData(id),
                        new ByteArrayData(MessageDigest.getInstance("MD5").digest(id)));
                break;
            }
            // Manual: ping (101), feeder (102), engine (103), position (104)
            case 10101: break;
            case 10201: { FeederIntervalData f = new FeederIntervalData(0); f.fromBytes(d); interval = f.getValue(); break; }
            case 10204: feeder_on = d[0] != 0; event(102, 2, new BooleanData(feeder_on)); break;
            case 10205: shot(); break;
            case 10301: speed = d[0] & 0xFF; break;
            case 10302: spin = d[0] & 0xFF; break;
            case 10304: engine_on = d[0] != 0; event(103, 5, new BooleanData(engine_on)); break;
            case 10401: pos_h = d[0] & 0xFF; pos_v = d[1] & 0xFF; event(104, 3, new BooleanData(true)); break;
            case 10402: position_on = d[0] != 0; break;
            // Service: engine (203)
            case 20301: debug = d[0] != 0; break;
            case 20302: case 20405: case 20505: pids.put(context, d); break;
            case 20303: case 20406: case 20506: reply = pids.getOrDefault(context, new PIDData().toBytes()); break;
            case 20304: pwm = u16(d); break;
            case 20305: brake = d[0] != 0; break;
            // Service: horizontal (204) and vertical (205) position
            case 20401: pos_h--; break;
            case 20402: pos_h++; break;
            case 20501: pos_v++; break;
            case 20502: pos_v--; break;
            case 20403: case 20503: break;
            case 20404: pos_h = u16(d); break;
            case 20504: pos_v = u16(d); break;
            default:
                logger.warn("Unknown command " + command + " in context " + context);
                return;
        }
        if (reply != null) send(m.getHeader().getMessageId().getValue(), context, command, reply);
    }

    // queue and monitor ----------------------------------------------------------------------------

    /** Loads the spots of a push (id, count, 7-byte spots) while there is room; answers how many were loaded. */
    private int push(byte[] d) {
        int size = new SpotData().getBytesNumber(), n = d[1] & 0xFF, accepted = 0;
        if (loaded.isEmpty()) reported_empty = false;
        for (int i = 0; i < n && loaded.size() < queue_size; i++, accepted++) {
            SpotData s = new SpotData();
            s.fromBytes(Arrays.copyOfRange(d, 2 + i * size, 2 + (i + 1) * size));
            Spot spot = s.getSpot();
            // spin and horizontal position are signed bytes, as in the monitor frame
            spot.getPhysics().setSpin((byte) spot.getPhysics().getSpin());
            spot.getPhysics().getPosition().setHorizontal((byte) spot.getPhysics().getPosition().getHorizontal());
            loaded.add(spot);
            pushed.add(spot);
            if (loaded.size() == 1) next_shot = nextShot();
        }
        last_id = d[0] & 0xFF;
        return accepted;
    }

    private long nextShot() {
        double seconds = loaded.isEmpty() ? 0 : loaded.get(0).getInterval();
        return System.currentTimeMillis() + (long) (seconds * 1000 / time_scale);
    }

    private void shot() {
        shots++;
        event(102, 3, new BooleanData(true));
        event(103, 3, new BooleanData(true));
    }

    private void queueOff() {
        queue_on = false;
        event(3, 7, null);
    }

    private double voltage() {
        return 10.5 + 2.1 * battery / 100;
    }

    /**
     * One frame period: a playing queue shoots its first spot once that spot's interval has passed,
     * and switches off when a frame has already shown it empty; then the monitor frame goes out.
     */
    private synchronized void tick() {
        if (queue_on) {
            if (loaded.isEmpty()) {
                if (reported_empty) queueOff();
            } else if (System.currentTimeMillis() >= next_shot && shots_allowed != 0) {
                if (shots_allowed > 0) shots_allowed--;
                Spot s = loaded.remove(0);
                speed = s.getPhysics().getVelocity();
                spin = s.getPhysics().getSpin();
                pos_h = s.getPhysics().getPosition().getHorizontal();
                pos_v = s.getPhysics().getPosition().getVertical();
                interval = s.getInterval();
                shot();
                event(3, 6, null);
                next_shot = nextShot();
            }
        }
        reported_empty = queue_on && loaded.isEmpty();
        event(4, 1, new ByteArrayData(monitorFrame()));
        button = false;
    }

    /** The 22 bytes MonitorDataReader reads, in its order. */
    private byte[] monitorFrame() {
        boolean engine = engine_on || queue_on, feeder = feeder_on || queue_on, position = position_on || queue_on;
        int status = (engine ? 1 : 0) | (feeder ? 2 : 0) | (position ? 4 : 0) | (queue_on ? 8 : 0);
        int ready = (status & 7) | (button ? 8 : 0);
        int rotor = engine ? speed : 0;
        double current = engine ? 1.5 : 0;
        return join(new UInt8Data(status), new UInt8Data(errors), new UInt8Data(ready),
                new DecimalData(interval, 2),
                new UInt8Data(rotor), new UInt8Data(rotor), new DecimalData(current, 2), new DecimalData(current, 2),
                new UInt8Data(speed), new Int8Data(spin),
                new Int8Data(pos_h), new UInt8Data(pos_v), new Int8Data(pos_h), new UInt8Data(pos_v),
                new UInt8Data(battery), new DecimalData(voltage(), 2),
                new UInt8Data(last_id), new UInt8Data(loaded.size()));
    }

    /**
     * Runs the stand-in by hand. Arguments: [port (1337)] [app port (1336)] [app host (127.0.0.1)].
     * Console: Enter presses the start button, "battery N", "error N" (bits), "scale F", "quit".
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1337;
        int app_port = args.length > 1 ? Integer.parseInt(args[1]) : 1336;
        String app_host = args.length > 2 ? args[2] : "127.0.0.1";
        MachineStandIn machine = new MachineStandIn(port, app_host, app_port);
        machine.start();
        System.out.println("Machine stand-in (not the real machine) on 127.0.0.1:" + machine.getPort() + ", sending to "
                + app_host + ":" + app_port + ". Enter = start button, battery N, error N, scale F, quit");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty()) machine.pressStartButton();
            else if (w[0].equals("battery")) machine.setBatteryLevel(Integer.parseInt(w[1]));
            else if (w[0].equals("error")) machine.setErrors(Integer.parseInt(w[1]));
            else if (w[0].equals("scale")) machine.setTimeScale(Double.parseDouble(w[1]));
            System.out.println("queue " + (machine.isQueueOn() ? "on" : "off") + ", loaded " + machine.getLoaded()
                    + ", shots " + machine.getShots());
        }
        machine.stop();
    }
}
