/*
 * Lists selectable ValueItem entries and highlights the row whose index equals current_index. Each
 * row shows its value text plus an optional measure and description. Highlight colours are
 * resolved from resources when a row is inflated. Each holder keeps the row's own background and
 * text colours from the layout, so an unhighlighted row can be restored after recycling. A tap
 * reports the row index to ValueItemListener. current_index is read only during binding, so rows
 * must be rebound after it changes for the highlight to move.
 */
package com.dalrevan.diamante.hmi.android.ui.fragment.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.ui.fragment.data.ValueItem;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ValueItem}
 */
public class ValuesRecyclerViewAdapter extends RecyclerView.Adapter<ValuesRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = "ValuesRecyclerViewAdapt";
    List<ValueItem> values;
    ValueItemListener listener;
    private View view;
    /**
     * Shared by all rows, and reassigned on each inflate with the same resource colour.
     */
    ColorDrawable bg_color_selected;
    int text_color_selected;
    /**
     * Index of the highlighted value. -1, or any index outside the list, highlights nothing.
     */
    public int current_index = -1;

    public ValuesRecyclerViewAdapter(List<ValueItem> values, int index, ValueItemListener listener) {
        this.current_index = index;
        this.listener = listener;
        this.values = values;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_dialog_value_item, parent, false);
        bg_color_selected = new ColorDrawable(ContextCompat.getColor(parent.getContext(), R.color.colorButton));
        text_color_selected = ContextCompat.getColor(parent.getContext(),android.R.color.white);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The modulo keeps the index inside the list's range. Because getItemCount equals the list
        // size, position is already below the size and stays unchanged, e.g. 2 % 5 = 2.
        holder.position = position % values.size();
        holder.value = values.get(holder.position);
        holder.value_text.setText(holder.value.getValue());
        // Both branches set all three colours, because a recycled row may still carry the
        // highlight from an earlier bind.
        if(current_index == holder.position)
        {
            holder.value_text.setTextColor(text_color_selected);
            holder.description_text.setTextColor(text_color_selected);
            holder.layout.setBackground(bg_color_selected);
        }
        else
        {
            holder.value_text.setTextColor(holder.text_color);
            holder.description_text.setTextColor(holder.text_color);
            holder.layout.setBackground(holder.bg_color);
        }
        // A null or empty description or measure hides its view with GONE, so it takes no space in
        // the row.
        if (holder.value.getDescription()!=null && !holder.value.getDescription().isEmpty())
        {
            holder.description_text.setVisibility(View.VISIBLE);
            holder.description_text.setText(holder.value.getDescription());
        }
        else {
            holder.description_text.setVisibility(View.GONE);
        }
        if (holder.value.getMeasure()!=null && !holder.value.getMeasure().isEmpty())
        {
            holder.measure_text.setVisibility(View.VISIBLE);
            holder.measure_text.setText(holder.value.getMeasure());
        }
        else {
            holder.measure_text.setVisibility(View.GONE);
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "CLICK");
                if(listener!=null)
                {
                    // Only the list index is passed, and the ValueItem stays in the holder.
                    listener.onValueSelected(holder.position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    public interface ValueItemListener
    {
        public void onValueSelected(int index);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public ValueItem value;
        public  final ViewGroup layout;
        public  final TextView value_text;
        public  final TextView measure_text;
        public  final TextView description_text;
        public  final ColorDrawable bg_color;
        public  final ColorStateList text_color;
        public int position;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            layout = (ViewGroup) view.findViewById(R.id.item_layout);
            value_text = view.findViewById(R.id.value_text);
            measure_text = view.findViewById(R.id.measure_text);
            description_text = view.findViewById(R.id.description_text);
            // The layout's background must be a ColorDrawable, or this cast throws. The captured
            // drawable and text colours are what unhighlighted binds restore.
            bg_color = (ColorDrawable) layout.getBackground();
            text_color = value_text.getTextColors();
        }
    }
}
