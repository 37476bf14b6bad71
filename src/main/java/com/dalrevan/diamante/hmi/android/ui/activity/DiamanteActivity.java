/*
 * Runs the app's main screen: a navigation drawer that swaps fragments in one container, a status
 * bar fragment, and a long-lived background service reached through a static binder. onCreate asks
 * for permissions, restores the stored session, application certificate and id, builds the server
 * singleton, loads a signed license file and then binds the service. When the service attaches,
 * listeners are wired, the last machine is reconnected and the current schema is synced. Service
 * callbacks copy machine state into fields and queue refreshUI on the UI thread, which redraws
 * only between onStart and onStop. Local broadcasts from the login and license services drive
 * sign-in, certificate saving and license reloads.
 */
package com.dalrevan.diamante.hmi.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.eldaria.jeniusrobotics.diamante.api.Diamante;
import com.eldaria.jeniusrobotics.diamante.api.data.license.UMID;
import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.SpotQueue;
import com.google.android.material.navigation.NavigationView;
import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.SpeedPreset;
import com.dalrevan.diamante.hmi.android.client.service.DiamanteBinder;
import com.dalrevan.diamante.hmi.android.client.service.DiamanteExceptionHandler;
import com.dalrevan.diamante.hmi.android.client.service.DiamanteService;
import com.dalrevan.diamante.hmi.android.client.service.data.Version;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.QueueSchema;
import com.dalrevan.diamante.hmi.android.client.service.data.spot.Spot;
import com.dalrevan.diamante.hmi.android.client.service.event.ConnectionEvent;
import com.dalrevan.diamante.hmi.android.client.service.event.ServiceListener;
import com.dalrevan.diamante.hmi.android.client.service.event.SpotEvent;
import com.dalrevan.diamante.hmi.android.client.service.event.StatusEvent;
import com.dalrevan.diamante.hmi.android.client.wifi.WifiConnectionItem;
import com.dalrevan.diamante.hmi.android.database.DiamanteBasicDb;
import com.dalrevan.diamante.hmi.android.database.DiamanteDataHelper;
import com.dalrevan.diamante.hmi.android.database.DiamanteDbHelper;
import com.dalrevan.diamante.hmi.android.license.LicenseException;
import com.dalrevan.diamante.hmi.android.license.extras.DiamanteExtras;
import com.dalrevan.diamante.hmi.android.license.extras.DiamantePremium;
import com.dalrevan.diamante.hmi.android.license.extras.DiamantePremiumHelper;
import com.dalrevan.diamante.hmi.android.license.extras.purchase.skulist.AcquireFragment;
import com.dalrevan.diamante.hmi.android.license.v4.LicenseBundle;
import com.dalrevan.diamante.hmi.android.license.v4.MachineLicense;
import com.dalrevan.diamante.hmi.android.ui.dialog.ServerCheckDialog;
import com.dalrevan.diamante.hmi.android.ui.fragment.ProgramsFragment;
import com.dalrevan.diamante.hmi.android.ui.fragment.ProgramsSelectorFragment;
import com.dalrevan.diamante.hmi.android.ui.fragment.SettingsFragment;
import com.dalrevan.diamante.hmi.android.ui.fragment.StatusBarFragment;
import com.dalrevan.diamante.hmi.android.ui.fragment.WifiConnectionFragment;
import com.dalrevan.diamante.server.DiamanteServer;
import com.dalrevan.diamante.server.HexUtil;
import com.dalrevan.diamante.server.service.LicenseService;
import com.dalrevan.diamante.server.service.LoginService;
import com.dalrevan.diamante.server.uid.ApplicationId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as drawer handler, program picker callback, service event listener, Wi-Fi list callback
 * and status bar player handler, so fragments and the service all report back through this one
 * object.
 */
public class DiamanteActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ProgramsSelectorFragment.ProgramsSelectorListener, ServiceListener, WifiConnectionFragment.WifiConnectionListener, StatusBarFragment.StatusBarListener{
    /**
     * Public action names for local broadcasts; the user, machine and count actions are among
     * those added to the local filter in onCreate.
     */
    public static final String BROADCAST_USER_LOGGED = "user.logged";
    public static final String BROADCAST_MACHINE_REGISTERED = "machine.registered";
    public static final String BROADCAST_GLOBAL_COUNT_CLEAR = "ui.status.shots.count.global.clear";
    public static final String BROADCAST_SERVER_TIMEOUT = "server.timeout";
    /**
     * Keys into the private preferences file: the application fingerprint and certificate, the
     * signed-in user's session, and the last machine SSID.
     */
    private static final String PREFS_APPLICATION_FINGERPRINT = "application.fingerprint";
    private static final String PREFS_APPLICATION_CERT = "application.cert";
    private static final String PREFS_SESSION_USER_UUID = "session.user.uuid";
    private static final String PREFS_SESSION_USER_NAME = "session.user.name";
    private static final String PREFS_SESSION_USER_EMAIL = "session.user.email";
    private static final String PREFS_SESSION_TOKEN = "session.token";
    private static final String PREF_WIFI_SSID = "WIFI_SSID";
    /**
     * Request code that onRequestPermissionsResult matches to recognise the startup permission
     * request.
     */
    private static final int PERMISSIONS_REQUEST_ALL = 4;
    private static String TAG = DiamanteActivity.class.getSimpleName();

    /**
     * Static so other classes can read them; VERSION and VERSION_API are filled in onCreate,
     * VERSION_FIRMWARE each time a machine connects.
     */
    public static String VERSION = "";
    public static String VERSION_API = "";
    public static String VERSION_FIRMWARE = "";

    /**
     * Folder named after the app on external storage; applyPermissions creates it once storage is
     * allowed and hands it to the crash handler.
     */
    File storage;

    /**
     * The first receiver takes regular broadcasts, the second local ones; both are registered in
     * onCreate and unregistered in onDestroy.
     */
    DiamanteServiceBroadCastReceiver serviceReceiver;
    DiamanteLocalBroadCastReceiver localReceiver;

    DrawerLayout drawer;
    NavigationView navigationView;

    /**
     * Drawer items kept so showConnectionUI and showPremiumUI can check them and run the
     * navigation handler.
     */
    MenuItem nav_connection;
    MenuItem nav_programs;
    MenuItem nav_premium;

    ViewGroup userInfo;
    ViewGroup userUnknown;
    TextView userName;
    TextView userEmail;
    TextView userOut;

    /**
     * Uuid of the signed-in user, or null when no one is signed in; it selects the license file
     * and gates premium navigation and machine registration.
     */
    String  userUuid;

    /**
     * Firmware version from the last connect event, set in setVersionInfo.
     */
    Version fw_version;

    /**
     * Set only when loadCertificate finds a stored certificate that verifies against the bundled
     * CA chain; loadLicense needs it to check the license signature.
     */
    X509Certificate x509 = null;
    /**
     * Created once in loadApplicationInfo; it gets its id part from the certificate subject when
     * the fingerprints agree.
     */
    ApplicationId iid = null;

    /**
     * License in force; after loadLicense it is never null, since that method falls back to an
     * empty bundle.
     */
    LicenseBundle license = null;

    SharedPreferences settings;
    SharedPreferences preferences;

    /**
     * Shared by every instance of this activity, so a recreated activity can reuse it; onDestroy
     * nulls it only while service_unbind is true.
     */
    static public DiamanteBinder service = null;
    /**
     * Handed across recreation by onRetainCustomNonConfigurationInstance, so serviceHandle binds
     * again with the same connection object.
     */
    ServiceConnection service_connection = null;
    Intent service_intent = null;
    /**
     * True from onServiceAttached until onServiceDetached or onServiceKilled; onDestroy unbinds
     * only when set, and the player is enabled only while set.
     */
    boolean service_bound = false;
    /**
     * Starts true; onSaveInstanceState clears it so the following onDestroy keeps the static
     * binder, and closeApplication sets it again so a real exit drops it.
     */
    boolean service_unbind = true;
    /**
     * Starts true so the first attach runs a scan; onScan sets it again when no binder exists,
     * deferring the scan to onServiceAttached.
     */
    boolean scan_waiting = true;

    /**
     * Listeners added through addServiceListener, kept so attachListeners can give them to each
     * new binder and detachListeners can take them back.
     */
    ArrayList<ServiceListener> listeners = new ArrayList<ServiceListener>();

    /**
     * Battery and Wi-Fi levels come from status events, connections from scan results; the levels
     * are shown only while connected.
     */
    StatusBarFragment status_area;
    String connection_ssid = "";
    int battery_level = 0;
    int wifi_level = 0;
    List<WifiConnectionItem> connections = new ArrayList<>();

    /**
     * Error flags raised by onStatusUpdated and consumed by refreshUI, which clears each one after
     * its toast.
     */
    boolean engineError = false;
    boolean feederError = false;
    boolean positionError = false;

    boolean connected = false;
    /**
     * Gate for refreshUI: true from onStart to onStop, so callbacks do not redraw views while the
     * activity is not started.
     */
    boolean ui_refresh = false;

    /**
     * Premium extras taken from the license in loadLicense, which runs before the layout exists,
     * so refreshUI can call it without a null check.
     */
    DiamantePremium premium;

    /**
     * Mirrors the queue-on flag of the last status event and is cleared on disconnection or
     * connection error; the job commands read it to decide whether to send anything.
     */
    boolean job_playing = false;

    /**
     * Current schema, shown in the status bar and required to enable the player; it can come from
     * the picker, the service, the cache file or saved state.
     */
    QueueSchema schema_current;
    Spot spot_current;
    /**
     * Position within the schema and the global shot total, copied from service events and saved
     * across recreation.
     */
    int schema_count = 0;
    int total_count = 0;

    /**
     * Fragment last placed in the container by the navigation handler, or the one found there
     * after recreation; refreshUI and updateConnectionsStatus push data into it by type.
     */
    Fragment current_fragment = null;

    /**
     * Set from the permission checks in onCreate or from the permission callback; applyPermissions
     * reads both.
     */
    boolean hasLocationPermission = false;
    boolean hasStoragePermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays true when nothing must be asked, so applyPermissions runs at once; otherwise it
        // runs from the permission callback.
        boolean permissionsRequested = true;

        //Manage Android Permissions
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissionsList = new ArrayList<>();
            if (this.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            } else {
                hasLocationPermission = true;
            }
            if (this.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                hasStoragePermission = true;
            }

            // Missing permissions are asked for; onRequestPermissionsResult applies the answer.
            if (permissionsList.size() > 0) {
                permissionsRequested = false;
                requestPermissions(permissionsList.toArray(new String[0]), PERMISSIONS_REQUEST_ALL);
            }
        } else {
            // Below API 23 permissions are granted at install time, so both flags are set
            // directly.
            permissionsRequested = true;
            hasLocationPermission = true;
            hasStoragePermission = true;
        }

        // Built before applyPermissions, which creates this folder when storage is allowed.
        storage = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));

        if (permissionsRequested) {
            applyPermissions();
        }

        PackageInfo pInfo = null;

        try {
            // VERSION joins versionName and versionCode through a format string resource; if the
            // package lookup throws, VERSION keeps its earlier value.
            VERSION_API = "v" + Diamante.getVersion();
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            VERSION = String.format(getString(R.string.version_number), pInfo.versionName, String.valueOf(pInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Fills unset keys from the preferences XML; the false flag leaves values the user already
        // stored.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        preferences = getSharedPreferences(getString(R.string.preferences_name), Context.MODE_PRIVATE);

        // setMpH receives the inverse of pref_speed_measure: a stored true, or a missing key,
        // gives false.
        SpeedPreset.setMpH(!settings.getBoolean("pref_speed_measure", true));

        userUuid = preferences.getString(PREFS_SESSION_USER_UUID, null);

        // Certificate before application info, because loadApplicationInfo reads the subject of
        // x509; the server below is then built with iid.
        loadCertificate();
        loadApplicationInfo();

        try {
            String server_url = null;
            // The backend URL follows the versionName suffix: "2.0-beta" picks the beta URL,
            // "2.0-alpha" the alpha one, anything else the release URL.
            if (pInfo.versionName.endsWith("-beta")) {
                server_url = getString(R.string.server_url_beta);
            } else if (pInfo.versionName.endsWith("-alpha")) {
                server_url = getString(R.string.server_url_alpha);
            } else {
                server_url = getString(R.string.server_url);
            }

            DiamanteServer server = new DiamanteServer(iid, server_url, getResources().openRawResource(R.raw.actalis_ca));
            // A stored session token is restored only when a user uuid was saved with it.
            if (userUuid != null) {
                server.setToken(preferences.getString(PREFS_SESSION_TOKEN, null));
            }
            // If any caught exception is thrown above, initInstance is skipped and nothing is
            // registered here.
            DiamanteServer.initInstance(server);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // Runs before the local receiver is registered further down, so its LICENSE_UPDATED
        // broadcast does not reach this activity.
        loadLicense(userUuid, iid);

        setContentView(R.layout.activity_diamante);

        // Keeps the screen on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer's open and closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Menu nav_menu = navigationView.getMenu();
        nav_connection = nav_menu.findItem(R.id.nav_connection);
        nav_programs = nav_menu.findItem(R.id.nav_programs);
        nav_premium = nav_menu.findItem(R.id.nav_premium);

        View nav_header = navigationView.getHeaderView(0);

        TextView registerButton = (TextView)nav_header.findViewById(R.id.user_action_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegistrationActivity();
            }
        });

        TextView loginButton = (TextView)nav_header.findViewById(R.id.user_action_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginActivity();
            }
        });

        userUnknown = (ViewGroup)nav_header.findViewById(R.id.user_unknown);
        userInfo = (ViewGroup)nav_header.findViewById(R.id.user_logged);
        userName = (TextView)nav_header.findViewById(R.id.user_info);
        userEmail = (TextView)nav_header.findViewById(R.id.user_email);
        userOut = (TextView)nav_header.findViewById(R.id.user_action_logout);
        userOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOutConfirm();
            }
        });

        // A fragment declared in the layout, so it exists right after setContentView; resetUI
        // clears it before any service data arrives.
        status_area = (StatusBarFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_status_bar);
        status_area.setListener(this);
        status_area.resetUI();

        // Shows either the sign-in prompts or the stored name and email in the drawer header.
        updateUserInfo();

        IntentFilter filter = new IntentFilter();
        // Registered through registerReceiver, not the local manager, so the stop action arrives
        // as a regular broadcast.
        filter.addAction("DIAMANTE_STOP_SERVICE");
        serviceReceiver = new DiamanteServiceBroadCastReceiver();
        registerReceiver(serviceReceiver, filter);

        // Local-only actions from the login and license services and from the UI.
        IntentFilter local_filter = new IntentFilter();
        local_filter.addAction(BROADCAST_USER_LOGGED);
        local_filter.addAction(BROADCAST_MACHINE_REGISTERED);
        local_filter.addAction(BROADCAST_GLOBAL_COUNT_CLEAR);
        local_filter.addAction(LicenseService.BROADCAST_LICENSE_CHANGED);
        local_filter.addAction(LicenseService.BROADCAST_LICENSE_UPDATED);
        localReceiver = new DiamanteLocalBroadCastReceiver();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(localReceiver, local_filter);

        // Bound after views and receivers exist, because onServiceAttached may run at once and
        // writes to status_area.
        serviceHandle();

        // A fresh start opens the Wi-Fi screen; after recreation the fragment manager has already
        // restored the old fragment, so only the reference is recovered.
        if(savedInstanceState == null){
            Log.d(TAG,"Nuova istanza");
            showConnectionUI();
        }else{
            Log.d(TAG,"Instanza salvata");
            current_fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }

    /**
     * Chooses the data helper singleton: the basic helper when there are no extras or they do not
     * allow saving, otherwise a database helper scoped to the current user uuid.
     */
    public void applyPremium() {
        if (premium == null || !premium.canSave()) {
            DiamanteDataHelper.initInstance(new DiamanteBasicDb());
        } else {
            DiamanteDbHelper dbh = new DiamanteDbHelper(getApplicationContext(), userUuid);
            DiamanteDataHelper.initInstance(dbh);
        }
    }

    /**
     * Runs once the permission state is known, directly from onCreate or from
     * onRequestPermissionsResult.
     */
    public void applyPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            //Ask to enable GPS if it is off
            final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Only the GPS provider is checked; when it is off the user is offered the location
            // settings screen.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                buildAlertMessageNoGps();
            }
        }

        if (hasStoragePermission) {
            if (!storage.exists()) {
                storage.mkdirs();
            }

            //Set DiamanteExceptionHandler   
            if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof DiamanteExceptionHandler)) {
                Thread.setDefaultUncaughtExceptionHandler(new DiamanteExceptionHandler(storage));
            }
        } else {
            buildAlertNoStorage();
        }

        if (!hasLocationPermission) {
            buildAlertNoLocation();
        }
    }

    /**
     * Hides the whole drawer layout, and with it the toolbar and fragments, while status is true;
     * refreshUI passes true while no binder is available.
     */
    public void showSplashScreen(boolean status) {
        if (status) {
            drawer.setVisibility(View.GONE);
        } else {
            drawer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the license and signature files from app-private storage, verifies the signature with
     * the certificate's public key and parses the bundle with the bytes of the hex application id.
     * A missing certificate, user or file, a bad signature or an unparsable bundle all lead to an
     * empty bundle instead. Either way it feeds the premium helper and the data helper choice and
     * sends LICENSE_UPDATED; the return value tells only whether the file was used.
     */
    public boolean loadLicense(String user_uuid, ApplicationId id) {
        boolean loaded = false;

        license = null;
        // An empty uuid is handled like no user.
        if (x509 != null && user_uuid != null && !user_uuid.isEmpty()) {
            String name = getLicenseFileName(user_uuid);
            String sig = getLicenseSignatureFileName(name);
            File lic_file = getApplicationContext().getFileStreamPath(name);
            File lic_sig_file = getApplicationContext().getFileStreamPath(sig);

            if (lic_file.exists() && lic_sig_file.exists()) {
                try {
                    // read file
                    FileInputStream lic_is = openFileInput(name);
                    FileInputStream lic_is_sig = openFileInput(sig);

                    // load from file
                    ByteArrayOutputStream lic_bos = new ByteArrayOutputStream();
                    // Both files are read whole into memory, reusing the same 1 KB buffer, before
                    // verification.
                    byte[] buff = new byte[1024];
                    int read;
                    while ((read = lic_is.read(buff)) != -1) {
                        lic_bos.write(buff, 0, read);
                    }
                    ByteArrayOutputStream sig_bos = new ByteArrayOutputStream();
                    while ((read = lic_is_sig.read(buff)) != -1) {
                        sig_bos.write(buff, 0, read);
                    }
                    byte[] lic_data = lic_bos.toByteArray();

                    // verify file
                    Signature signature = Signature.getInstance("SHA256withRSA");
                    signature.initVerify(x509);
                    signature.update(lic_data);

                    if (signature.verify(sig_bos.toByteArray())) {
                        try {
                            // read license bundle
                            ByteArrayInputStream lic_bis = new ByteArrayInputStream(lic_data);
                            // The id of iid is hex text; its decoded bytes go to
                            // LicenseBundle.read together with the verified data.
                            license = LicenseBundle.read(lic_bis, HexUtil.hexToBytes(id.getId()));
                            loaded = true;
                        } catch (IOException e) {
                            Log.e(TAG, e.getMessage(), e);
                        } catch (LicenseException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    } else {
                        throw new SignatureException();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (SignatureException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Fallback when nothing was loaded: a blank bundle carrying a new extras object, so later
        // code can use license and premium without null checks.
        if (license == null) {
            license = new LicenseBundle();
            DiamanteExtras diamanteExtras = new DiamanteExtras();
            license.setPremiumLicense(diamanteExtras);
        }
        DiamantePremiumHelper.initInstance(license.getPremiumLicense());
        ((DiamanteExtras)(premium = DiamantePremiumHelper.getInstance())).setUuid(user_uuid);

        applyPremium();

        Log.d(TAG, "License updated");
        // Sent on every call, fallback included; the local receiver answers it by leaving the
        // purchase screen.
        Intent intent = new Intent(LicenseService.BROADCAST_LICENSE_UPDATED);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        return loaded;
    }

    /**
     * A null user skips the file lookup, so the empty default license always takes over.
     */
    private void clearLicense() {
        loadLicense(null, iid);
    }

    /**
     * Drops certificate, id and session both in memory and in preferences, but keeps the stored
     * fingerprint. After the license reset, loadCertificate finds no certificate, so
     * loadApplicationInfo builds a new ApplicationId and does not come back here.
     */
    private void clearApplicationInfo() {
        x509 = null;
        iid = null;
        userUuid = null;
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PREFS_APPLICATION_CERT);
        editor.remove(PREFS_SESSION_USER_UUID);
        editor.remove(PREFS_SESSION_USER_NAME);
        editor.remove(PREFS_SESSION_USER_EMAIL);
        editor.remove(PREFS_SESSION_TOKEN);
        editor.commit();
        // The server may not exist yet when this runs from loadApplicationInfo during onCreate.
        if (DiamanteServer.getInstance() != null) {
            DiamanteServer.getInstance().setToken(null);
        }
        clearLicense();
        loadCertificate();
        loadApplicationInfo();
    }
    /**
     * Confirmation before userLogout; the negative button only closes the dialog.
     */
    public void signOutConfirm(){
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.application_dialog_signout_title_text))
                .setMessage(getString(R.string.application_dialog_signout_message_text))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        userLogout();
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }
    public void disconnectionConfirm(){
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.application_dialog_disconnect_title_text))
                .setMessage(getString(R.string.application_dialog_disconnect_message_text))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        disconnect();
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }
    /**
     * With a binder the service is told to close; without one the activity finishes directly.
     */
    public void closeApplicationConfirm(){
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.application_dialog_close_title_text))
                .setMessage(getString(R.string.application_dialog_close_message_text))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(service != null) {
                            service.getInstance().closeService();
                        }else{
                            closeApplication();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Marks the exit as final so onDestroy also drops the static binder.
     */
    public void closeApplication() {
        Log.d(TAG,"Closing application...");
        service_unbind = true;
        finish();
    }

    /**
     * Starts the service only when no binder exists, then always binds with BIND_AUTO_CREATE. When
     * a binder survives from an earlier instance, onServiceAttached runs at once instead of
     * waiting for the connection callback.
     */
    private void serviceHandle() {
        Log.d(TAG,"Service binding...");

        service_intent = new Intent(getApplicationContext(), DiamanteService.class);
        service_connection = (ServiceConnection)getLastCustomNonConfigurationInstance();
        if(service_connection == null) {
            service_connection = new ServiceConnection() {

                // Keeps an existing static binder and adopts the new one only when none is held.
                public void onServiceConnected(ComponentName className, IBinder binder) {
                    Log.i(TAG, "Service Connected");
                    if(service == null)
                        service = (DiamanteBinder)binder;
                    onServiceAttached();
                }

                // Called when the connection to the service is lost; the binder is dropped and
                // refreshUI falls back to the splash state.
                public void onServiceDisconnected(ComponentName className) {
                    Log.i(TAG, "Service Disconnected");
                    service = null;
                    onServiceKilled();
                }
            };
        }

        if(service == null) {
            Log.d(TAG,"Service to create...");
            getApplicationContext().startService(service_intent);
        }else{
            Log.d(TAG,"Service to relink...");
            onServiceAttached();
        }
        getApplicationContext().bindService(service_intent, service_connection, Context.BIND_AUTO_CREATE);
    }
    /**
     * Listeners are attached before connectLast and the scan so their events are caught. Then the
     * schema is reconciled: an activity schema wins and is pushed to the service; without one the
     * service's schema is adopted; without that the cache file is tried and pushed if found.
     * Counters are copied from the service last.
     */
    private void onServiceAttached() {
        service_bound = true;

        Log.d(TAG,"Service attaching listeners...");
        service.getInstance().addListener(this);
        attachListeners();

        connectLast();

        if(scan_waiting){
            scan_waiting = false;
            service.getInstance().scanConnections();
        }

        if(schema_current == null){
            schema_current = service.getInstance().getSchema();
            if(schema_current == null){
                loadCurrentSchema();
                if(schema_current != null){
                    service.getInstance().setSchema(schema_current);
                }
            }
        }else{
            service.getInstance().setSchema(schema_current);
        }

        schema_count = service.getInstance().getCount();
        total_count = service.getInstance().getCountTotal();

        refreshUI();
    }
    /**
     * Removes this activity's listeners and the machine license from the service but keeps the
     * binder; service_unbind in onDestroy decides about that.
     */
    private void onServiceDetached(){
        Log.d(TAG,"Service detaching listeners...");
        if(service != null) {
            detachListeners();
            service.getInstance().removeListener(this);
            service.getInstance().setLicense(null);
        }
        service_bound = false;

        refreshUI();
    }
    private void onServiceKilled(){
        Log.d(TAG,"Service killed");
        service_bound = false;
        service = null;
        refreshUI();
    }

    /**
     * Example: the prefix followed by 1234 gives 1234; any other SSID comes back unchanged.
     * replace removes every occurrence of the prefix, not only a leading one.
     */
    public String getSerialFromSSID(String ssid) {
        if (ssid.startsWith("DIAMANTE-")) {
            return ssid.replace("DIAMANTE-", "");
        } else {
            return ssid;
        }
    }

    /**
     * Reconnects to the SSID saved by saveConnection when the license holds a password for its
     * serial; with no saved SSID or no password nothing happens. Reads license, so loadLicense
     * must have run first.
     */
    public void connectLast() {
        //try to get last connection
        String ssid = preferences.getString(PREF_WIFI_SSID, null);
        if (ssid != null) {
            String password = license.getMachinePassword(ssid.replace("DIAMANTE-", ""));
            if (password != null) {
                connect(ssid, password);
            }
        }
    }

    /**
     * commit writes synchronously, so the SSID is stored before this returns.
     */
    public void saveConnection(String ssid) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_WIFI_SSID, ssid);
        editor.commit();
    }

    /**
     * With a machine license for the serial, connects using its password; otherwise registration
     * runs on the UI thread, since registerMachine shows toasts and may open an activity.
     */
    public void connect(String ssid) {
        final String serial = getSerialFromSSID(ssid);

        MachineLicense machineLicense = license.getMachineLicense(serial);
        if (machineLicense != null) {
            Log.d(TAG, "Licenza trovata. Connessione...");
            connect(ssid, machineLicense.getPassword());
        } else {
            Log.d(TAG, "Licenza non trovata.");
            Log.d(TAG, "Registrazione macchina.");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    registerMachine(serial);
                }
            });
        }
    }

    /**
     * Does nothing when no binder or service instance is available.
     */
    public void connect(String ssid, String password) {
        if (service != null && service.getInstance() != null) {
            service.getInstance().connect(ssid, password);
        }
    }

    /**
     * Without a signed-in user the serial is parked in RegistrationActivity.presetSerial and the
     * login screen opens. With a user the server registers the serial with a new UMID; a
     * successful response starts LicenseService through generateLicense, while errors and failures
     * only show a toast.
     */
    public void registerMachine(final String serial) {
        if (userUuid == null) {
            RegistrationActivity.presetSerial = serial;
            Toast.makeText(this, "You must login or register", Toast.LENGTH_SHORT).show();
            startLoginActivity();
        } else {
            Toast.makeText(this, "Registering machine...", Toast.LENGTH_SHORT).show();
            DiamanteServer.getInstance().registerMachine(serial, new UMID(), new Callback<Map>() {
                @Override
                public void onResponse(Call<Map> call, Response<Map> response) {
                    Log.d(TAG, response.message());
                    if (response.isSuccessful()) {
                        Toast.makeText(DiamanteActivity.this, "Machine registered!", Toast.LENGTH_SHORT).show();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                generateLicense();
                            }
                        });
                    } else {
                        Toast.makeText(DiamanteActivity.this, "Registration error!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<Map> call, Throwable t) {
                    Log.d(TAG, "Registration failed", t);
                    Toast.makeText(DiamanteActivity.this, "Registration failed!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void generateLicense() {
        Intent service = new Intent(this, LicenseService.class);
        startService(service);
    }

    /**
     * The name is the hex MD5 of the user string in ASCII plus ".lic", so any uuid maps to 32 hex
     * characters then ".lic"; null is returned only when MD5 is unavailable.
     */
    public String getLicenseFileName(String user) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(user.getBytes(Charset.forName("ASCII")));
            return HexUtil.bytesToHex(md5.digest()) + ".lic";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The signature file sits next to the license: X.lic gives X.lic.sig.
     */
    public String getLicenseSignatureFileName(String licenseFileName) {
        return licenseFileName + ".sig";
    }

    /**
     * Overwrites both private files, then reloads; if a write fails, loadLicense still runs and
     * falls back to the empty bundle unless the files on disk still verify.
     */
    public void saveLicense(String user, byte[] license, byte[] signature) {
        try {
            String licenseFileName = getLicenseFileName(user);

            FileOutputStream lic_os = openFileOutput(licenseFileName, Context.MODE_PRIVATE);
            lic_os.write(license);
            lic_os.flush();
            lic_os.close();

            FileOutputStream lic_os_sig = openFileOutput(getLicenseSignatureFileName(licenseFileName), Context.MODE_PRIVATE);
            lic_os_sig.write(signature);
            lic_os_sig.flush();
            lic_os_sig.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        loadLicense(user, iid);
    }

    /**
     * Ignored while a job is playing, so the running schema is not swapped. Otherwise the schema
     * is cached to disk and pushed to the service when a binder exists.
     */
    public void updateCurrentJob(QueueSchema schema){
        if(!job_playing) {
            schema_current = schema;
            saveCurrentSchema();
            if (service != null) {
                Log.d(TAG, "Schema: " + schema.getClass().getSimpleName());
                service.getInstance().setSchema(schema);
            }
        }
    }

    /**
     * Sends the command only; job_playing changes when a later status event reports the queue
     * state.
     */
    public void playJob(){
        if(!job_playing) {
            if (service != null) {
                service.getInstance().play();
            }
        }
    }
    /**
     * Both pause and stop send the service's stop command, and only while a job is playing.
     */
    public void pauseJob(){
        if(job_playing) {
            if (service != null) {
                service.getInstance().stop();
            }
        }
    }
    public void stopJob(){
        if(job_playing) {
            if (service != null) {
                service.getInstance().stop();
            }
        }
    }

    /**
     * For callbacks that may arrive off the UI thread, since refreshUI touches views.
     */
    public void refreshUIAsync(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshUI();
            }
        });
    }

    /**
     * Redraws the status bar and current fragment from cached fields; apart from checking the
     * binder it makes no service calls.
     */
    public void refreshUI(){
        if(!ui_refresh)
            return;

        // Splash, meaning the drawer hidden, while no binder or service instance is available.
        showSplashScreen(service == null || service.getInstance() == null);

        if (schema_current != null) {
            status_area.setProgramInfo(schema_current.getTitle());
            status_area.setTotalShotsCount(schema_current.getSize());
        } else {
            status_area.setProgramInfo(null);
            status_area.setTotalShotsCount(0);
        }
        status_area.setCurrentShotCount(schema_count);
        status_area.setGlobalShotCount(total_count);
        // Premium capabilities decide whether the global counter can be edited and whether the
        // monitor shows; the monitor also needs the pref_monitor setting.
        status_area.setGlobalShotCounterEnabled(premium.canEditProgramsDetails());

        if (connected) {
            if (connection_ssid != null) {
                // Shows the machine serial, which is the SSID without its prefix.
                status_area.setConnectionMessage(connection_ssid.replace("DIAMANTE-", ""));
            } else {
                status_area.setConnectionMessage("");
            }
            status_area.setBatteryLevel(battery_level);
            status_area.setConnectionLevel(wifi_level);

            status_area.setMonitorVisible(premium.canViewMonitor() && settings.getBoolean("pref_monitor", false));
        } else {
            status_area.setBatteryLevel(0);
            status_area.setConnectionLevel(0);
            status_area.setConnectionMessage(getString(R.string.connection_wifi_off));

            status_area.setMonitorVisible(false);
        }



        // The program list is locked only while connected and playing; the current spot is
        // highlighted, or cleared when there is none.
        if (current_fragment instanceof ProgramsFragment) {
            ((ProgramsFragment) current_fragment).setEnabled(!connected || !job_playing);
            if (spot_current != null) {
                ((ProgramsFragment) current_fragment).setCurrentSpot(spot_current);
            } else {
                ((ProgramsFragment) current_fragment).clearCurrentSpot();
            }
        }

        refreshPlayerStatus();

        // Each flag is cleared as its toast is shown; the next status event that reports the error
        // raises it again.
        if (engineError) {
            engineError = false;
            Toast.makeText(getApplicationContext(), getString(R.string.machine_error_engine), Toast.LENGTH_LONG).show();
        }

        if (feederError) {
            feederError = false;
            Toast.makeText(getApplicationContext(), getString(R.string.machine_error_feeder), Toast.LENGTH_LONG).show();
        }

        if (positionError) {
            positionError = false;
            Toast.makeText(getApplicationContext(), getString(R.string.machine_error_position), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Status follows job_playing only; there is no separate paused state here.
     */
    public void refreshPlayerStatus(){
        // The player is usable only with a bound service, an active connection and a selected
        // schema.
        status_area.setPlayerEnabled(service_bound && connected && schema_current != null);

        if(!job_playing){
            status_area.setPlayerStatus(StatusBarFragment.PLAYER_STATUS_STOPPED);
        }else{
            status_area.setPlayerStatus(StatusBarFragment.PLAYER_STATUS_PLAYING);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG,"Starting DiamanteActivity...");
        ui_refresh = true;
        if(service != null) {
            service.getInstance().addListener(this);
            Log.d(TAG, "Listener attached...");

            Log.d(TAG, "Connecting...");
            connectLast();
        }
    }

    @Override
    protected void onStop() {
        // Turns off refreshUI so callbacks keep updating fields without redrawing.
        super.onStop();
        Log.d(TAG,"Stopping DiamanteActivity...");
        ui_refresh = false;
    }

    @Override
    protected void onDestroy() {
        if (service_bound) {
            getApplicationContext().unbindService(service_connection);
        }
        onServiceDetached();

        Log.d(TAG,"Destroying DiamanteActivity...");

        unregisterReceiver(serviceReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(localReceiver);

        if (service_unbind) {
            Log.d(TAG,"Service nulling");
            service = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG,"Saving instance...");

        // Marks a recreation so the following onDestroy keeps the static binder.
        service_unbind = false;

        // The schema is stored as a Serializable, the same form saveCurrentSchema writes to the
        // cache.
        outState.putSerializable("schema", schema_current);
        outState.putInt("schema_count", schema_count);
        outState.putInt("total_count", total_count);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG,"Restoring instance state ...");
        QueueSchema schema = (QueueSchema)savedInstanceState.getSerializable("schema");
        schema_count = savedInstanceState.getInt("schema_count");
        total_count = savedInstanceState.getInt("total_count");
        if(schema != null) {
            updateCurrentJob(schema);
        }
        refreshUI();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        Log.d(TAG,"Retaining service connection...");
        return service_connection;
    }

    /**
     * Java-serializes schema_current to schema.cache in the app cache directory, replacing any
     * earlier file; errors are only logged.
     */
    private void saveCurrentSchema(){
        Log.d(TAG,"Saving current schema...");
        File schema_cache = new File(getApplicationContext().getCacheDir(), "schema.cache");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(schema_cache))) {
            out.writeObject(schema_current);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Used by onServiceAttached when neither activity nor service has a schema; a missing or
     * unreadable file leaves schema_current unchanged.
     */
    private void loadCurrentSchema(){
        Log.d(TAG,"Loading current schema...");

        File schema_cache = new File(getApplicationContext().getCacheDir(), "schema.cache");
        if(schema_cache.exists()){
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(schema_cache))) {
                schema_current = (QueueSchema)in.readObject();
            } catch (IOException e) {
                e.printStackTrace();
            }catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only otherwise goes to the default handling.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        boolean change_fragment = false;

        switch(id) {
            case R.id.nav_programs:
                change_fragment = true;
                ProgramsFragment f = new ProgramsFragment();
                current_fragment = f;
                break;
            case R.id.nav_premium:
                if (userUuid == null) {
                    Toast.makeText(this, "You must login or register", Toast.LENGTH_SHORT).show();
                    startLoginActivity();
                    return false;
                } else {
                    change_fragment = true;
                    AcquireFragment premium_fragment = new AcquireFragment();
                    current_fragment = premium_fragment;
                }
                break;
            case R.id.nav_settings:
                change_fragment = true;
                current_fragment = new SettingsFragment();
                break;
            case R.id.nav_exit:
                closeApplicationConfirm();
                break;
            default:
                change_fragment = true;
                WifiConnectionFragment wifi_fragment = new WifiConnectionFragment();
                current_fragment = wifi_fragment;
                break;
        }
        // The fragment replaces the container without being added to the back stack, and the title
        // follows the chosen item.
        if(change_fragment && current_fragment != null){
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.fragment_container, current_fragment).commit();
            setTitle(item.getTitle());
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * setChecked does not fire the listener, so the handler is called directly to put the Wi-Fi
     * fragment in place.
     */
    private void showConnectionUI() {
        nav_connection.setChecked(true);
        onNavigationItemSelected(nav_connection);
    }

    /**
     * Same pattern as showConnectionUI for the premium item, including its login check.
     */
    private void showPremiumUI() {
        nav_premium.setChecked(true);
        onNavigationItemSelected(nav_premium);
    }

    private void startRegistrationActivity() {
        Intent mainIntent = new Intent(this, RegistrationActivity.class);
        startActivity(mainIntent);
    }

    private void startLoginActivity() {
        Intent mainIntent = new Intent(this, LoginActivity.class);
        startActivity(mainIntent);
    }

    /**
     * A certificate string that fails parsing or CA verification leaves x509 unchanged; at startup
     * that means null.
     */
    private void loadCertificate() {
        String xert = preferences.getString(PREFS_APPLICATION_CERT, null);
        if (xert != null) {
            x509 = createX509Certificate(xert);
        }
    }

    /**
     * Creates and registers the ApplicationId once, then restores the saved fingerprint or
     * generates one; a generated one is stored only by saveApplicationCertificate. With a
     * certificate, its subject CN must read id:fingerprint and that fingerprint must equal
     * requestFingerprint of the local one; then the id is adopted, else all application info is
     * cleared.
     */
    private void loadApplicationInfo() {
        if (iid == null) {
            ApplicationId.initInstance(iid = new ApplicationId());
        }
        iid.setFingerprint(preferences.getString(PREFS_APPLICATION_FINGERPRINT, null));
        if (!iid.hasFingerprint()) {
            iid.setFingerprint(ApplicationId.generateFingerprint());
        }

        if (x509 != null) {
            String dn = x509.getSubjectDN().getName();
            // Example: a subject starting CN=abc:f00,O=x gives id abc and fingerprint f00; the id
            // stops at the first colon, and a CN with no comma after it does not match, so nothing
            // changes.
            String strPattern = "CN=((.*?):(.*?)),.*";
            Pattern pattern = Pattern.compile(strPattern);
            Matcher matcher = pattern.matcher(dn);
            if (matcher.matches()) {
                String id = matcher.group(2);
                String fp = matcher.group(3);
                String fpc = ApplicationId.requestFingerprint(iid.getFingerprint());
                if (fp.equals(fpc)) {
                    iid.setId(id);
                    // The server may not exist yet during onCreate; it is built afterwards with
                    // this same iid.
                    if (DiamanteServer.getInstance() != null) {
                        DiamanteServer.getInstance().setId(iid);
                    }
                } else {
                    // The certificate belongs to another fingerprint; clearApplicationInfo wipes
                    // it, and its own reload finds no certificate, so this branch is not reached
                    // again.
                    clearApplicationInfo();
                }
            }
        }
    }

    /**
     * Parses the certificate text, using its bytes in the platform default charset, and takes the
     * first entry of the bundled CA chain. It checks that the CA is within its validity period,
     * verifies the certificate's signature over its TBS bytes with the CA public key, and checks
     * the certificate's own validity. Any failure, an expired date included since that surfaces as
     * a CertificateException, returns null.
     */
    private X509Certificate createX509Certificate(String cert) {
        try {
            InputStream stream = new ByteArrayInputStream(cert.getBytes());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            try {
                X509Certificate certificate = (X509Certificate) cf.generateCertificate(stream);
                try {

                    Collection<? extends Certificate> certificates = cf.generateCertificates(getResources().openRawResource(R.raw.ca_chain_cert));
                    X509Certificate xcac = (X509Certificate)certificates.toArray()[0];
                    xcac.checkValidity();
                    Signature signature = Signature.getInstance(certificate.getSigAlgName());
                    signature.initVerify(xcac.getPublicKey());
                    signature.update(certificate.getTBSCertificate());
                    // The Signature instance uses whatever algorithm the certificate names.
                    if (signature.verify(certificate.getSignature())) {
                        certificate.checkValidity();
                        return certificate;
                    }
                } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
                    e.printStackTrace();
                }
            } finally {
                // The input stream is closed on every path, including the early return.
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * The current fingerprint is stored with the certificate so later starts restore the
     * fingerprint the certificate was checked against; then both are reloaded.
     */
    private void saveApplicationCertificate(String certificate) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFS_APPLICATION_FINGERPRINT, iid.getFingerprint());
        editor.putString(PREFS_APPLICATION_CERT, certificate);
        editor.commit();
        loadCertificate();
        loadApplicationInfo();
    }

    private boolean userCheck() {
        return false;
    }

    /**
     * Sends email and token to LoginService under the refresh action.
     */
    private void userRefresh(String email, String token) {
        Intent service = new Intent(this, LoginService.class);
        service.setAction("com.dalrevan.diamante.server.ACTION_USER_REFRESH");
        service.putExtra("email", email);
        service.putExtra("token", token);
        startService(service);
    }

    /**
     * Stores the session, sets the server token and the header, then reloads the license for the
     * new user. On a first login the certificate is saved only after this returns, so this load
     * can fall back to the empty license.
     */
    private void userLogin(String fullName, String email, String uuid, String token) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFS_SESSION_USER_UUID, uuid);
        editor.putString(PREFS_SESSION_USER_NAME, fullName);
        editor.putString(PREFS_SESSION_USER_EMAIL, email);
        editor.putString(PREFS_SESSION_TOKEN, token);
        editor.commit();
        userUuid = uuid;
        DiamanteServer.getInstance().setToken(token);
        updateUserInfo();

        loadLicense(userUuid, iid);
    }

    /**
     * Clears the session but keeps certificate and fingerprint; the machine is disconnected and
     * the header updated before the license is reset.
     */
    private void userLogout() {
        userUuid = null;
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PREFS_SESSION_USER_UUID);
        editor.remove(PREFS_SESSION_USER_NAME);
        editor.remove(PREFS_SESSION_USER_EMAIL);
        editor.remove(PREFS_SESSION_TOKEN);
        editor.commit();
        if (DiamanteServer.getInstance() != null) {
            DiamanteServer.getInstance().setToken(null);
        }
        disconnect();
        updateUserInfo();
        clearLicense();
    }

    /**
     * The header shows the sign-in prompts when no user is signed in, else the stored name and
     * email.
     */
    private void updateUserInfo() {
        userUnknown.setVisibility((userUuid == null) ? View.VISIBLE : View.GONE);
        userInfo.setVisibility((userUuid != null) ? View.VISIBLE : View.GONE);

        if (userUuid != null) {
            String user_name = preferences.getString(PREFS_SESSION_USER_NAME, null);
            String user_email = preferences.getString(PREFS_SESSION_USER_EMAIL, null);
            userName.setText(user_name);
            userEmail.setText(user_email);
        }
    }

    private void disconnect() {
        if (service != null && service.getInstance() != null) {
            service.getInstance().disconnect();
        }
    }

    /**
     * Resets the status bar with the given message and returns to the Wi-Fi screen.
     */
    private void handleDisconnection(String message) {
        status_area.resetUI(message);
        showConnectionUI();
    }

    /**
     * Non-cancelable: the positive button opens the system location settings, the negative one
     * only dismisses.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.gps_warning_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.gps_warning_yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getString(R.string.gps_warning_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Informational only; the permission is not requested again from here.
     */
    private void buildAlertNoLocation() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.permission_location_warning_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Informational only; without storage the folder and crash handler are not set up.
     */
    private void buildAlertNoStorage() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.permission_storage_warning_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Keeps the firmware version from the connect event and logs all three version strings.
     */
    public void setVersionInfo(Version version) {
        fw_version = version;
        VERSION_FIRMWARE = version.getVersion();
        Log.i(TAG, "APP Version: " + VERSION);
        Log.i(TAG, "API Version: " + VERSION_API);
        Log.i(TAG, "FW Version: " + VERSION_FIRMWARE);
    }

    @Override
    public void onConnectionSelected(WifiConnectionItem item) {
        if (!item.isConnected()) {
            if(item.isLicensed()) {
                connect(item.getSsid());
            }else{
                checkServer(item.getSsid());
            }
        } else {
            disconnectionConfirm();
        }
    }

    /**
     * Any dialog already shown under the "dialog" tag is removed in the same transaction, so at
     * most one server check dialog is open; the back stack entry lets Back dismiss it.
     */
    public void checkServer(String ssid) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        ServerCheckDialog.newInstance(ssid).show(ft, "dialog");
    }

    @Override
    public void onScan() {
        if (service != null) {
            service.getInstance().scanConnections();
        }else{
            scan_waiting = true;
        }
    }

    @Override
    public void onConnected(ConnectionEvent event) {
        Log.d(TAG, "onConnected");
        connected = true;
        connection_ssid = null;
        if (event.getSsid() != null) {
            connection_ssid = event.getSsid();

            Map<String, MachineLicense> machineLicenses = license.getMachineLicenses();
            String serial = getSerialFromSSID(connection_ssid);
            // Log markers: P or X for a license present for the serial, S or X for a binder
            // present.
            Log.d(TAG, "License? (" +  machineLicenses.size() + "): " + connection_ssid +  " " + ((machineLicenses.containsKey(serial)) ? "P" : "X") + ((service != null) ? "S" : "X"));
            saveConnection(connection_ssid);
            if (machineLicenses.containsKey(serial) && service!= null) {
                Log.d(TAG, String.format("Impostazione licenza per la macchina : %s", connection_ssid));
                service.getInstance().setLicense(machineLicenses.get(serial));
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateConnectionsStatus();
                }
            });
        }
        setVersionInfo(event.getVersion());

        refreshUIAsync();
    }

    @Override
    public void onConnectionError() {
        connected = false;
        job_playing = false;

        refreshUIAsync();
    }

    @Override
    public void onDisconnected() {
        connected = false;
        connection_ssid = null;
        job_playing = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateConnectionsStatus();
            }
        });

        refreshUIAsync();
    }

    @Override
    public void onScanResult(List<WifiConnectionItem> connections) {
        this.connections.clear();
        this.connections.addAll(connections);
        updateConnectionsStatus();
    }

    /**
     * Only the entry whose SSID equals connection_ssid can show as connected; licensed means the
     * license has an entry for its serial. The list reaches the Wi-Fi fragment only if that is the
     * current screen.
     */
    public void updateConnectionsStatus() {
        for (WifiConnectionItem item : connections) {
            String serial = getSerialFromSSID(item.getSsid());
            if (item.getSsid().equals(connection_ssid)) {
                item.setConnected(connected);
            } else {
                item.setConnected(false);
            }
            item.setLicensed(license.getMachineLicenses().containsKey(serial));
        }
        if (current_fragment != null && current_fragment instanceof WifiConnectionFragment) {
            ((WifiConnectionFragment) current_fragment).setConnections(connections);
        }
    }

    @Override
    public void onStatusUpdated(StatusEvent event) {
        battery_level = event.getBatteryLevel();
        wifi_level = event.getWifiLevel();
        job_playing = event.isQueueOn();
        feederError = event.isFeederError();
        engineError = event.isEngineError();
        positionError = event.isPositionError();

        refreshUIAsync();
    }


    @Override
    public void onSchemaChanged(QueueSchema schema) {
        schema_count = 0;
    }
    @Override
    public void onQueueStarting() {
        refreshUIAsync();
    }

    @Override
    public void onQueueStopping() {
        refreshUIAsync();
    }
    @Override
    public void onSpotUpdated(SpotEvent event) {
        schema_count = event.getIndex();
        total_count = event.getTotal();
        spot_current = event.getSpot();
        refreshUIAsync();
    }
    @Override
    public void onServiceStop() {
        closeApplication();
    }
    @Override
    public void onQueueStart(SpotQueue queue) {
        spot_current = null;
        schema_count = 0;
        refreshUIAsync();
    }
    @Override
    public void onQueueFinish() {
        spot_current = null;
        schema_count = 0;
        refreshUIAsync();
    }

    @Override
    public void onProgramSelected(QueueSchema schema) {
        updateCurrentJob(schema);
        refreshUI();
    }

    @Override
    public void playPressed() {
        playJob();
    }

    @Override
    public void pausePressed() {
        pauseJob();
    }

    @Override
    public void stopPressed() {
        stopJob();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSIONS_REQUEST_ALL) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    hasLocationPermission = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
                if (permissions[i].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    hasStoragePermission = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
            }
            applyPermissions();
        }
    }

    /**
     * Gives every stored listener to the current service instance; nothing happens without one.
     */
    private void attachListeners(){
        if(service != null && service.getInstance() != null) {
            for (ServiceListener listener : listeners) {
                service.getInstance().addListener(listener);
            }
        }
    }
    private void detachListeners(){
        if(service != null && service.getInstance() != null) {
            for (ServiceListener listener : listeners) {
                service.getInstance().removeListener(listener);
            }
        }
    }
    /**
     * Duplicates are ignored. A new listener joins the current service instance at once and any
     * later one through attachListeners.
     */
    public void addServiceListener(ServiceListener listener){
        if(!listeners.contains(listener)){
            listeners.add(listener);
            if(service != null && service.getInstance() != null) {
                service.getInstance().addListener(listener);
            }
        }
    }
    /**
     * Drops the listener from the list when present and always asks the current service instance
     * to remove it.
     */
    public void removeServiceListener(ServiceListener listener){
        if(listeners.contains(listener)){
            listeners.remove(listener);
        }
        if(service != null && service.getInstance() != null) {
            service.getInstance().removeListener(listener);
        }
    }

    /**
     * Closes the activity when the stop action arrives as a regular broadcast.
     */
    class DiamanteServiceBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,"Intent received!");
            if (intent.getAction().equals("DIAMANTE_STOP_SERVICE")) {
                Log.d(TAG,"Intent received: STOP");
                closeApplication();
            }
        }
    }

    /**
     * Dispatches the local actions registered in onCreate; an intent without an action is ignored.
     */
    class DiamanteLocalBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) return;

            if (intent.getAction().equals(BROADCAST_USER_LOGGED)) {
                // Sign-in first sets uuid and token, then stores the certificate if one was sent,
                // then starts LicenseService.
                userLogin(
                        intent.getStringExtra("user_name"),
                        intent.getStringExtra("user_email"),
                        intent.getStringExtra("uuid"),
                        intent.getStringExtra("token"));
                String certificate = intent.getStringExtra("certificate");
                if (certificate != null) {
                    saveApplicationCertificate(certificate);
                }
                generateLicense();
            } else if (intent.getAction().equals(BROADCAST_GLOBAL_COUNT_CLEAR)) {
                // Besides the on-screen count, this also clears the counter kept by the service,
                // and the activity's copy that refreshUI shows.
                if (service != null) {
                    service.getInstance().clearGlobalShotsCount();
                }
                total_count = 0;
                status_area.setGlobalShotCount(0);
            } else if (intent.getAction().equals(LicenseService.BROADCAST_LICENSE_CHANGED)) {
                // The new license bytes and signature are written for the current user and loaded
                // again.
                byte[] lic = intent.getByteArrayExtra("license");
                byte[] signature = intent.getByteArrayExtra("signature");
                saveLicense(userUuid, lic, signature);
            } else if (intent.getAction().equals(LicenseService.BROADCAST_LICENSE_UPDATED)) {
                // After a license reload, the purchase screen gives way to the Wi-Fi list.
                if (current_fragment instanceof AcquireFragment) {
                    showConnectionUI();
                }
            }
        }
    }
}
