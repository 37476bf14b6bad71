package com.dalrevan.diamante.hmi.android.client.wifi;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.dalrevan.diamante.hmi.android.client.R;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives scan results and network-state changes and drives the process of joining one SSID.
 * observing means waiting for connection_ssid to show up in a scan. connecting means a join was
 * requested and CONNECTED is still awaited. connected means an IP was obtained. The receiver is
 * registered with the context only while scanning or observing.
 */
public class WifiConnection extends BroadcastReceiver {
    private static final String TAG = WifiConnection.class.getSimpleName();
    /**
     * Only scan results whose SSID starts with this prefix reach the scan listener.
     */
    public static final String SSID_PREFIX = "DIAMANTE-";

    // Tools
    Context context;
    boolean registered;
    boolean connected;
    boolean scanning;
    boolean observing;
    boolean connecting;
    /**
     * -1 means no configured network, the same value Android uses for an invalid network id.
     */
    int network_id;
    ArrayList<ScanResult> wifis;
    WifiScanListener scan_listener;
    String connection_ssid;
    /**
     * The same SSID wrapped in double quotes, the form WifiConfiguration.SSID and
     * WifiInfo.getSSID() use for plain-text SSIDs.
     */
    String connection_ssid_formatted;
    WifiManager wifi;
    IntentFilter intent;
    /**
     * Copy-on-write lets listeners add or remove themselves during a fire loop without a
     * ConcurrentModificationException.
     */
    CopyOnWriteArrayList<WifiConnectionListener> connection_listeners = new CopyOnWriteArrayList<WifiConnectionListener>();


    public WifiConnection(Context context) {
        this.context = context;

        registered = false;
        connecting = false;
        observing = false;
        scanning = false;
        network_id = -1;
        scan_listener = null;

        intent = new IntentFilter();
        intent.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intent.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    }

    public void setScanListener(WifiScanListener scan_listener){
        this.scan_listener = scan_listener;
    }

    /**
     * Aggiunge listener per il risultato della connessione
     * @param connection_listener
     */
    public void addConnectionListener(WifiConnectionListener connection_listener){
        // The contains check keeps each listener registered at most once, so it never gets
        // duplicate callbacks.
        if(!this.connection_listeners.contains(connection_listener))
            this.connection_listeners.add(connection_listener);
    }

    /**
     * Rimuove listener per il risultato della connessione
     * @param connection_listener
     */
    public void removeConnectionListener(WifiConnectionListener connection_listener){
        if(this.connection_listeners.contains(connection_listener))
            this.connection_listeners.remove(connection_listener);
    }

    /**
     * Restituise l'ip della connessione attuale
     * @return
     */
    public InetAddress getCurrentIp(){
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        if(wifiInfo != null) {
            // Get WiFi status
            return this.getIpAddress(wifiInfo);
        }
        // Also null when the IP cannot be turned into an address; see getIpAddress.
        return null;
    }

    /**
     * Indica la connssione attuale
     * @return the ssid or null
     */
    public String getCurrentSSID(){
        return this.getCurrentSSID(false);
    }

    /**
     * Indica la connssione attuale
     * @return the ssid or null
     * @param formatted add quote
     */
    public String getCurrentSSID(boolean formatted){
        // formatted selects the quoted form. Both forms are null until connect() runs, and this
        // returns null whenever isConnected() is false.
        if(this.isConnected()){
            return formatted ? this.connection_ssid_formatted : this.connection_ssid;
        }
        return null;
    }

    /**
     * Restituisce il livello di connessione, compresto tra 0 e 3
     * @return
     */
    public int getCurrentLevel(){
        WifiInfo wi = wifi.getConnectionInfo();
        // Maps the RSSI into 4 buckets, so the result is always 0 to 3.
        int level = WifiManager.calculateSignalLevel(wi.getRssi(), 4);
        return level;
    }

    /**
     * Indica se è connesso o no
     * @return
     */
    public boolean isConnected(){
        // Restituisce true se e solo se è segnato come connesso, l'id diverso da -1 e se c'è una connessione
        return this.connected && this.wifi.getConnectionInfo().getNetworkId() != -1 && this.getCurrentIp() != null;
    }

    /**
     * Indica se è in uno stato di scansione. Questo è diverso dallo stato di osservazione.
     * Un osservazione implica che ci sia una ricerca delle connessioni attive, relativamente
     * ad un preciso SSID da connettersi. Una scansione al contrario effettua una ricerca a
     * tappeto di tutte le reti Wifi. Quando l'osservazione è in ascolto, effettua una scansione
     * per continuare la ricerca, ecco perchè osservazione e scansione potrebero avvenire nella
     * medesima attività senza eventi sovrapposti. Il metodo Scan, al contrario può essere disgiunto
     * dall'osservazione
     * @return
     */
    public boolean isScanning(){
        return this.scanning;
    }

    /**
     * Attiva la scansione delle reti Wifi
     */
    public void startScan(){
        // Check Permissions
        boolean can_scan = false;
        // From API 23 scanning needs the coarse location permission at runtime. Without it the
        // receiver is unregistered and scanning is cleared, so no results or callbacks arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = this.context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            can_scan = permissionCheck == PackageManager.PERMISSION_GRANTED;
        } else can_scan = true;

        if(can_scan) {
            this.wifi.startScan();
            Log.d(TAG, "Scanning...");

            // The registered flag prevents registering this receiver twice.
            if (!this.registered) {
                this.registered = true;
                this.context.registerReceiver(this, this.intent);
            }
            // scanning stays true until SCAN_RESULTS_AVAILABLE_ACTION clears it in onReceive.
            if (!this.scanning) {
                this.scanning = true;
                this.wifi.startScan();
            }
        }else{
            this.scanning = false;

            if (this.registered) {
                this.context.unregisterReceiver(this);
                this.registered = false;
            }
        }
    }

    /**
     * Ferma temporaneamente la scansione
     */
    public void pauseScan(){
        // Unregistering also stops network-state events, so disconnects go unseen while paused.
        // observing is left unchanged, so the next startScan() resumes observation. Only
        // stopScan() clears it.
        if (this.registered) {
            this.context.unregisterReceiver(this);
            this.registered = false;
        }
    }

    /**
     * Interrompe la scansione e l'osservazione
     */
    public void stopScan(){
        this.observing = false;
        this.pauseScan();
    }

    /**
     * Genera un oggetto di configurazione partendo da ssid e password della rete
     * @param ssid the ssid
     * @param password the password
     * @return the configurazion
     */
    public WifiConfiguration configureNetwork(String ssid, String password){
        WifiConfiguration conf = new WifiConfiguration();
        // WifiConfiguration expects a plain-text SSID and a WPA passphrase in double quotes. For
        // example, DIAMANTE-01 becomes "DIAMANTE-01" with the quotes included.
        conf.SSID= String.format("\"%s\"", ssid);
        conf.preSharedKey= String.format("\"%s\"", password);
        return conf;
    }

    /**
     * Avvia la connessione alla rete con le credenziali passate
     * @param ssid the ssid
     * @param password the password
     */
    public void connect(String ssid, String password){
        Log.d(TAG, "Connessione a " + ssid);
        // Every connect() starts from not observing, not connecting and not connected, which drops
        // whatever state a previous attempt left pending.
        this.observing = false;
        this.connecting = false;
        this.connected = false;
        this.connection_ssid = ssid;
        this.connection_ssid_formatted = String.format("\"%s\"", ssid);
        // Verifica la connessione attuale
        Log.d(TAG, "Connessione attuale...");
        WifiInfo current = null;
        int curretn_nid = wifi.getConnectionInfo().getNetworkId();
        // Wi-Fi is checked and enabled only when no network is active. In that case current stays
        // null.
        if(curretn_nid == -1){
            Log.d(TAG, "Controllo abilitazione Wi-Fi");
            if(!wifi.isWifiEnabled()){
                Log.d(TAG, "Abilitazione Wi-Fi");
                wifi.setWifiEnabled(true);
            }else
                Log.d(TAG, "Wi-Fi abilitato");
        }else
            current = wifi.getConnectionInfo();

        if(current != null)
            Log.d(TAG, "Attualmente connesso a: " + current.getSSID());
        else
            Log.d(TAG, "Attualmente non connesso");
        this.network_id = -1;
        // Controllo se la rete è configurata, in caso contrario la configuro
        Log.d(TAG, "Connessioni configurate...");
        List<WifiConfiguration> configuredNetworks = wifi.getConfiguredNetworks();
        // A null list counts as no configured networks. If several entries match, the id of the
        // last one is kept.
        if(configuredNetworks != null) {
            for (WifiConfiguration cnf: configuredNetworks) {
                if (cnf.SSID != null && cnf.SSID.equals(this.connection_ssid_formatted)) {
                    this.network_id = cnf.networkId;
                    Log.d(TAG, "Connessione trovata, ID: " + this.network_id);
                }
            }
        }
        if(this.network_id == -1){
            Log.d(TAG, "Connessione non trovata. Configurazione...");
            WifiConfiguration conf = new WifiConfiguration();
            conf.SSID= this.connection_ssid_formatted;
            conf.preSharedKey= String.format("\"%s\"", password);
            // addNetwork returns -1 on failure: nothing can be joined, so listeners get an error
            // and no observation starts.
            this.network_id = wifi.addNetwork(conf);
            if(this.network_id == -1){
                this.fireOnWifiErrorEvent(this.connection_ssid, this.context.getResources().getString(R.string.wifi_error_network));
                return;
            }
            Log.d(TAG, "Connessione configurata!");
        }

        Log.d(TAG, "ID: " + this.network_id);

        // Already on the target network: skip scanning and confirm the connection by its IP.
        // Otherwise observe and join once the SSID appears in a scan.
        if(curretn_nid == this.network_id && current != null){
            Log.d(TAG, "Già connesso!");
            this.connectionEstabilished(current);
        }else {
            // Inizia nuova osservazione
            this.observeNetworks();
        }
    }

    /**
     * Fisica Connessione
     * @param network_id WIFI ID to connect
     */
    private void connect(int network_id){
        Log.d(TAG, "Connessione Wi-fi in corso...");
        // disconnect, enableNetwork and reconnect run in this order, and their results are only
        // logged. Success is detected later through NETWORK_STATE_CHANGED_ACTION.
        boolean result = this.wifi.disconnect();
        Log.d(TAG, "Disconnessione: " + result);
        result = this.wifi.enableNetwork(this.network_id, true);
        Log.d(TAG, "Abilitazione: " + result);
        result = this.wifi.reconnect();
        Log.d(TAG, "Riconnessione: " + result);
    }

    /**
     * Disconnette la connessione attuale
     */
    public void disconnect(){
        Log.d(TAG, "Disconnected");
        // No longer connected, so the DISCONNECTED event that follows neither reports a lost
        // connection nor rejoins the removed network.
        this.connected = false;
        // Removes the stored configuration for network_id, so the next connect() has to add it
        // again with the password.
        this.wifi.removeNetwork(network_id);
    }

    /**
     * Avvia un nuovo procedimento di osservazione upno scan
     */
    private void observeNetworks(){
        // observing is set before the scan so that the results handler looks for connection_ssid.
        this.observing = true;
        this.startScan();
    }


    /**
     * Indica se sta osservando
     * @return
     */
    public boolean isObserving(){
        return this.observing;
    }

    /**
     * Quando la connessione viena ineseguita viene eseguito questo
     * metodo sottoforma di callback. Controlla se è in grado di
     * restituire un ip diverso da null. In caso positivo è possibile
     * considerare la connessione effettivametne instaurata.
     * @param wifiInfo the wifi info from the event
     */
    private void connectionEstabilished(WifiInfo wifiInfo){
        // Controllo se ho un IP...
        InetAddress ip = this.getIpAddress(wifiInfo);
        // connected becomes true only when an IP is available. Otherwise observation restarts and
        // listeners receive wifi_error_ip.
        if(ip != null) {
            Log.d(TAG, "IP: " + ip.getHostAddress());
            this.connected = true;
            this.fireOnWifiConnectedEvent(this.connection_ssid, ip);
        }else {
            Log.d(TAG, "IP: non disponibile");
            // In questa situazione devo resettare la connessione e riavviare una nuova scansione
            // perchè signifca che ha minacicato ma ha incontrato problemi con l ip
            this.observeNetworks();
            this.fireOnWifiErrorEvent(this.connection_ssid, this.context.getResources().getString(R.string.wifi_error_ip));
        }
    }


    /**
     * Mi serve per l'osservazione della connessione su un SSID particolare
     * @param context the context
     * @param intent the intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Scansiona..
        if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            // Clearing scanning lets the next startScan() request a fresh scan.
            this.scanning = false;
            Log.d(TAG, "SCAN_RESULTS_AVAILABLE_ACTION");

            List<ScanResult> wifi_scan_list = wifi.getScanResults();
            this.wifis = new ArrayList<>();
            for (int i = 0; i < wifi_scan_list.size(); i++) {
                Log.d(TAG, wifi_scan_list.get(i).SSID);
                // ScanResult.SSID has no quotes, so it is compared with the raw SSID here.
                // WifiInfo.getSSID() is compared with the quoted form further down.
                if(wifi_scan_list.get(i).SSID.startsWith(SSID_PREFIX)) {
                    this.wifis.add(wifi_scan_list.get(i));
                }
                // Deve attivare la connessione
                if(this.observing){
                    // Checked for each result. A match ends observation and starts the join once,
                    // guarded by connecting. Each non-matching result before a match calls
                    // startScan() again: with the target at index 2, results 0 and 1 each trigger
                    // a scan.
                    if(wifi_scan_list.get(i).SSID.equals(this.connection_ssid)){
                        Log.d(TAG, "Trovata rete Wi-Fi a cui connettersi: " + this.connection_ssid_formatted);
                        this.observing = false; // Non deve più effettuare osservazione
                        Log.d(TAG, "Connessione avviata...");
                        if(!this.connecting) {
                            this.connecting = true;
                            this.connect(this.network_id);
                        }
                    }else {
                        Log.d(TAG, "Connessione sospesa...");
                        this.connecting = false;
                        this.startScan();
                    }
                }
            }

            // The listener gets the prefix-filtered list after every scan, possibly empty.
            if(this.scan_listener != null)
                this.scan_listener.onScanCompleted(this.wifis);

        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            Log.d(TAG, String.format("NETWORK_STATE_CHANGED_ACTION: %s", networkInfo.getState().name()));

            if(networkInfo.getState().equals(NetworkInfo.State.CONNECTED)){
                Log.d(TAG, "STATE: Connected");
                // Handled only while a join is pending. A CONNECTED for another SSID clears
                // connecting without any callback.
                if(this.connecting){
                    // Ho smesso di connettermi
                    this.connecting = false;
                    WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    // Newer platforms leave this extra out; the current connection info stands in.
                    if(wifiInfo == null)
                        wifiInfo = this.wifi.getConnectionInfo();
                    Log.d(TAG, "Connection to: " + wifiInfo.getSSID()); // Attenzione al format
                    if(!this.connected && wifiInfo.getSSID().equals(this.connection_ssid_formatted)) {
                        Log.d(TAG, "onWifiConnected to: " + wifiInfo.getSSID());
                        this.connectionEstabilished(wifiInfo);
                    }
                }
            }else if(networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)){
                Log.d(TAG, "STATE: Disconnected");
                WifiInfo wifiInfo_current = this.wifi.getConnectionInfo();
                if(wifiInfo_current != null && wifiInfo_current.getNetworkId() != -1)
                    Log.d(TAG, "CURRENT: " + wifiInfo_current.getSSID());
                else
                    Log.d(TAG, "CURRENT: NONE");
                // The disconnect is reported once per established connection. Observation then
                // restarts, so the same SSID is rejoined when it shows up in a scan again.
                if(this.connected) {
                    this.connected = false;
                    Log.d(TAG, "onWifiDisconnected to: " + this.connection_ssid);
                    this.fireOnWifiDisconnectedEvent(this.connection_ssid);
                    this.observeNetworks();
                }
            }
        }
    }

    /**
     * Restituisce l'indirizzo IP dell'attuale connessione
     * @param wifiInfo the wifi info
     * @return InetAddress or null
     */
    protected InetAddress getIpAddress(WifiInfo wifiInfo){
        int ip_int = wifiInfo.getIpAddress();
        // Convert little-endian to big-endianif needed
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ip_int = Integer.reverseBytes(ip_int);
        }
        // Convert inetByteArray to inetAddress
        byte[] ipByteArray = BigInteger.valueOf(ip_int).toByteArray();
        InetAddress ip = null;
        try {
            ip = InetAddress.getByAddress(ipByteArray);
        } catch (UnknownHostException ex) {
            Log.e(TAG, "Unable to get host address.");
            ip = null;
        }
        return ip;
    }

    /**
     * Esegue un evento di wifi connesso tutti i listeners
     * @param ssid the connection ssid
     * @param ip the ip readed
     */
    public void fireOnWifiConnectedEvent(String ssid, InetAddress ip){
        // Listeners run synchronously on the caller's thread, which is the main thread when called
        // from onReceive.
        for(WifiConnectionListener connection_listener : this.connection_listeners)
            connection_listener.onWifiConnected(ssid, ip);
    }

    /**
     * Esegue un evento di errore wifi su tutti i listeners
     * @param ssid the connection ssid
     * @param error the error
     */
    public void fireOnWifiErrorEvent(String ssid, String error){
        for(WifiConnectionListener connectionListener : this.connection_listeners)
            connectionListener.onWifiError(ssid, error);
    }

    /**
     * Esegue un evento di dsiconnessione
     * @param ssid the connection ssid
     */
    public void fireOnWifiDisconnectedEvent(String ssid){
        for(WifiConnectionListener connection_listener : this.connection_listeners)
            connection_listener.onWifiDisconnected(ssid);
    }

    /**
     * Interfaccia per il risultato della connessione wifi
     */
    public interface WifiConnectionListener {
        void onWifiConnected(String ssid, InetAddress ip);
        void onWifiError(String ssid, String error);
        void onWifiDisconnected(String ssid);
    }

    /**
     * Interfaccia per la scansione wi-fi. Nel momento in cui vengono restituiti
     * come risultato della scansione, questo metodo viene eseguito contenendo
     * come variabile la lista delle reti wifi
     */
    public interface WifiScanListener {
        /**
         * Receives only the SSIDs that start with SSID_PREFIX. There is a single scan listener,
         * and setting a new one replaces the old.
         */
        void onScanCompleted(ArrayList<ScanResult> wifis);
    }
}
