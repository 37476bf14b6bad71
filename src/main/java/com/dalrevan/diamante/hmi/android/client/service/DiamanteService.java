/*
 * Keeps the app's link to the machine: it joins the machine's Wi-Fi through WifiConnection, opens
 * a DiamanteClient data connection in onWifiConnected, and relays Wi-Fi, client and queue
 * callbacks to registered ServiceListeners as events. Bound components reach it through
 * DiamanteBinder and drive it with connect, play and stop. play(schema) checks SSID and license,
 * generates a SpotQueue and hands it to the client with the service as QueueListener. Monitor
 * updates then feed status events, a debounced playing state and the remote start trigger.
 * onCreate builds the client and Wi-Fi objects the other methods use, and the notification exists
 * only after onStartCommand.
 */
package com.dalrevan.diamante.hmi.android.client.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.eldaria.jeniusrobotics.diamante.api.data.DiamanteInfo;
import com.eldaria.jeniusrobotics.diamante.api.data.license.UMID;
import com.eldaria.jeniusrobotics.diamante.api.data.monitor.MonitorData;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotQueue;
import com.eldaria.jeniusrobotics.diamante.client.ClientListener;
import com.eldaria.jeniusrobotics.diamante.client.DiamanteClient;
import com.eldaria.jeniusrobotics.diamante.client.queue.QueueListener;
import com.dalrevan.diamante.hmi.android.client.R;
import com.dalrevan.diamante.hmi.android.client.service.data.Version;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.NullSchema;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.QueueSchema;
import com.dalrevan.diamante.hmi.android.client.service.data.spot.converter.SpotConverter;
import com.dalrevan.diamante.hmi.android.client.service.event.ConnectionEvent;
import com.dalrevan.diamante.hmi.android.client.service.event.ServiceListener;
import com.dalrevan.diamante.hmi.android.client.service.event.SpotEvent;
import com.dalrevan.diamante.hmi.android.client.service.event.StatusEvent;
import com.dalrevan.diamante.hmi.android.client.service.notification.DiamanteNotification;
import com.dalrevan.diamante.hmi.android.client.wifi.WifiConnection;
import com.dalrevan.diamante.hmi.android.client.wifi.WifiConnectionItem;
import com.dalrevan.diamante.hmi.android.license.v4.MachineLicense;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class DiamanteService extends Service implements ClientListener, WifiConnection.WifiConnectionListener, WifiConnection.WifiScanListener, QueueListener {
    private static final String TAG = "DiamanteService";
    public static final String INTENT_STOP_SERVICE = "DIAMANTE_STOP_SERVICE";
    public static final String PREF_MACHINE_ADDRESS = "machine_address";

    // LISTENER
    List<ServiceListener> listeners = new CopyOnWriteArrayList<>();

    // WIFITO
    String wifi_ssid;
    /**
     * Kept together with wifi_ssid so that connectLast can repeat the last connect call.
     */
    String wifi_password;
    /**
     * True once the Wi-Fi link is up. connect and disconnect clear it, and connectLast acts only
     * while it is true.
     */
    boolean wifi_status = false;
    /**
     * Set by connect and cleared by every connection outcome, so that only one attempt runs at a
     * time.
     */
    boolean connecting = false;

    // CORE
    SharedPreferences preferences;
    WifiConnection wifi;
    /**
     * Both are created in onCreate, and most methods use them without a null check.
     */
    DiamanteClient client;

    // LICENZA
    MachineLicense license;

    // QUEUE
    boolean playing = false;
    /**
     * The service's own view of whether a queue runs: it becomes true right after client.play and
     * later follows the machine's state through the debounce in onMonitorUpdate.
     */
    boolean playing_internal = false;
    /**
     * Counts consecutive monitor updates in which the machine's queue state differed from
     * playing_internal.
     */
    int playing_delay = 0;
    /**
     * Recorded from DiamanteInfo on each connection.
     */
    int queue_size = 0;
    DiamanteNotification notification;
    DiamanteBinder binder;
    /**
     * True between onConnected and a disconnect or loss; only then does the notification show the
     * signal level.
     */
    boolean wifi_level_update = false;
    /**
     * Last seen ready state of the machine's queue, kept to detect its rising edge.
     */
    boolean queue_remote_start_trigger = false;
    /**
     * Last schema passed to setSchema or play; the no-argument play() and remotePlay reuse it.
     */
    QueueSchema schema = null;
    /**
     * Index from the latest spot update of the current queue; onQueueCompleted resets it to 0.
     */
    int spot_count = 0;
    /**
     * Running sum of spot counts across queues, cleared only by clearGlobalShotsCount.
     */
    int spot_count_total = 0;
    Version version;
    /**
     * Last generated queue, kept so onQueuePlay can pass it to listeners.
     */
    SpotQueue queue = null;


    /**
     * play returns early while no license is set.
     */
    public void setLicense(MachineLicense license)
    {
        Log.i(TAG, "License set");
        this.license = license;
    }

    /**
     * Results arrive later through onScanCompleted, which turns them into WifiConnectionItems.
     */
    public void scanConnections()
    {
        if(wifi != null)
        {
            wifi.startScan();
        }
    }

    /**
     * Retries with the stored SSID and password only while wifi_status is true. It is called after
     * a Wi-Fi drop or a lost data connection. A user disconnect clears the flag, so it does not
     * reconnect. connect clears the flag too, so the retry runs once unless the Wi-Fi link comes
     * up again.
     */
    public void connectLast()
    {
        if(wifi_status) {
            connect(wifi_ssid, wifi_password);
        }
    }

    /**
     * While a connection attempt is running, further calls do nothing. If the client is already
     * connected, the Wi-Fi is left alone and listeners get a connected event at once, built from
     * the current SSID and the client's version.
     */
    public void connect(String ssid, String password)
    {
        if(client == null)
        {
            return;
        }
        if(!client.isConnected()) {
            if(!connecting) {
                Log.d(TAG, "connect: client non connesso");
                wifi_status = false;
                // Until the attempt ends (connected, error or disconnect), later calls are ignored.
                connecting = true;
                wifi_ssid = ssid;
                wifi_password = password;
                wifi.connect(ssid, password);
            }
        }
        else
        {
            Log.d(TAG, "connect: client già connesso");
            ConnectionEvent event = new ConnectionEvent();
            event.setSsid(wifi.getCurrentSSID());
            event.setVersion(client.getInfo().getVersion());
            fireConnectedEvent(event);
        }
    }

    public void disconnect()
    {
        // The user's disconnect ends any attempt and stops connectLast() from reconnecting.
        wifi_status = false;
        connecting = false;
        try {
            client.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Even if client.disconnect() throws, the scan stops and the wifi disconnects.
            wifi.stopScan();
            wifi.disconnect();
        }
    }

    /**
     * Lets the next connect call start a new attempt and stops scanning, without dropping an
     * existing link.
     */
    public void stopAutoConnecting()
    {
        connecting = false;
        wifi.stopScan();
    }

    public QueueSchema getSchema()
    {
        return schema;
    }

    /**
     * Listeners are notified on every call, even when the same schema is set again.
     */
    public void setSchema(QueueSchema schema)
    {
        this.schema = schema;
        fireSchemaChangedEvent(schema);
    }

    /**
     * Returns the machine's raw queue state from the last monitor update, not the debounced
     * playing_internal.
     */
    public boolean isPlaying()
    {
        return playing;
    }

    /**
     * Reports WifiConnection's observing state rather than the connecting flag.
     */
    public boolean isAutoConnecting()
    {
        return wifi.isObserving();
    }

    public int getCount()
    {
        return spot_count;
    }

    public int getCountTotal()
    {
        return spot_count_total;
    }

    public void clearGlobalShotsCount()
    {
        spot_count_total = 0;
    }

    /**
     * Acts only while the last monitor update reported the queue off. The starting and
     * schema-changed events fire before the checks, so listeners receive them even when play
     * returns because the SSID is unknown, no license is set, or the client rejects the license.
     * The queue start event itself comes later through onQueuePlay.
     */
    public void play(QueueSchema schema)
    {
        Log.i(TAG, "Playing...");
        if(!playing) {
            Log.i(TAG, "firingQueueStartingEvent");
            fireQueueStartingEvent();
            Log.i(TAG, "setting schema " + schema.toString());
            setSchema(schema);
            try {
                Log.i(TAG, "checking license");
                String wifi_name = wifi.getCurrentSSID();
                if(wifi_name == null)
                {
                    Log.d(TAG, "unknown SSID");
                    return;
                }
                if (license == null)
                {
                    Log.d(TAG, "no machine license");
                    return;
                }
                // The license must be accepted by the client before any queue is sent.
                if (client.setLicense(license)) {
                    Log.i(TAG, "generating queue");
                    queue = schema.generateQueue();
                    Log.i(TAG, "playing");
                    client.play(queue, this);
                    // Marked as playing at once, so a remote trigger right after this already
                    // counts as a running queue.
                    playing_internal = true;
                } else {
                    Log.i(TAG, "license KO");
                }
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    public void play()
    {
        play(schema);
    }

    // RIAGGANCIO IL REMOTO
    public void remotePlay()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (schema != null) {
                    play();
                } else if (getVersion().getVersion().startsWith("v1.1.0-b9")) {
                    schema = new NullSchema();
                    play();
                }
            }
        }).start();
    }

    /**
     * Listeners hear the stopping event before client.stop; the finish event arrives through
     * onQueueCompleted.
     */
    public void stop()
    {
        fireQueueStoppingEvent();

        try {
            client.stop();
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public void remoteStop()
    {
    }

    public Version getVersion()
    {
        return version;
    }

    public String getSSID()
    {
        return wifi.getCurrentSSID();
    }

    public UMID getRegistrationId()
    {
        return client.getMachineId();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Creating service");
        preferences = getSharedPreferences(getString(R.string.preferences_name), MODE_PRIVATE);
        client = new DiamanteClient();
        client.setTimeout(6000);
        client.setCommandTimeout(5000, TimeUnit.MILLISECONDS);
        client.addClientListener(this);
        wifi = new WifiConnection(this);
        wifi.addConnectionListener(this);
        wifi.setScanListener(this);
        binder = new DiamanteBinder(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null)
        {
            Toast.makeText(this, "Diamante service starting...", Toast.LENGTH_SHORT).show();
            Log.i(TAG, "Starting service");
            if (notification == null) {
                notification = new DiamanteNotification(this);
                notification.start();
            }
        }
        return START_STICKY;
    }

    /**
     * Listeners are cleared and the service unregistered from the client and the Wi-Fi object
     * before they disconnect, so the teardown is not relayed as events.
     */
    protected void cleanUp()
    {
        if (notification != null) {
            notification.stop();
        }
        clearListeners();
        if (client != null) {
            client.removeClientListener(this);
            try {
                client.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(wifi != null)
        {
            wifi.removeConnectionListener(this);
            wifi.setScanListener(null);
            wifi.pauseScan();
            wifi.disconnect();
        }
    }

    /**
     * Listeners hear about the stop first, so they can unbind. onDestroy, and with it cleanUp,
     * runs only once the service is both stopped and unbound.
     */
    public void closeService()
    {
        Log.i(TAG, "Service shutdown");
        fireServiceStopEvent();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Shutting down service");
        cleanUp();
    }

    /**
     * A listener already registered is not added twice.
     */
    public void addListener(ServiceListener listener)
    {
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ServiceListener listener)
    {
        if(listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void clearListeners()
    {
        listeners.clear();
    }

    public void fireConnectedEvent(ConnectionEvent event)
    {
        // Listeners are called in order on the caller's thread. The copy-on-write list lets
        // listeners be added or removed meanwhile, from a callback or another thread.
        for (ServiceListener listener : listeners) {
            listener.onConnected(event);
        }
    }

    public void fireDisconnectedEvent()
    {
        for (ServiceListener listener : listeners) {
            listener.onDisconnected();
        }
    }

    public void fireConnectionErrorEvent()
    {
        for (ServiceListener listener : listeners) {
            listener.onConnectionError();
        }
    }

    public void fireConnectionsAvailableEvent(List<WifiConnectionItem> connections)
    {
        for (ServiceListener listener : listeners) {
            listener.onScanResult(connections);
        }
    }

    public void fireStatusUpdatedEvent(StatusEvent event)
    {
        for (ServiceListener listener : listeners) {
            listener.onStatusUpdated(event);
        }
    }

    public void fireSpotUpdatedEvent(SpotEvent event)
    {
        for (ServiceListener listener : listeners) {
            listener.onSpotUpdated(event);
        }
    }

    public void fireQueueStartingEvent()
    {
        for (ServiceListener listener : listeners) {
            listener.onQueueStarting();
        }
    }

    public void fireQueueStoppingEvent()
    {
        for (ServiceListener listener : listeners) {
            listener.onQueueStopping();
        }
    }

    public void fireQueueStartEvent(SpotQueue queue)
    {
        for (ServiceListener listener : listeners) {
            listener.onQueueStart(queue);
        }
    }

    public void fireSchemaChangedEvent(QueueSchema schema)
    {
        for (ServiceListener listener : listeners) {
            listener.onSchemaChanged(schema);
        }
    }

    public void fireQueueFinishEvent()
    {
        for (ServiceListener listener : listeners) {
            listener.onQueueFinish();
        }
    }

    public void fireServiceStopEvent()
    {
        for (ServiceListener listener : listeners) {
            listener.onServiceStop();
        }
    }

    @Override
    public void onWifiConnected(final String ssid , final InetAddress ip) {
        wifi_status = true;
        new Thread() {
            @Override
            public void run() {
                if (!client.isConnected()) {
                    Log.d(TAG, "Client connecting...");
                    try {
                        client.connect(ip.getHostAddress(), 1336, preferences.getString(PREF_MACHINE_ADDRESS, "192.168.4.1"), 1337);
                    } catch (Exception e) {
                        Log.e(TAG, "Errore nella connessione dati alla macchina", e);
                        onConnectionError();
                    }
                }
            }
        }.start();
    }

    @Override
    public void onWifiError(String ssid, String error) {
        connecting = false;
    }

    @Override
    public void onWifiDisconnected(String ssid) {
        connecting = false;
        if (notification != null)
            notification.clear();
        connectLast();
    }

    @Override
    public void onConnected(DiamanteInfo info) {
        Log.d(TAG, "Service: onConnected");
        connecting = false;
        wifi_level_update = true;
        queue_size = info.getQueueSize();
        ConnectionEvent event = new ConnectionEvent();
        event.setSsid(wifi.getCurrentSSID());
        event.setVersion(info.getVersion());
        version = event.getVersion();
        fireConnectedEvent(event);
    }

    @Override
    public void onDisconnected() {
        connecting = false;
        wifi_level_update = false;
        if (notification != null)
            notification.clear();
        fireDisconnectedEvent();
    }

    @Override
    public void onConnectionLost() {
        connecting = false;
        wifi_level_update = false;
        if (notification != null)
            notification.clear();
        fireDisconnectedEvent();
        connectLast();
    }

    @Override
    public void onConnectionError() {
        connecting = false;
        fireConnectionErrorEvent();
    }

    @Override
    public void onScanCompleted(ArrayList<ScanResult> results) {
        List<WifiConnectionItem> connections = new ArrayList<>();
        for (ScanResult r : results) {
            connections.add(new WifiConnectionItem(r.SSID,
                    WifiManager.calculateSignalLevel(r.level, 6),
                    wifi.isConnected() && (wifi.getCurrentSSID() != null) && wifi.getCurrentSSID().equals(r.SSID) && client.isConnected(),
                    false));
        }
        fireConnectionsAvailableEvent(connections);
    }

    @Override
    public void onQueuePlay() {
        fireQueueStartEvent(queue);
    }

    @Override
    public void onQueueCompleted(boolean error) {
        spot_count = 0;
        fireQueueFinishEvent();
    }

    @Override
    public void onQueueSpotUpdate(com.eldaria.jeniusrobotics.diamante.client.queue.SpotEvent event) {
        spot_count = event.getIndex();
        spot_count_total += event.getCount();
        SpotEvent spotEvent = new SpotEvent();
        spotEvent.setIndex(event.getIndex());
        spotEvent.setSpot(SpotConverter.valueOf(event.getSpot()));
        spotEvent.setTotal(spot_count_total);
        fireSpotUpdatedEvent(spotEvent);
    }

    @Override
    public void onMonitorUpdate(MonitorData monitor) {
        // No notification while the service is only bound, never started.
        if (notification != null)
            notification.setBatteryLevel(monitor.getBattery().getLevel());
        int wifi_level = wifi.getCurrentLevel();
        if (wifi_level_update && notification != null) {
            notification.setConnectionLevel(wifi_level);
        }
        StatusEvent event = new StatusEvent();
        // Listeners get the level one higher than the notification does: a current level of 3
        // gives 4 in the event.
        event.setWifiLevel(wifi_level + 1);
        event.setBatteryLevel(monitor.getBattery().getLevel());
        event.setQueueOn(monitor.getQueue().isOn());
        event.setPositionHorizontal(monitor.getPosition().getH().getStatus());
        event.setPositionVertical(monitor.getPosition().getV().getStatus());
        event.setSpeedHi(monitor.getEngine().getHi().getSpeed());
        event.setSpeedLo(monitor.getEngine().getLo().getSpeed());
        event.setCurrentHi(monitor.getEngine().getHi().getCurrent());
        event.setCurrentLo(monitor.getEngine().getLo().getCurrent());
        event.setFeederError(monitor.getFeeder().isError());
        event.setEngineError(monitor.getEngine().isError());
        event.setPositionError(monitor.getPosition().isError());

        // Take over the machine's queue state only after it has differed for several updates
        playing = monitor.getQueue().isOn();
        if(playing != playing_internal)
        {
            if(playing_delay > 2) {
                playing_delay = 0;
                playing_internal = playing;
            }
            else
            {
                playing_delay++;
            }
        }
        else
        {
            playing_delay = 0;
        }


        fireStatusUpdatedEvent(event);

        // A rising edge of the remote ready signal toggles play / stop
        if(queue_remote_start_trigger != monitor.getQueue().isReady())
        {
            queue_remote_start_trigger = monitor.getQueue().isReady();
            if(queue_remote_start_trigger) {
                if (!playing_internal) {
                    remotePlay();
                } else {
                    remoteStop();
                }
            }
        }
    }

}
