/*
 * Renders each SpotItem as a row with five value displays (speed, spin, horizontal, vertical,
 * interval), a 1-based number and a selection area. Taps on any of these go to a SpotItemListener
 * with the row index. On every bind the spot's raw values are wrapped in preset objects, and their
 * formatted text goes to the displays. The speed unit comes from the global speed setting. The
 * list is kept by reference, and taps report the index stored at bind time, so rows must be
 * rebound whenever items are added, removed or moved.
 */
package com.dalrevan.diamante.hmi.android.ui.fragment.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.HorizontalPreset;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.IntervalPreset;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.SpeedPreset;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.SpinPreset;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.VerticalPreset;
import com.dalrevan.diamante.hmi.android.ui.fragment.data.SpotItem;
import com.dalrevan.diamante.hmi.android.ui.view.DisplayView;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link SpotItem}
 */
public class ProgramSpotRecyclerViewAdapter extends RecyclerView.Adapter<ProgramSpotRecyclerViewAdapter.ViewHolder> {

    private final List<SpotItem> spots;
    /**
     * Set once in the constructor. It may be null, and then every tap is ignored.
     */
    private  SpotItemListener listener;
    /**
     * Last inflated row, used in onBindViewHolder only to reach a Context for the unit strings. It
     * is set before any bind, because a holder must be created before it can be bound.
     */
    private  View view;
    Color number_color;

    /**
     * Callbacks for taps in a spot row. Each one receives the zero-based list index recorded when
     * the row was last bound.
     */
    public interface SpotItemListener
    {
        public void onSpeedTouch(int spot_index);
        public void onHorizontalTouch(int spot_index);
        public void onVerticalTouch(int spot_index);
        public void onSpinTouch(int spot_index);
        public void onIntervalTouch(int spot_index);
        public void onSelection(int spot_index);
    }

    public ProgramSpotRecyclerViewAdapter(List<SpotItem> items, SpotItemListener listener) {
        spots = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_program_spot_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        SpotItem s = spots.get(position);
        // Each preset wraps one raw spot field and supplies its display text. They are rebuilt on
        // every bind, so the text follows the current spot values.
        SpeedPreset speedPreset = new SpeedPreset(s.getSpot().getSpeed());
        SpinPreset spinPreset = new SpinPreset(s.getSpot().getSpin());
        IntervalPreset intervalPreset = new IntervalPreset(s.getSpot().getInterval());
        HorizontalPreset horizontalPreset = new HorizontalPreset(s.getSpot().getHorizontal());
        VerticalPreset verticalPreset = new VerticalPreset(s.getSpot().getVertical());
         // Stored for the click listeners below, which report this bound index instead of asking
         // the adapter for the current one.
         holder.position = position;
         holder.spot = s;
         // Shown 1-based, so the spot at index 0 is labelled "1" and index 4 is labelled "5".
         holder.number.setText(String.valueOf(position+1));
         holder.selector.setSelected(s.isSelected());
         holder.speed.setValue(speedPreset.getValueFormatted());
         // SpeedPreset.isMph() is read statically, so every row uses the same setting. A unit
         // change appears only on rows bound after it.
         holder.speed.setMeasure(view.getContext().getString(SpeedPreset.isMph() ? R.string.preset_measure_mph_text : R.string.preset_measure_kmh_text));
         holder.spin.setValue(spinPreset.getValueFormatted());
         holder.position_h.setValue(horizontalPreset.getValueFormatted());
         holder.position_v.setValue(verticalPreset.getValueFormatted());
         holder.interval.setValue(intervalPreset.getValueFormatted());

        // Listeners are replaced on every bind, so a recycled row never reports for the spot it
        // showed before. Each one reads holder.position when tapped, not when it is created.
        holder.interval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                {
                    listener.onIntervalTouch(holder.position);
                }
            }
        });
        holder.speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                {
                    listener.onSpeedTouch(holder.position);
                }
            }
        });
        holder.spin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                {
                    listener.onSpinTouch(holder.position);
                }
            }
        });
        holder.position_h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                {
                    listener.onHorizontalTouch(holder.position);
                }
            }
        });
        holder.position_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                {
                    listener.onVerticalTouch(holder.position);
                }
            }
        });
        holder.selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                {
                    listener.onSelection(holder.position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return spots.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView number;
        public final ViewGroup selector;
        public final DisplayView speed;
        public final DisplayView spin;
        public final DisplayView interval;
        public final DisplayView position_h;
        public final DisplayView position_v;
        public SpotItem spot;
        /**
         * Index captured at bind time and passed to the SpotItemListener callbacks.
         */
        public int position;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            number = view.findViewById(R.id.spot_number);
            selector = view.findViewById(R.id.spot_selector);
            speed = view.findViewById(R.id.display_speed);
            spin = view.findViewById(R.id.display_spin);
            interval = view.findViewById(R.id.display_interval);
            position_h = view.findViewById(R.id.display_horizontal);
            position_v = view.findViewById(R.id.display_vertical);
        }
    }
}
