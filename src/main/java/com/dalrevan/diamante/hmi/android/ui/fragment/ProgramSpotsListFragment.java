/*
 * Edits a list of spots, each with an interval, speed, spin, horizontal and vertical value, shown
 * in a RecyclerView. spots holds the models, and refresh rebuilds spots_items from them, re-marks
 * the highlighted row and notifies the adapter. Tapping a field loads that spot's value into the
 * matching preset and opens a PresetValueDialogFragment aimed back at this fragment with a view
 * id. onValueSelected then applies the chosen index to one spot, shifts every spot by the same
 * index offset, or writes one value to all spots. Dragging reorders rows and swiping deletes them,
 * and a new spot copies the last spot's values, or the preset values when the list is empty.
 */
package com.dalrevan.diamante.hmi.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.HorizontalPreset;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.IntervalPreset;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.SpeedPreset;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.SpinPreset;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.VerticalPreset;
import com.dalrevan.diamante.hmi.android.database.SpotModel;
import com.dalrevan.diamante.hmi.android.ui.fragment.adapter.ProgramSpotRecyclerViewAdapter;
import com.dalrevan.diamante.hmi.android.ui.fragment.data.SpotItem;
import com.dalrevan.diamante.hmi.android.ui.fragment.data.ValueItem;
import com.dalrevan.diamante.hmi.android.ui.fragment.presets.PresetValueDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProgramSpotsListFragment extends Fragment implements ProgramSpotRecyclerViewAdapter.SpotItemListener, PresetValueDialogFragment.PresetValueDialogFragmentListener {

    /**
     * Request codes passed to setTargetFragment; the dialog reports them back as view_id so
     * onValueSelected knows which field it edits.
     */
    public static final int ID_VIEW_INTERVAL = 1;
    public static final int ID_VIEW_SPEED = 2;
    public static final int ID_VIEW_SPIN = 3;
    public static final int ID_VIEW_HORIZONTAL = 4;
    public static final int ID_VIEW_VERTICAL = 5;

    /**
     * spots is the data and spots_items the adapter's list. spots_items is rebuilt from spots only
     * in refresh, so any change to spots shows after refresh, except drags, which change both
     * lists in step.
     */
    List<SpotModel> spots = new ArrayList<>();
    List<SpotItem>  spots_items = new ArrayList<>();

    /**
     * Each preset holds the current dialog index. The touch handlers set it from the tapped spot,
     * so the dialog opens at that spot's value and batch offsets are measured from it.
     */
    IntervalPreset      interval_preset = new IntervalPreset();
    SpeedPreset         speed_preset = new SpeedPreset();
    SpinPreset          spin_preset = new SpinPreset();
    HorizontalPreset    horizontal_preset = new HorizontalPreset();
    VerticalPreset      vertical_preset = new VerticalPreset();

    /**
     * position is the row last touched; position_previous is the highlighted row, or -1 for none.
     */
    int position = 0;
    int position_previous = -1;

    TextView interval_view;
    TextView speed_view;
    TextView spin_view;
    TextView horizontal_view;
    TextView vertical_view;

    RecyclerView recycler_view;

    /**
     * Values given to a spot made by createSpot; updateDefaultSpot keeps them equal to the last
     * spot or to the presets.
     */
    double interval_default;
    int speed_default;
    int spin_default;
    int horizontal_default;
    int vertical_default;

    RecyclerView.AdapterDataObserver observer;

    /**
     * When true, a choice made in a dialog shifts every spot by the same number of preset steps
     * instead of changing only the touched spot.
     */
    boolean batch_edit = false;

    /**
     * When false, a chosen speed or spin is written to every spot, ignoring batch_edit.
     */
    boolean can_edit_spot_speed = false;
    boolean can_edit_spot_spin  = false;


    public boolean canEditSpotSpeed() { return can_edit_spot_speed; }
    public boolean canEditSpotSpin() { return can_edit_spot_spin; }

    public void setCanEditSpotSpeed( boolean  status) { can_edit_spot_speed = status; }
    public void setCanEditSpotSpin ( boolean status) {  can_edit_spot_spin = status; }


    public boolean isBatchEdit() {
        return batch_edit;
    }

    public void setBatchEdit(boolean batch_edit) {
        this.batch_edit = batch_edit;
    }

    public List<SpotModel> getSpots() {
        return spots;
    }

    /**
     * Copies into the fragment's own list, so later edits do not change the caller's list; null
     * leaves the list empty. refresh uses recycler_view, so this needs the view to exist.
     */
    public void setSpots(List<SpotModel> spots) {
        this.spots.clear();
        if (spots != null) {
            this.spots.addAll(spots);
        }

        refresh();
    }

    /**
     * The defaults come from the last spot, so a new spot repeats it, or takes the preset values
     * when the list is empty.
     */
    public void createSpot()
    {
       SpotModel m = new SpotModel();

       m.setInterval(interval_default);
       m.setSpeed(speed_default);
       m.setSpin(spin_default);
       m.setHorizontal(horizontal_default);
       m.setVertical(vertical_default);

       spots.add(m);
       refresh();
    }

    /**
     * Dropping the highlight here keeps refresh from selecting a row that no longer exists.
     */
    public void clearSpots()
    {
        spots.clear();
        position_previous = -1;
        refresh();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Restores the spots and indexes written in onSaveInstanceState.
        if ( savedInstanceState != null)
        {
            // Restored before super.onCreate, so the list is filled when onCreateView first calls
            // refresh.
            spots.addAll((List<SpotModel>) savedInstanceState.getSerializable( "spots"));
            position = savedInstanceState.getInt( "position");
            position_previous = savedInstanceState.getInt( "position_previous");
        }

        super.onCreate(savedInstanceState);

        interval_view = new TextView( getContext());
        speed_view = new TextView( getContext());
        spin_view = new TextView( getContext());
        horizontal_view = new TextView( getContext());
        vertical_view = new TextView( getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the observer added in onCreateView, so a new view gets a new adapter and
        // observer.
        recycler_view.getAdapter().unregisterAdapterDataObserver(observer);
    }

    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate( R.layout.fragment_program_spots_list, container, false);

         // A drag can change which spot is last, so the defaults for createSpot are updated after
         // each move.
         observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                updateDefaultSpot();
            }
        };

        recycler_view = (RecyclerView) view;
        recycler_view.setAdapter(new ProgramSpotRecyclerViewAdapter(spots_items, this));

        recycler_view.getAdapter().registerAdapterDataObserver(observer);

        // Rows can be dragged up or down and swiped toward either side.
        ItemTouchHelper.SimpleCallback touch_handler = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

                int fromPos = viewHolder.getAdapterPosition();
                int toPos = target.getAdapterPosition();

                ProgramSpotRecyclerViewAdapter.ViewHolder src = (ProgramSpotRecyclerViewAdapter.ViewHolder) viewHolder;
                ProgramSpotRecyclerViewAdapter.ViewHolder dst = (ProgramSpotRecyclerViewAdapter.ViewHolder) target;

                // Swaps the holders' stored indexes and rewrites their 1-based labels, so numbers
                // stay right without rebinding; onSwiped later reads this stored index.
                int n = src.position;
                src.position = dst.position;
                dst.position = n;

                src.number.setText(String.valueOf(src.position + 1));
                dst.number.setText(String.valueOf(dst.position + 1));

                // Remove then insert moves a single spot. For example, moving 0 to 2 in [A,B,C]
                // gives [B,C,A]. The rows the adapter binds move the same way, and the highlight
                // follows its row.
                SpotModel s = spots.remove(fromPos);

                spots.add(toPos, s);

                // The highlight is kept by item, not index. For example, with row 0 highlighted,
                // moving 0 to 2 makes position_previous 2, and with no highlight indexOf(null)
                // gives -1 again.
                SpotItem selected = position_previous > -1 ? spots_items.get(position_previous) : null;
                spots_items.add(toPos, spots_items.remove(fromPos));
                position_previous = spots_items.indexOf(selected);

                // This also fires the observer's onItemRangeMoved, which updates the defaults.
                recycler_view.getAdapter().notifyItemMoved(fromPos, toPos);

                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Uses the holder's stored index. refresh then rebuilds the rows and pulls the
                // highlight back into range if the last row went.
                int pos = ((ProgramSpotRecyclerViewAdapter.ViewHolder) viewHolder).position;
                spots.remove(pos);
                refresh();
            }
        };

        ItemTouchHelper touch_helper = new ItemTouchHelper(touch_handler);
        touch_helper.attachToRecyclerView(recycler_view);

        // Fills the rows from spots, which may already hold spots restored in onCreate.
        refresh();

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // spots is an ArrayList, which is Serializable; onCreate reads it back under the same key.
        outState.putSerializable( "spots", (Serializable) spots);
        outState.putInt( "position", position);
        outState.putInt( "position_previous", position_previous);
        super.onSaveInstanceState(outState);
    }

    /**
     * Rebuilds every row from spots and clamps the highlight to the new size. For example, a
     * highlight of 4 with 3 spots becomes 2, and with no spots it becomes -1, so nothing is
     * selected. The defaults are refreshed, then the adapter rebinds every row.
     */
    public void refresh()
    {
        spots_items.clear();

        for (SpotModel m : spots)
        {
            spots_items.add(new SpotItem(m));
        }

        if ( position_previous > -1) {
            if ( position_previous >= spots_items.size())
            {
                position_previous = spots_items.size() - 1;
            }
            if ( position_previous > -1)
            {
                spots_items.get(position_previous).setSelected(true);
            }
        }

        updateDefaultSpot();

        recycler_view.getAdapter().notifyDataSetChanged();
    }

    public void scrollBottom()
    {
        recycler_view.smoothScrollToPosition( spots_items.size()-1);
    }

    /**
     * Moves the highlight from position_previous to position; position must index an existing row.
     */
    private void updateSelection()
    {
        if ( position_previous > -1)
        {
            spots_items.get(position_previous).setSelected(false);
        }
        spots_items.get(position).setSelected(true);
        position_previous = position;
    }

    /**
     * Takes the defaults from the last spot, or from the presets when there are no spots.
     */
    protected void updateDefaultSpot()
    {
        if ( spots.size() > 0 )
        {
            interval_default = spots.get( spots.size()-1).getInterval();
            speed_default = spots.get(spots.size()-1).getSpeed();
            spin_default = spots.get(spots.size()-1).getSpin();
            horizontal_default = spots.get(spots.size()-1).getHorizontal();
            vertical_default = spots.get(spots.size()-1).getVertical();
        } else
        {
            interval_default = interval_preset.getValue();
            speed_default = speed_preset.getValue().intValue();
            spin_default = spin_preset.getValue().intValue();
            horizontal_default = horizontal_preset.getValue().intValue();
            vertical_default = vertical_preset.getValue().intValue();
        }
    }

    /**
     * Labels each preset value with mph or km/h per SpeedPreset.isMph() and opens the dialog at
     * the preset's current index. setTargetFragment sends the choice to onValueSelected as
     * ID_VIEW_SPEED.
     */
    public void openSpeedSelector()
    {
        PresetValueDialogFragment dialog = new PresetValueDialogFragment();

        dialog.setTitle( getString(R.string.preset_title_speed));

        final List<ValueItem> vs = new ArrayList<>();

        String[] v = speed_preset.getValuesFormatted();

        for ( int i = 0; i < v.length; i++)
        {
            ValueItem item = new ValueItem();

            item.setValue( v[i]);
            item.setMeasure( getString( SpeedPreset.isMph() ? R.string.preset_measure_mph_text : R.string.preset_measure_kmh_text));

            vs.add(item);
        }

        dialog.setValues( vs, speed_preset.getIndex());
        dialog.setTargetFragment(this, ID_VIEW_SPEED);
        dialog.show( getFragmentManager(), "speeds");
    }

    /**
     * Same as the speed selector but with no unit; the choice returns as ID_VIEW_SPIN.
     */
    public void openSpinSelector()
    {
        PresetValueDialogFragment dialog = new PresetValueDialogFragment();

        dialog.setTitle( getString(R.string.preset_title_spin));

        final List<ValueItem> vs = new ArrayList<>();

        String[] v = spin_preset.getValuesFormatted();

        for ( int i = 0; i < v.length; i++)
        {
            ValueItem item = new ValueItem();

            item.setValue( v[i]);

            vs.add(item);
        }

        dialog.setValues( vs, spin_preset.getIndex());
        dialog.setTargetFragment(this, ID_VIEW_SPIN);
        dialog.show( getFragmentManager(), "spins");
    }

    public void openIntervalSelector()
    {
        PresetValueDialogFragment dialog = new PresetValueDialogFragment();

        dialog.setTitle( getString(R.string.preset_title_interval));

        final List<ValueItem> vs = new ArrayList<>();

        String[] v = interval_preset.getValuesFormatted();

        for ( int i = 0; i < v.length; i++)
        {
            ValueItem item = new ValueItem();

            item.setValue( v[i]);

            vs.add(item);
        }

        dialog.setValues( vs, interval_preset.getIndex());
        dialog.setTargetFragment(this, ID_VIEW_INTERVAL);
        dialog.show( getFragmentManager(), "intervals");
    }

    public void openHorizontalSelector()
    {
        PresetValueDialogFragment dialog = new PresetValueDialogFragment();

        dialog.setTitle( getString(R.string.preset_title_horizontal));
        // The target is set before the values here, unlike the speed selector, but the dialog is
        // still shown only after both are set.
        dialog.setTargetFragment(this, ID_VIEW_HORIZONTAL);

        final List<ValueItem> vs = new ArrayList<>();

        String[] v = horizontal_preset.getValuesFormatted();

        for ( int i = 0; i < v.length; i++)
        {
            ValueItem item = new ValueItem();

            item.setValue( v[i]);

            vs.add(item);
        }

        dialog.setValues( vs, horizontal_preset.getIndex());
        dialog.show( getFragmentManager(), "horizontals");
    }

    public void openVerticalSelector()
    {
        PresetValueDialogFragment dialog = new PresetValueDialogFragment();

        dialog.setTitle( getString(R.string.preset_title_vertical));
        dialog.setTargetFragment(this, ID_VIEW_VERTICAL);

        final List<ValueItem> vs = new ArrayList<>();

        String[] v = vertical_preset.getValuesFormatted();

        for ( int i = 0; i < v.length; i++)
        {
            ValueItem item = new ValueItem();

            item.setValue( v[i]);

            vs.add(item);
        }

        dialog.setValues( vs, vertical_preset.getIndex());
        dialog.show( getFragmentManager(), "verticals");
    }

    /**
     * Loading the spot's speed into the preset first gives the dialog its starting index and the
     * base that a batch edit's offset is measured from.
     */
    @Override
    public void onSpeedTouch(int position) {
        this.position = position;
        SpotModel spot = spots.get(position);
        speed_preset.setValue( (double)spot.getSpeed());
        updateSelection();
        openSpeedSelector();
    }

    @Override
    public void onSpinTouch(int position) {
        this.position = position;
        SpotModel spot = spots.get(position);
        spin_preset.setValue( (double)spot.getSpin());
        updateSelection();
        openSpinSelector();
    }

    @Override
    public void onIntervalTouch(int position) {
        this.position = position;
        SpotModel spot = spots.get(position);
        interval_preset.setValue( spot.getInterval());
        updateSelection();
        openIntervalSelector();
    }

    @Override
    public void onHorizontalTouch(int position) {
        this.position = position;
        SpotModel spot = spots.get(position);
        horizontal_preset.setValue( (double)spot.getHorizontal());
        updateSelection();
        openHorizontalSelector();
    }

    @Override
    public void onVerticalTouch(int position) {
        this.position = position;
        SpotModel spot = spots.get(position);
        vertical_preset.setValue( (double)spot.getVertical());
        updateSelection();
        openVerticalSelector();
    }

    /**
     * A plain row tap only moves the highlight and opens no dialog.
     */
    @Override
    public void onSelection(int position) {
        this.position = position;
        updateSelection();
    }

    /**
     * Applies a dialog choice to the field named by view_id, then refreshes once for every branch.
     */
    @Override
    public void onValueSelected(int view_id, int index) {
        if ( view_id == ID_VIEW_INTERVAL)
        {
            if ( batch_edit )
            {
                // The offset is the chosen index minus the touched spot's index. Each spot's index
                // moves by it and is clamped to [0, getMaxIndex()]. For example, touched at 3 and
                // chose 5 gives an offset of 2, so a spot at 9 with a maximum of 10 goes to 10,
                // and one at 1 goes to 3. The preset ends on the last spot's value.
                int index_diff = (index - interval_preset.getIndex());
                for ( SpotModel s : spots )
                {
                    interval_preset.setValue( s.getInterval());
                    int idx = interval_preset.getIndex() + index_diff;
                    if ( idx < 0 )
                    {
                        idx = 0;
                    } else
                        if ( idx > (interval_preset.getMaxIndex()))
                    {
                        idx = interval_preset.getMaxIndex();
                    }
                    interval_preset.setIndex(idx);
                    double interval_value = interval_preset.getValue();
                    s.setInterval(interval_value);
                }
            } else {
                // Without batch edit only the spot at position changes, taking exactly the chosen
                // preset value.
                interval_preset.setIndex( index );
                spots.get(position).setInterval(interval_preset.getValue());
            }
        }else if ( view_id == ID_VIEW_SPEED)
        {
            if ( can_edit_spot_speed )
            {
                if (batch_edit) {
                    int index_diff = (index - speed_preset.getIndex());
                    for (SpotModel s : spots) {
                        speed_preset.setValue((double) s.getSpeed());
                        int idx = speed_preset.getIndex() + index_diff;
                        if (idx < 0) {
                            idx = 0;
                        } else if (idx > (speed_preset.getMaxIndex())) {
                            idx = speed_preset.getMaxIndex();
                        }
                        speed_preset.setIndex(idx);
                        int speed_value = speed_preset.getValue().intValue();
                        s.setSpeed(speed_value);
                    }
                } else {
                    speed_preset.setIndex(index);
                    spots.get(position).setSpeed(speed_preset.getValue().intValue());
                }
            } else
            {
                // Speed is not per spot here, so the one chosen speed replaces every spot's speed.
                speed_preset.setIndex( index);
                int speed = speed_preset.getValue().intValue();
                for ( SpotModel s : spots )
                {
                    s.setSpeed( speed );
                }
            }
        }else if ( view_id == ID_VIEW_SPIN)
        {
            if ( can_edit_spot_spin )
            {
                if (batch_edit) {
                    int index_diff = (index - spin_preset.getIndex());
                    for (SpotModel s : spots) {
                        spin_preset.setValue((double) s.getSpin());
                        int idx = spin_preset.getIndex() + index_diff;
                        if (idx < 0) {
                            idx = 0;
                        } else if (idx > (spin_preset.getMaxIndex())) {
                            idx = spin_preset.getMaxIndex();
                        }
                        spin_preset.setIndex(idx);
                        int spin_value = spin_preset.getValue().intValue();
                        s.setSpin(spin_value);
                    }
                } else {
                    spin_preset.setIndex(index);
                    spots.get(position).setSpin(spin_preset.getValue().intValue());
                }
            } else
            {
                // Likewise, the one chosen spin replaces every spot's spin.
                spin_preset.setIndex( index);
                int spin = spin_preset.getValue().intValue();
                for ( SpotModel s : spots )
                {
                    s.setSpin( spin );
                }
            }
        }else if ( view_id == ID_VIEW_HORIZONTAL)
        {
            // Same offset and clamping as the interval batch edit, applied to horizontal values.
            if ( batch_edit )
            {
                int index_diff = (index - horizontal_preset.getIndex());
                for ( SpotModel s : spots )
                {
                    horizontal_preset.setValue( (double)s.getHorizontal());
                    int idx = horizontal_preset.getIndex() + index_diff;
                    if ( idx < 0 )
                    {
                        idx = 0;
                    } else
                    if ( idx > (horizontal_preset.getMaxIndex()))
                    {
                        idx = horizontal_preset.getMaxIndex();
                    }
                    horizontal_preset.setIndex(idx);
                    int h_value = horizontal_preset.getValue().intValue();
                    s.setHorizontal( h_value);
                }
            } else {
                horizontal_preset.setIndex( index );
                spots.get(position).setHorizontal(horizontal_preset.getValue().intValue());
            }
        }else if ( view_id == ID_VIEW_VERTICAL)
        {
            // Same offset and clamping again, for vertical values.
            if ( batch_edit )
            {
                int index_diff = (index - vertical_preset.getIndex());
                for ( SpotModel s : spots )
                {
                    vertical_preset.setValue( (double)s.getVertical());
                    int idx = vertical_preset.getIndex() + index_diff;
                    if ( idx < 0 )
                    {
                        idx = 0;
                    } else
                    if ( idx > (vertical_preset.getMaxIndex()))
                    {
                        idx = vertical_preset.getMaxIndex();
                    }
                    vertical_preset.setIndex(idx);
                    int v_value = vertical_preset.getValue().intValue();
                    s.setVertical( v_value);
                }
            } else {
                vertical_preset.setIndex( index );
                spots.get(position).setVertical(vertical_preset.getValue().intValue());
            }
        }
        // Rebuilds the rows so edited values show, and updates the defaults in case the last spot
        // changed.
        refresh();
    }
}
