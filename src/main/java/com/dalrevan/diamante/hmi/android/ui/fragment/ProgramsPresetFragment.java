/*
 * Lets the user edit a DiamantePreset made of a type, speed, spin, interval and two
 * horizontal/vertical positions. Tapping a field's area opens a PresetValueDialogFragment listing
 * that field's formatted values; the choice comes back through onValueSelected, keyed by the
 * ID_VIEW_* request code given to setTargetFragment. refreshUI rewrites every label, enables
 * position fields by preset type, validates and notifies the listener, and shows the buttons only
 * while the preset is new or modified. Confirm snapshots the preset and cancel reverts to the
 * snapshot. Field indexes are loaded from SharedPreferences in onStart and written back in onStop.
 */
package com.dalrevan.diamante.hmi.android.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.api.data.program.Preset;
import com.dalrevan.diamante.hmi.android.api.data.program.PresetTypes;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.DiamantePreset;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.SpeedPreset;
import com.dalrevan.diamante.hmi.android.ui.fragment.data.ValueItem;
import com.dalrevan.diamante.hmi.android.ui.fragment.presets.PresetValueDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProgramsPresetFragment extends Fragment implements PresetValueDialogFragment.PresetValueDialogFragmentListener {

    private static String TAG = ProgramsPresetFragment.class.getSimpleName();

    /**
     * Request codes handed to setTargetFragment so that onValueSelected can tell which preset
     * field a dialog choice belongs to; they must stay distinct from one another.
     */
    public static final int ID_VIEW_INTERVAL = 1;
    public static final int ID_VIEW_SPEED = 2;
    public static final int ID_VIEW_SPIN = 3;
    public static final int ID_VIEW_HORIZONTAL1 = 4;
    public static final int ID_VIEW_VERTICAL1 = 5;
    public static final int ID_VIEW_HORIZONTAL2 = 6;
    public static final int ID_VIEW_VERTICAL2 = 7;
    public static final int ID_VIEW_TYPE = 8;

    /**
     * Text colors for the position values: the enabled color is read from the layout in
     * onCreateView and the disabled color from a resource, and refreshUI switches between them.
     */
    int color_position_value_enabled;
    int color_position_value_disabled;

    /**
     * Keys for the saved field indexes; KEY_VERSION holds PRESET_SAVE_VERSION so that
     * loadSavedState can drop data saved with a version below 1, including data saved with no
     * version at all.
     */
    private static String KEY_VERSION = "preset_version";
    private static String KEY_TYPE = "preset_type";
    private static String KEY_SPEED = "preset_speed";
    private static String KEY_SPIN = "preset_spin";
    private static String KEY_INTERVAL = "preset_interval";
    private static String KEY_P1H = "preset_h1";
    private static String KEY_P2H = "preset_h2";
    private static String KEY_P1V = "preset_v1";
    private static String KEY_P2V = "preset_v2";
    private static int PRESET_SAVE_VERSION = 1;

    /**
     * onDataValid and onDataInvalid are called on every refreshUI, from the result of
     * validateData, with a map from each failing field to its message; onPresetSaved is called
     * after confirm has taken the snapshot.
     */
    public interface ProgramsPresetListener {
        void onDataValid();
        void onDataInvalid(Map<Preset, String> errors);
        void onPresetSaved(DiamantePreset preset);
    }

    /**
     * May be null, and every call site checks it, so the fragment also works without a host
     * listener.
     */
    ProgramsPresetListener listener;

    SharedPreferences preferences;
    /**
     * The preset being edited. It is null until onCreateView runs, so the getters, setters and
     * refreshUI must not be called before the view exists.
     */
    DiamantePreset preset;

    TextView type_view, type_description_view;
    TextView speed_view, speed_measure_view, spin_view, interval_view;
    TextView position1_h_view, position1_v_view, position2_h_view, position2_v_view;
    ViewGroup type_area, speed_area, spin_area, interval_area;
    ViewGroup position1_h_area, position1_v_area;
    ViewGroup position2_h_area, position2_v_area;
    ViewGroup buttons_area;
    Button button_confirm, button_cancel;

    /**
     * The dialog opened last; each selector replaces it with a new instance.
     */
    PresetValueDialogFragment dialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater layout_inflater, @Nullable ViewGroup view_group, @Nullable Bundle saved_state) {
        View view = layout_inflater.inflate(R.layout.fragment_programs_presets, view_group, false);

        preferences = getContext().getSharedPreferences(getString(R.string.preferences_name), Context.MODE_PRIVATE);
        // A fresh preset is built each time the view is created, and onStart then overlays the
        // indexes saved in preferences.
        preset = new DiamantePreset(getContext());

        type_view = (TextView) view.findViewById(R.id.program_name);
        type_description_view = (TextView) view.findViewById(R.id.program_description);
        speed_view = (TextView) view.findViewById(R.id.preset_speed);
        speed_measure_view = (TextView) view.findViewById(R.id.preset_speed_measure);
        spin_view = (TextView) view.findViewById(R.id.preset_spin);
        interval_view = (TextView) view.findViewById(R.id.preset_interval);
        position1_h_view = (TextView) view.findViewById(R.id.preset_pos1_h);
        position1_v_view = (TextView) view.findViewById(R.id.preset_pos1_v);
        position2_h_view = (TextView) view.findViewById(R.id.preset_pos2_h);
        position2_v_view = (TextView) view.findViewById(R.id.preset_pos2_v);

        type_area = (ViewGroup) view.findViewById(R.id.preset_mode_area);
        speed_area = (ViewGroup) view.findViewById(R.id.preset_speed_area);
        spin_area = (ViewGroup) view.findViewById(R.id.preset_spin_area);
        interval_area = (ViewGroup) view.findViewById(R.id.preset_interval_area);
        position1_h_area = (ViewGroup) view.findViewById(R.id.preset_p1h_area);
        position1_v_area = (ViewGroup) view.findViewById(R.id.preset_p1v_area);
        position2_h_area = (ViewGroup) view.findViewById(R.id.preset_p2h_area);
        position2_v_area = (ViewGroup) view.findViewById(R.id.preset_p2v_area);
        buttons_area = (ViewGroup) view.findViewById(R.id.buttons_group);
        button_confirm = (Button) view.findViewById(R.id.button_confirm);
        button_cancel = (Button) view.findViewById(R.id.button_cancel);

        button_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyChanges();
            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discardChanges();
            }
        });
        type_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openModesSelector();
            }
        });
        speed_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSpeedSelector();
            }
        });
        spin_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSpinSelector();
            }
        });
        interval_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openIntervalSelector();
            }
        });
        position1_h_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position areas open their selector only when the value view is enabled, and
                // refreshUI sets that enabled state from the preset type. Each area passes its own
                // request code and Preset, so one selector method serves both positions.
                if (position1_h_view.isEnabled()) {
                    openHorizontalSelector(ID_VIEW_HORIZONTAL1, preset.getPosition1H(), getString(R.string.preset_p1));
                }
            }
        });
        position1_v_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position1_v_view.isEnabled()) {
                    openVerticalSelector(ID_VIEW_VERTICAL1, preset.getPosition1V(), getString(R.string.preset_p1));
                }
            }
        });
        position2_h_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position2_h_view.isEnabled()) {
                    openHorizontalSelector(ID_VIEW_HORIZONTAL2, preset.getPosition2H(), getString(R.string.preset_p2));
                }
            }
        });
        position2_v_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position2_v_view.isEnabled()) {
                    openVerticalSelector(ID_VIEW_VERTICAL2, preset.getPosition2V(), getString(R.string.preset_p2));
                }
            }
        });

        // The unit label is chosen once, when the view is created; the speed dialog picks the same
        // unit again for each of its items.
        if (!SpeedPreset.isMph()) {
            speed_measure_view.setText(getString(R.string.preset_measure_kmh_text));
        }
        else {
            speed_measure_view.setText(getString(R.string.preset_measure_mph_text));
        }

        // The enabled color is captured here, before any refreshUI call has recolored the view;
        // onStart runs refreshUI only after onCreateView has finished.
        color_position_value_enabled = position1_h_view.getCurrentTextColor();
        color_position_value_disabled = ContextCompat.getColor(getContext(), R.color.colorDisabledText);

        return view;
    }

    /**
     * The snapshot is taken before the listener is told, so the listener receives the committed
     * preset. refreshUI then checks isModified and isNew again to decide whether the buttons stay
     * visible.
     */
    public void applyChanges() {
        preset.takeSnapshot();
        if (listener != null) {
            listener.onPresetSaved(preset);
        }
        refreshUI();
    }

    /**
     * Restores the preset from its last snapshot and redraws, which also calls the validation
     * callbacks again.
     */
    public void discardChanges() {
        preset.revertSnapshot();
        refreshUI();
    }

    public ProgramsPresetListener getListener() {
        return listener;
    }

    public void setListener(ProgramsPresetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any exception while loading is swallowed. The preset keeps the defaults plus whatever
        // fields were applied before the throw, and the UI is still redrawn.
        try {
            loadSavedState();
        } catch (Exception e) {
        }
        refreshUI();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves on every stop, so the current edits are in preferences even if they were never
        // confirmed.
        saveState();
    }

    public PresetTypes getPresetType() {
        return (preset.getTypeValue());
    }

    /**
     * Setters here take field values rather than list indexes. Each one redraws, so the labels,
     * enabled states, validation callbacks and buttons stay in step with the preset.
     */
    public void setPresetType(PresetTypes preset_type) {
        this.preset.setTypeValue(preset_type);
        refreshUI();
    }

    /**
     * Builds one ValueItem per formatted type value, paired with the description at the same
     * index. The current index is preselected, and ID_VIEW_TYPE routes the choice back to
     * onValueSelected, where the same position is used as the index.
     */
    public void openModesSelector() {
        dialog = new PresetValueDialogFragment();
        dialog.setTitle(getString(R.string.preset_title_type));
        List<ValueItem> vs = new ArrayList<>();

        String[] v = preset.getType().getValuesFormatted();
        for (int i = 0; i < v.length; i++) {
            ValueItem item = new ValueItem();
            item.setValue(v[i]);
            item.setDescription(preset.getType().getDescriptionFormatted(i));
            vs.add(item);
        }

        dialog.setValues(vs, preset.getType().getIndex());
        dialog.setTargetFragment(this, ID_VIEW_TYPE);
        dialog.show(getFragmentManager(), "modes");
    }

    /**
     * Like the type selector, but every item carries the speed unit (mph or km/h) instead of a
     * description.
     */
    public void openSpeedSelector() {
        dialog = new PresetValueDialogFragment();
        dialog.setTitle(getString(R.string.preset_title_speed));
        List<ValueItem> vs = new ArrayList<>();

        String[] v = preset.getSpeed().getValuesFormatted();
        for (int i = 0; i < v.length; i++) {
            ValueItem item = new ValueItem();
            item.setValue(v[i]);
            item.setMeasure(getString(SpeedPreset.isMph() ? R.string.preset_measure_mph_text : R.string.preset_measure_kmh_text));
            vs.add(item);
        }

        dialog.setValues(vs, preset.getSpeed().getIndex());
        dialog.setTargetFragment(this, ID_VIEW_SPEED);
        dialog.show(getFragmentManager(), "speeds");
    }

    /**
     * Spin items carry only the formatted value; the list order defines the index returned to
     * onValueSelected.
     */
    public void openSpinSelector() {
        dialog = new PresetValueDialogFragment();
        dialog.setTitle(getString(R.string.preset_title_spin));
        List<ValueItem> vs = new ArrayList<>();

        String[] v = preset.getSpin().getValuesFormatted();
        for (int i = 0; i < v.length; i++) {
            ValueItem item = new ValueItem();
            item.setValue(v[i]);
            vs.add(item);
        }

        dialog.setValues(vs, preset.getSpin().getIndex());
        dialog.setTargetFragment(this, ID_VIEW_SPIN);
        dialog.show(getFragmentManager(), "spins");
    }

    /**
     * Interval items carry only the formatted value, and ID_VIEW_INTERVAL sends the choice back to
     * setInterval as an index.
     */
    public void openIntervalSelector() {
        dialog = new PresetValueDialogFragment();
        dialog.setTitle(getString(R.string.preset_title_interval));
        List<ValueItem> vs = new ArrayList<>();

        String[] v = preset.getInterval().getValuesFormatted();
        for (int i = 0; i < v.length; i++) {
            ValueItem item = new ValueItem();
            item.setValue(v[i]);
            vs.add(item);
        }

        dialog.setValues(vs, preset.getInterval().getIndex());
        dialog.setTargetFragment(this, ID_VIEW_INTERVAL);
        dialog.show(getFragmentManager(), "intervals");
    }

    /**
     * The title joins the horizontal title with the position label passed in. view_id is
     * ID_VIEW_HORIZONTAL1 or ID_VIEW_HORIZONTAL2 from the click handlers, and it decides which
     * position onValueSelected updates.
     */
    public void openHorizontalSelector(int view_id, Preset preset_h, String title) {
        dialog = new PresetValueDialogFragment();
        dialog.setTitle(String.format("%s %s", getString(R.string.preset_title_horizontal), title));
        dialog.setTargetFragment(this, view_id);
        List<ValueItem> vs = new ArrayList<>();

        String[] v = preset_h.getValuesFormatted();
        for (int i = 0; i < v.length; i++) {
            ValueItem item = new ValueItem();
            item.setValue(v[i]);
            vs.add(item);
        }

        dialog.setValues(vs, preset_h.getIndex());
        dialog.show(getFragmentManager(), "horizontals");
    }

    /**
     * The vertical counterpart of openHorizontalSelector; the caller passes ID_VIEW_VERTICAL1 or
     * ID_VIEW_VERTICAL2 together with that position's Preset.
     */
    public void openVerticalSelector(int view_id, Preset preset_v, String title) {
        dialog = new PresetValueDialogFragment();
        dialog.setTitle(String.format("%s %s", getString(R.string.preset_title_vertical), title));
        dialog.setTargetFragment(this, view_id);
        List<ValueItem> vs = new ArrayList<>();

        String[] v = preset_v.getValuesFormatted();
        for (int i = 0; i < v.length; i++) {
            ValueItem item = new ValueItem();
            item.setValue(v[i]);
            vs.add(item);
        }

        dialog.setValues(vs, preset_v.getIndex());
        dialog.show(getFragmentManager(), "verticals");
    }

    public double getInterval() {
        return (preset.getIntervalValue());
    }

    public void setInterval(double interval) {
        preset.setIntervalValue(interval);
        refreshUI();
    }

    public int getSpeed() {
        return (preset.getSpeedValue());
    }

    public void setSpeed(int speed) {
        preset.setSpeedValue(speed);
        refreshUI();
    }

    public int getSpin() {
        return (preset.getSpinValue());
    }

    public void setSpin(int spin) {
        preset.setSpinValue(spin);
        refreshUI();
    }

    public int getPosition1H() {
        return (preset.getPosition1HValue());
    }

    public void setPosition1H(int pos1_h) {
        preset.setPosition1HValue(pos1_h);
        refreshUI();
    }

    public int getPosition1V() {
        return (preset.getPosition1VValue());
    }

    public void setPosition1V(int pos1_v) {
        preset.setPosition1VValue(pos1_v);
        refreshUI();
    }

    public int getPosition2H() {
        return (preset.getPosition2HValue());
    }

    public void setPosition2H(int pos2_h) {
        preset.setPosition2HValue(pos2_h);
        refreshUI();
    }

    public int getPosition2V() {
        return (preset.getPosition2VValue());
    }

    public void setPosition2V(int pos2_v) {
        preset.setPosition2VValue(pos2_v);
        refreshUI();
    }

    /**
     * Whether the preset type uses a second horizontal or vertical position; refreshUI uses the
     * same checks to enable the position 2 fields.
     */
    public boolean hasPosition2H() {
        return (preset.hasPosition2H());
    }

    public boolean hasPosition2V() {
        return (preset.hasPosition2V());
    }

    /**
     * Reads the indexes written by saveState and passes them to the index setters (setType,
     * setSpeed, and so on), not to the value setters. A key that is absent leaves that field at
     * the preset's default.
     */
    public void loadSavedState() {
        int saved_version = preferences.getInt(KEY_VERSION, 0);
        // With no saved version the read gives 0, so all field keys are removed. The version key
        // itself is written only by saveState. For example, on a first run nothing is stored, the
        // removes do nothing, and every field keeps its default.
        if (saved_version < 1) {
            // saved data older than version 1 is removed
            SharedPreferences.Editor prefs = preferences.edit();
            prefs.remove(KEY_TYPE);
            prefs.remove(KEY_INTERVAL);
            prefs.remove(KEY_SPEED);
            prefs.remove(KEY_SPIN);
            prefs.remove(KEY_P1H);
            prefs.remove(KEY_P1V);
            prefs.remove(KEY_P2H);
            prefs.remove(KEY_P2V);
            // Committed before the contains checks below, so the removed keys read as absent.
            prefs.commit();
        }

        if (preferences.contains(KEY_TYPE)) {
            preset.setType(preferences.getInt(KEY_TYPE, 0));
        }
        if (preferences.contains(KEY_INTERVAL)) {
            preset.setInterval(preferences.getInt(KEY_INTERVAL, 0));
        }
        if (preferences.contains(KEY_SPEED)) {
            preset.setSpeed(preferences.getInt(KEY_SPEED, 0));
        }
        if (preferences.contains(KEY_SPIN)) {
            preset.setSpin(preferences.getInt(KEY_SPIN, 0));
        }
        if (preferences.contains(KEY_P1H)) {
            preset.setPosition1H(preferences.getInt(KEY_P1H, 0));
        }
        if (preferences.contains(KEY_P1V)) {
            preset.setPosition1V(preferences.getInt(KEY_P1V, 0));
        }
        if (preferences.contains(KEY_P2H)) {
            preset.setPosition2H(preferences.getInt(KEY_P2H, 0));
        }
        if (preferences.contains(KEY_P2V)) {
            preset.setPosition2V(preferences.getInt(KEY_P2V, 0));
        }
    }

    /**
     * Stores the format version and each field's current list index (not its value), matching what
     * loadSavedState expects. commit writes synchronously on the calling thread.
     */
    public void saveState() {
        SharedPreferences.Editor prefs = preferences.edit();
        prefs.putInt(KEY_VERSION, PRESET_SAVE_VERSION);
        prefs.putInt(KEY_TYPE, preset.getType().getIndex());
        prefs.putInt(KEY_INTERVAL, preset.getInterval().getIndex());
        prefs.putInt(KEY_SPEED, preset.getSpeed().getIndex());
        prefs.putInt(KEY_SPIN, preset.getSpin().getIndex());
        prefs.putInt(KEY_P1H, preset.getPosition1H().getIndex());
        prefs.putInt(KEY_P1V, preset.getPosition1V().getIndex());
        prefs.putInt(KEY_P2H, preset.getPosition2H().getIndex());
        prefs.putInt(KEY_P2V, preset.getPosition2V().getIndex());
        prefs.commit();
    }

    /**
     * Redraws the whole form from the preset and must run after onCreateView has bound the views.
     * Labels come first, then enabled states, then colors that depend on those states, then
     * validation and button visibility.
     */
    protected void refreshUI() {
        type_view.setText(preset.getType().getValueFormatted());
        type_description_view.setText(preset.getType().getDescriptionFormatted());
        speed_view.setText(preset.getSpeed().getValueFormatted());
        spin_view.setText(preset.getSpin().getValueFormatted());
        interval_view.setText(preset.getInterval().getValueFormatted());

        position1_h_view.setText(preset.getPosition1H().getValueFormatted());
        position1_v_view.setText(preset.getPosition1V().getValueFormatted());
        position2_h_view.setText(preset.getPosition2H().getValueFormatted());
        position2_v_view.setText(preset.getPosition2V().getValueFormatted());

        // NONE disables position 1 horizontal and both position 2 fields. The ALTERNATE_H types
        // disable both horizontals and keep the position 2 vertical only if the preset has one.
        // Any other type enables position 1 horizontal and enables each position 2 field the
        // preset has. Position 1 vertical is not touched here.
        switch (getPresetType()) {
            case NONE: {
                position1_h_view.setEnabled(false);
                position2_h_view.setEnabled(false);
                position2_v_view.setEnabled(false);
                break;
            }
            case ALTERNATE_H3:
            case ALTERNATE_H6:
            case ALTERNATE_H10: {
                position1_h_view.setEnabled(false);
                position2_h_view.setEnabled(false);
                position2_v_view.setEnabled(preset.hasPosition2V());
                break;
            }
            default: {
                position1_h_view.setEnabled(true);
                position2_h_view.setEnabled(preset.hasPosition2H());
                position2_v_view.setEnabled(preset.hasPosition2V());
                break;
            }
        }

        // refresh indication text color
        if (position1_h_view.isEnabled()) {
            // Must follow the switch, because each color mirrors the enabled state just set.
            // Disabled values are greyed, which matches the click handlers ignoring taps on them.
            position1_h_view.setTextColor(color_position_value_enabled);
        }
        else {
            position1_h_view.setTextColor(color_position_value_disabled);
        }
        if (position1_v_view.isEnabled()) {
            position1_v_view.setTextColor(color_position_value_enabled);
        } else {
            position1_v_view.setTextColor(color_position_value_disabled);
        }
        if (position2_h_view.isEnabled()) {
            position2_h_view.setTextColor(color_position_value_enabled);
        } else {
            position2_h_view.setTextColor(color_position_value_disabled);
        }
        if (position2_v_view.isEnabled()) {
            position2_v_view.setTextColor(color_position_value_enabled);
        } else {
            position2_v_view.setTextColor(color_position_value_disabled);
        }

        if (listener != null) {
            // Validation runs only when a listener is set; an empty map means every field is
            // valid.
            Map<Preset, String> errors = validateData();
            if (errors.size() == 0) {
                listener.onDataValid();
            }
            else {
                listener.onDataInvalid(errors);
            }
        }
        // The confirm/cancel row appears once the preset differs from its snapshot or has never
        // been saved. For a new preset only confirm is shown, since cancel is hidden.
        buttons_area.setVisibility(preset.isModified() || preset.isNew() ? View.VISIBLE : View.GONE);
        button_cancel.setVisibility(preset.isNew() ? View.GONE : View.VISIBLE);
    }

    public Map<Preset, String> validateData() {
        // isValid is called to fill the preset's error map, and its boolean result is ignored;
        // getErrors then returns that map.
        preset.isValid();
        return(preset.getErrors());
    }

    @Override
    public void onValueSelected(int view_id, int index) {
        // view_id is the request code set with setTargetFragment, and index is a position in the
        // list the dialog was given, which follows getValuesFormatted order. So each branch calls
        // the index setter. An unknown id changes nothing but still redraws.
        if (view_id == ID_VIEW_TYPE) {
            preset.setType(index);
        }
        else if (view_id == ID_VIEW_SPEED) {
            preset.setSpeed(index);
        }
        else if (view_id == ID_VIEW_SPIN) {
            preset.setSpin(index);
        }
        else if (view_id == ID_VIEW_INTERVAL) {
            preset.setInterval(index);
        }
        else if (view_id == ID_VIEW_HORIZONTAL1) {
            preset.setPosition1H(index);
        }
        else if (view_id == ID_VIEW_VERTICAL1) {
            preset.setPosition1V(index);
        }
        else if (view_id == ID_VIEW_HORIZONTAL2) {
            preset.setPosition2H(index);
        }
        else if (view_id == ID_VIEW_VERTICAL2) {
            preset.setPosition2V(index);
        }
        refreshUI();
    }

}
