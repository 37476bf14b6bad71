/*
 * Shows a list of ProgramItem entries as rows holding one ProgramButton each. Each bind sets the
 * button's saved, has-spots and active flags and its label from the item. A tap reports the row
 * index and its item to the fragment's ProgramItemsListener. The list is kept by reference, so the
 * owner must notify the adapter after changing it.
 */
package com.dalrevan.diamante.hmi.android.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.ui.fragment.ProgramsCustomFragment;
import com.dalrevan.diamante.hmi.android.ui.fragment.data.ProgramItem;
import com.dalrevan.diamante.hmi.android.ui.view.button.ProgramButton;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ProgramItem}
 */
public class ProgramItemRecyclerViewAdapter extends RecyclerView.Adapter<ProgramItemRecyclerViewAdapter.ViewHolder> {

    private final List<ProgramItem> programs;
    private final ProgramsCustomFragment.ProgramItemsListener listener;

    public ProgramItemRecyclerViewAdapter(List<ProgramItem> items, ProgramsCustomFragment.ProgramItemsListener listener) {
        programs = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_programs_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.program = programs.get(position);
        // An id above zero marks the program as saved, and zero or a negative id shows it as
        // unsaved. The spots flag is on when the item's spot count is at least one.
        holder.button.setSaved(holder.program.getId() > 0);
        holder.button.setHasSpots(holder.program.getSpotsInfo().getCount()>0);
        holder.button.setActive(holder.program.isSelected());
        // The label is the item's own position value, not the list index, so an item at index 0
        // whose position is 3 shows "3".
        holder.button.setText(String.valueOf(programs.get(position).getPosition()));
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // getAdapterPosition gives the row's index at tap time, which is
                    // RecyclerView.NO_POSITION (-1) if the row has been removed and not yet
                    // rebound. The item comes from the holder's last bind.
                    listener.onProgramSelected(holder.getAdapterPosition(), holder.program);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final ProgramButton button;
        /**
         * Item from the most recent bind, and null until the first bind.
         */
        public ProgramItem program;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            button = view.findViewById(R.id.program_button);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + button.getText() + "'";
        }
    }
}
