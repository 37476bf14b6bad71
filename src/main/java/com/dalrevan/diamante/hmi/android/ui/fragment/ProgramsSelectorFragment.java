/*
 * Lets the user switch between a preset editor and a custom program list, each a child fragment
 * swapped into one container, and passes the program either child picks on to the host through a
 * single listener. The two status buttons call openPresets or openPrograms, which only record the
 * target child and a pending-change flag. refreshUI then marks the matching button, shows or hides
 * the disabling overlay and commits the swap. Children are built lazily and reused; they get their
 * listener in onStart and lose it in onStop. The host activity must implement
 * ProgramsSelectorListener.
 */
package com.dalrevan.diamante.hmi.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.api.data.program.Preset;
import com.dalrevan.diamante.hmi.android.api.data.program.spot.preset.DiamantePreset;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.QueueSchema;
import com.dalrevan.diamante.hmi.android.ui.view.button.StatusButton;

import java.util.Map;

public class ProgramsSelectorFragment extends Fragment {

    /**
     * Callback to the host, fired with the queue schema of a saved preset or of a chosen custom
     * program.
     */
    public interface ProgramsSelectorListener {

        void onProgramSelected(QueueSchema queue);

    }

    ProgramsSelectorListener listener;
    public ProgramsSelectorListener getListener() {
        return listener;
    }
    public void setListener(ProgramsSelectorListener listener) {
        this.listener = listener;
    }

    /**
     * While false, refreshUI shows the overlay over the selector; the setter refreshes at once, so
     * it needs the view to have been created.
     */
    boolean enabled = true;
    public boolean isEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        refreshUI();
    }

    StatusButton button_presets;
    StatusButton button_programs;
    ViewGroup disable_overlay;

    ProgramsCustomFragment custom;
    ProgramsPresetFragment presets;
    ProgramsCustomFragment.ProgramsCustomListener programs_listener;
    ProgramsPresetFragment.ProgramsPresetListener presets_listener;

    /**
     * Set when fragment_current points at a child not yet committed to the container; refreshUI
     * consumes it and makes the replace transaction.
     */
    boolean fragment_changed = false;
    Fragment fragment_current;


    public ProgramsSelectorFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_programs_selector, container, false);

        button_presets = (StatusButton) view.findViewById(R.id.program_selector_presets);
        button_programs = (StatusButton) view.findViewById(R.id.program_selector_programs);
        disable_overlay = (ViewGroup) view.findViewById(R.id.progress_overlay);

        // Preset child callbacks: a saved preset is turned into its queue schema before being
        // forwarded, and invalid data is only shown as a toast.
        this.presets_listener = new ProgramsPresetFragment.ProgramsPresetListener() {
            @Override
            public void onPresetSaved(DiamantePreset preset) {
                if ( listener != null ) {
                    listener.onProgramSelected(preset.getQueueSchema());
                }
            }

            @Override
            public void onDataValid() {}

            @Override
            public void onDataInvalid(Map<Preset, String> messages) {
                // The preset's validation messages, one per value that does not hold.
                Toast.makeText(getContext(), TextUtils.join("\n", messages.values()), Toast.LENGTH_LONG).show();
            }
        };
        // Custom child callbacks forward the chosen queue unchanged.
        this.programs_listener = new ProgramsCustomFragment.ProgramsCustomListener() {
            @Override
            public void onProgramSelected(QueueSchema queue) {
                if ( listener != null ) {
                    listener.onProgramSelected(queue);
                }
            }
        };

        button_presets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPresets();
            }
        });
        button_programs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrograms();
            }
        });

        // On first creation the presets child is shown by default. After recreation the child
        // manager restores the child itself, so only the references are taken and no transaction
        // is made.
        if ( savedInstanceState == null ) {
            openPresets();
        }
        else {
            // The restored child is matched by type so later open calls compare against the right
            // reference; the other child stays null and is built if it is opened.
            fragment_current = getChildFragmentManager().findFragmentById(R.id.fragment_program_current);
            if (fragment_current instanceof ProgramsPresetFragment)
                presets = (ProgramsPresetFragment) fragment_current;
            else if (fragment_current instanceof ProgramsCustomFragment)
                custom = (ProgramsCustomFragment) fragment_current;
        }

        return view;
    }

    public void openPresets() {

        // Returns early when presets is already showing, so repeated taps make no transaction;
        // while presets is null, equals(null) is false and the child is created below.
        if ( fragment_current != null && fragment_current.equals(presets) ) return;

        if ( this.presets == null ) {
            this.presets = new ProgramsPresetFragment();
            this.presets.setListener(presets_listener);
        }
        // Flagged before refreshUI so that call commits exactly this switch; e.g. tapping programs
        // and then presets makes two replace transactions, one per tap.
        fragment_changed = true;
        fragment_current = presets;
        refreshUI();
    }

    public void openPrograms() {

        // Same guard as openPresets, applied to the custom child.
        if ( fragment_current != null && fragment_current.equals(custom) ) return;

        if ( this.custom == null ) {
            this.custom = new ProgramsCustomFragment();
            this.custom.setListener(programs_listener);
        }
        fragment_changed = true;
        fragment_current = custom;
        refreshUI();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context is cast to the listener type, so attaching to a host that does not implement
        // it throws ClassCastException.
        setListener((ProgramsSelectorListener)context);
    }

    @Override
    public void onDetach() {
        // Cleared before detaching so no program selection reaches a host that is going away.
        setListener(null);

        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-attaches the listener to the current child, which onStop cleared and which, after
        // recreation, is a restored instance that never got one.
        if ( fragment_current != null ) {
            if (fragment_current instanceof ProgramsPresetFragment)
                ((ProgramsPresetFragment) fragment_current).setListener(this.presets_listener);
            else if (fragment_current instanceof ProgramsCustomFragment)
                ((ProgramsCustomFragment) fragment_current).setListener(this.programs_listener);
        }

        refreshUI();
    }

    @Override
    public void onStop() {
        super.onStop();
        
        // Only the current child is detached; a cached child that is not showing keeps its
        // listener.
        if ( fragment_current != null ) {
            if (fragment_current instanceof ProgramsPresetFragment)
                ((ProgramsPresetFragment) fragment_current).setListener(null);
            else if (fragment_current instanceof ProgramsCustomFragment)
                ((ProgramsCustomFragment) fragment_current).setListener(null);
        }
    }

    /**
     * Uses views bound in onCreateView, so it must not run before the view exists.
     */
    public void refreshUI() {
        if ( enabled ) {
            disable_overlay.setVisibility(View.GONE);
        }
        else {
            disable_overlay.setVisibility(View.VISIBLE);
        }
        if ( this.fragment_current != null ) {
            if (fragment_current instanceof ProgramsPresetFragment) {
                button_presets.setStatus(true);
                button_programs.setStatus(false);
            } else if (fragment_current instanceof ProgramsCustomFragment) {
                button_programs.setStatus(true);
                button_presets.setStatus(false);
            }
        }
        else {
            button_presets.setStatus(false);
            button_programs.setStatus(false);
        }

        // The flag is cleared before committing so a second refreshUI call does not replace the
        // same child again; commit schedules the transaction rather than running it at once.
        if ( this.fragment_current != null && fragment_changed ) {
            fragment_changed = false;
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_program_current, fragment_current).commit();
        }
    }

}
