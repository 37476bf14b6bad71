/*
 * Shows live high and low speed and horizontal and vertical position read from status events.
 * onCreateView builds a listener that copies four values from each StatusEvent into fields and
 * posts refreshUI to the UI thread. onStart draws the stored values and registers that listener
 * with the activity, and onStop unregisters it. Each TextView's layout text is kept as the format
 * string for its value.
 */
package com.dalrevan.diamante.hmi.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.SpeedPreset;
import com.dalrevan.diamante.hmi.android.client.service.event.ServiceAdapter;
import com.dalrevan.diamante.hmi.android.client.service.event.StatusEvent;
import com.dalrevan.diamante.hmi.android.ui.activity.DiamanteActivity;

public class MonitorFragment extends Fragment {

    ServiceAdapter adapter;

    DiamanteActivity activity;

    TextView speed_hi;
    TextView speed_lo;

    TextView position_h;
    TextView position_v;

    /**
     * Captured from each TextView's layout text in onCreateView, before any setText, so later
     * refreshes overwrite the shown text but keep the format.
     */
    String speed_hi_format;
    String speed_lo_format;

    String position_h_format;
    String position_v_format;

    boolean refresh_data = true;

    /**
     * Written by the listener on the event's thread and read by refreshUI on the UI thread; they
     * stay 0 until the first event.
     */
    int ph = 0;
    int pv = 0;
    int hspeed = 0;
    int lspeed = 0;

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate( R.layout.fragment_monitor, container, false);

        activity = (DiamanteActivity)getActivity();

        adapter = new ServiceAdapter() {
            @Override
            public void onStatusUpdated(StatusEvent event) {
                ph = event.getPositionHorizontal();
                pv = event.getPositionVertical();
                hspeed = event.getSpeedHi();
                lspeed = event.getSpeedLo();

                // TextViews must be changed on the UI thread, so the redraw is posted there
                // instead of run from the event callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUI();
                    }
                });
            }
        };

        speed_hi = view.findViewById(R.id.hi_speed);
        speed_lo = view.findViewById(R.id.lo_speed);

        position_h = view.findViewById(R.id.h_pos);
        position_v = view.findViewById(R.id.v_pos);

        speed_hi_format = speed_hi.getText().toString();
        speed_lo_format = speed_lo.getText().toString();

        position_h_format = position_h.getText().toString();
        position_v_format = position_v.getText().toString();

        return view;
    }

    public void refreshUI()
    {
        // Speeds arrive in one unit and are scaled to miles when SpeedPreset.isMph(); for example
        // 100 becomes 62.1371, and the int cast truncates it to 62.
        double factor = 1;

        if ( SpeedPreset.isMph())
        {
            factor = 0.621371;
        }

        speed_hi.setText( String.format( speed_hi_format, (int)(hspeed * factor)));
        speed_lo.setText( String.format( speed_lo_format, (int)(lspeed * factor)));

        position_h.setText( String.format( position_h_format, ph ));
        position_v.setText( String.format( position_v_format, pv ));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Draws the stored values before the listener is added, so the views show numbers,
        // initially 0, instead of the raw format text.
        refreshUI();
        activity.addServiceListener(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh_data = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart so no events reach this fragment while it is
        // stopped.
        activity.removeServiceListener(adapter);
    }
}
