/*
 * Wraps a status panel and a program selector, found as child fragments of its layout, and mirrors
 * two pieces of state into them: the current spot and an enabled flag. Every setter stores its
 * value and then calls refreshUI, so state set before the view exists is applied once onCreateView
 * looks the children up.
 */
package com.dalrevan.diamante.hmi.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.client.service.data.spot.Spot;

public class ProgramsFragment extends Fragment {

	ProgramsSelectorFragment programs_fragment;
	StatusSpotFragment queue_status_fragment;

	Spot spot = null;
	boolean enabled = true;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater layout_inflater, @Nullable ViewGroup view_group, @Nullable Bundle saved_state) {
		View view = layout_inflater.inflate(R.layout.fragment_programs, view_group, false);

		queue_status_fragment = (StatusSpotFragment) getChildFragmentManager().findFragmentById(R.id.fragment_status_spot);
		programs_fragment = (ProgramsSelectorFragment) getChildFragmentManager().findFragmentById(R.id.fragment_programs_selector);

		refreshUI();
		return view;
	}

	public void setCurrentSpot(Spot spot) {
		this.spot = spot;
		refreshUI();
	}

	public void clearCurrentSpot() {
		this.spot = null;
		refreshUI();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		refreshUI();
	}

	public void refreshUI() {
		if (queue_status_fragment != null) {
			// The status panel is enabled exactly when the selector is disabled, so only one of
			// the two children is active at any time.
			queue_status_fragment.setEnabled(!enabled);
			if (spot != null) {
				queue_status_fragment.setSpot(spot);
			}
			else {
				queue_status_fragment.clear();
			}
		}
		if (programs_fragment != null) {
			programs_fragment.setEnabled(enabled);
		}
	}
}
