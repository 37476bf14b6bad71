/*
 * Lists Wi-Fi connections and lets the user scan, open the system Wi-Fi settings or pick one, with
 * an overlay shown while the app's service is auto-connecting. A scan goes to the host activity
 * through WifiConnectionListener, and its results come back through setConnections, with
 * scan_waiting blocking new scans in between. A service listener, registered in onStart and
 * removed in onStop, clears the autoconnecting flag on connect or disconnect. That flag survives
 * recreation through the saved state and makes onStart start a scan; selecting a licensed,
 * unconnected entry sets it again.
 */
package com.dalrevan.diamante.hmi.android.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.client.service.event.ConnectionEvent;
import com.dalrevan.diamante.hmi.android.client.service.event.ServiceAdapter;
import com.dalrevan.diamante.hmi.android.client.wifi.WifiConnectionItem;
import com.dalrevan.diamante.hmi.android.ui.activity.DiamanteActivity;
import com.dalrevan.diamante.hmi.android.ui.fragment.adapter.WifiConnectionRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class WifiConnectionFragment extends Fragment implements WifiConnectionRecyclerViewAdapter.WifiConnectionListListener {

    private static final String TAG = WifiConnectionFragment.class.getSimpleName();
    /**
     * Backing list given to the adapter in onCreateView; it is changed in place and followed by
     * notifyDataSetChanged.
     */
    ArrayList<WifiConnectionItem> items = new ArrayList<>();
    RecyclerView list;
    TextView ip_address;
    ViewGroup scan_info;
    ViewGroup autoconnect_info;
    Button autoconnecting_button;
    
    Button scan_button;
    Button wifi_settings_button;
    ProgressBar scan_progress;
    WifiConnectionListener listener;
	
	/**
	 * True by default, so the first start scans at once.
	 */
	boolean autoconnecting = true;

    /**
     * onConnected refreshes through runOnUiThread, so the views are touched on the UI thread
     * whatever thread delivers the event.
     */
    ServiceAdapter adapter = new ServiceAdapter() {
        @Override
        public void onConnected(ConnectionEvent event) {
            Log.d(TAG, "Connected: disabling autoconnection...");
            autoconnecting = false;
            refreshUIAsync();
        }
        @Override
        public void onDisconnected() {
            Log.d(TAG, "Disconnected: disabling autoconnection...");
            autoconnecting = false;
        }

    };

	/**
	 * Set when a scan is requested and cleared only by setConnections, so scans cannot stack while
	 * one is pending.
	 */
	boolean scan_waiting = false;

    public WifiConnectionFragment() {
    }

    public void refreshUIAsync() {
        // getActivity() must be non-null, so this only works while the fragment is attached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshUI();
            }
        });
    }
    /**
     * Must run on the UI thread after onCreateView, since it touches the list and the overlays.
     */
    public void refreshUI() {
        Log.d(TAG, "Refreshing connections list...");

        list.getAdapter().notifyDataSetChanged();
        if(items.size() == 0) scan_info.setVisibility(View.VISIBLE);
        else scan_info.setVisibility(View.GONE);

        // The overlay follows the service's own auto-connecting state, not the local flag; with no
        // service it stays hidden.
        if ( DiamanteActivity.service == null || !DiamanteActivity.service.getInstance().isAutoConnecting() )
        	autoconnect_info.setVisibility(View.GONE);
        else autoconnect_info.setVisibility(View.VISIBLE);
    }
    /**
     * Replaces the whole list; an empty result shows the scan hint.
     */
    public void setConnections(List<WifiConnectionItem> connections) {
		scan_waiting = false;
        items.clear();
        items.addAll(connections);

        refreshUI();
    }
    /**
     * Unlike setConnections, this leaves the scan hint as it was.
     */
    public void clear() {
        items.clear();
        list.getAdapter().notifyDataSetChanged();
    }

    public void scan() {
        Log.d(TAG, "scan: preparing...");
        if ( !scan_waiting ) {
            Log.d(TAG, "scan: not waiting");
            // With no listener the flag stays false, so a later call can still start a scan.
            if (listener != null) {
                Log.d(TAG, "scan: call listener");
                scan_waiting = true;
                refreshUI();
                listener.onScan();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Casts the activity, so a host without WifiConnectionListener throws ClassCastException.
        listener = (WifiConnectionListener) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if ( savedInstanceState != null ) {
        	// Restored before super.onCreate so the saved flag is in place for onStart's scan
        	// decision.
        	autoconnecting = savedInstanceState.getBoolean("autoconnecting");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "Creating view...");
        View view = inflater.inflate(R.layout.fragment_wificonnection_list, container, false);
        Context context = view.getContext();

        list = (RecyclerView) view.findViewById(R.id.connections_list);
        list.setAdapter(new WifiConnectionRecyclerViewAdapter(items, this));
        list.setLayoutManager(new LinearLayoutManager(context));

        ip_address = (TextView)view.findViewById(R.id.ip_address);
        scan_info = (ViewGroup) view.findViewById(R.id.scan_info);
        scan_button = (Button) view.findViewById(R.id.scan_button);
        wifi_settings_button = (Button) view.findViewById(R.id.wifi_settins_button);
        scan_progress = (ProgressBar) view.findViewById(R.id.scan_progress);
        autoconnect_info = (ViewGroup) view.findViewById(R.id.autoconnect_info_overlay);
        autoconnecting_button = (Button) view.findViewById(R.id.autoconnecting_button);
        
        scan_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
        wifi_settings_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        autoconnecting_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Stops auto-connecting in the service and hides the overlay directly instead of
            	// through refreshUI; without a service the tap does nothing.
            	if ( DiamanteActivity.service != null ) {
		            DiamanteActivity.service.getInstance().stopAutoConnecting();
		            autoconnecting = false;
		            autoconnect_info.setVisibility(View.GONE);
	            }
            }
        });

        return view;
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    outState.putBoolean("autoconnecting", autoconnecting);
		super.onSaveInstanceState(outState);
	}

	@Override
    public void onStart() {
        super.onStart();

        ((DiamanteActivity)getActivity()).addServiceListener(this.adapter);

        Toast.makeText(getActivity(), "Select the machine you want to connect...", Toast.LENGTH_SHORT).show();

		refreshUI();

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// Scans on every start while the flag holds, e.g. after recreation with a saved true.
		if ( autoconnecting )
			scan();
    }

    @Override
    public void onStop() {
        super.onStop();

        ((DiamanteActivity)getActivity()).removeServiceListener(this.adapter);
    }

    // Implementation: WifiConnectionRecyclerViewAdapter.WifiConnectionListListener

    @Override
    public void onSelected(WifiConnectionItem w) {
        Log.i(TAG, "Selected Wi-Fi: " + w.getSsid());

        // Only a licensed entry that is not already connected sets the flag and shows the overlay;
        // the listener hears about every selection.
        if ( w.isLicensed() && !w.isConnected() ) {
        	this.autoconnecting = true;
        	autoconnect_info.setVisibility(View.VISIBLE);
        }
        if ( listener != null ) {
            listener.onConnectionSelected(w);
        }
    }

	public interface WifiConnectionListener {
        void onScan();
        void onConnectionSelected(WifiConnectionItem w);
    }
}
