/*
 * Shows one spot's five parameters (speed, spin, interval, and horizontal and vertical position),
 * each in a display view. Either setSpot overload copies the values into preset objects, which
 * supply the formatted text that refresh pushes to the views. clear, which also runs when the view
 * is created, shows a placeholder in every view.
 */
package com.dalrevan.diamante.hmi.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot;
import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.HorizontalPreset;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.IntervalPreset;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.SpeedPreset;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.SpinPreset;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.VerticalPreset;
import com.dalrevan.diamante.hmi.android.ui.view.DisplayView;

public class StatusSpotFragment extends Fragment {

    /**
     * These presets act as value holders and formatters; they are field-initialised, so they keep
     * the last spot across view recreation even though the views are cleared.
     */
    SpeedPreset speed = new SpeedPreset();
    SpinPreset spin = new SpinPreset();
    IntervalPreset interval = new IntervalPreset();
    HorizontalPreset horizontal = new HorizontalPreset();
    VerticalPreset vertical = new VerticalPreset();

    DisplayView speed_view;
    DisplayView spin_view;
    DisplayView interval_view;
    DisplayView horizontal_view;
    DisplayView vertical_view;
    ViewGroup container;


    public StatusSpotFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_status_spot, container, false);

        Context context = view.getContext();

        this.container = (ViewGroup) view.findViewById(R.id.spot_status_container);
        speed_view = (DisplayView)view.findViewById(R.id.display_speed);
        spin_view = (DisplayView)view.findViewById(R.id.display_spin);
        interval_view = (DisplayView)view.findViewById(R.id.display_interval);
        horizontal_view = (DisplayView)view.findViewById(R.id.display_horizontal);
        vertical_view = (DisplayView)view.findViewById(R.id.display_vertical);

        clear();

        return view;
    }

    /**
     * Needs the view to exist; shows whatever the presets hold at that moment.
     */
    public void refresh() {
        speed_view.setValue(speed.getValueFormatted());
        spin_view.setValue(spin.getValueFormatted());
        interval_view.setValue(interval.getValueFormatted());
        horizontal_view.setValue(horizontal.getValueFormatted());
        vertical_view.setValue(vertical.getValueFormatted());
    }

    public void setSpot(Spot spot) {
        // The spot's velocity goes to the speed preset and its position's horizontal and vertical
        // parts go to the position presets; each number is boxed into a Double for setValue.
        speed.setValue(Double.valueOf(spot.getPhysics().getVelocity()));
        spin.setValue(Double.valueOf(spot.getPhysics().getSpin()));
        interval.setValue(Double.valueOf(spot.getInterval()));
        horizontal.setValue(Double.valueOf(spot.getPhysics().getPosition().getHorizontal()));
        vertical.setValue(Double.valueOf(spot.getPhysics().getPosition().getVertical()));
        refresh();
    }
    /**
     * Overload for the service-side spot type, whose getters are flat rather than grouped under
     * physics.
     */
    public void setSpot(com.dalrevan.diamante.hmi.android.client.service.data.spot.Spot spot) {
        speed.setValue(Double.valueOf(spot.getSpeed()));
        spin.setValue(Double.valueOf(spot.getSpin()));
        interval.setValue(Double.valueOf(spot.getInterval()));
        horizontal.setValue(Double.valueOf(spot.getHorizontal()));
        vertical.setValue(Double.valueOf(spot.getVertical()));
        refresh();
    }

    /**
     * Hides the whole container with GONE, so it also gives up its layout space, rather than
     * disabling the views.
     */
    public void setEnabled(boolean status) {
        container.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the views change; the presets keep their values, so a later refresh brings the last
     * spot back.
     */
    public void clear() {
        speed_view.setValue("\u00b7" );
        spin_view.setValue("\u00b7");
        interval_view.setValue("\u00b7");
        horizontal_view.setValue("\u00b7");
        vertical_view.setValue("\u00b7");
    }
}
