/*
 * A button for a single preset that exposes three custom drawable states (selected, saved, has
 * spots) for its background to react to, and uses the button_program drawable when no background
 * is set. It installs its own click listener, which first calls any listener set through
 * setOnClickListener and then marks the button selected. A click never clears the selection; only
 * setActive(false) does. Each setter updates its flag and calls refreshDrawableState, which
 * rebuilds the state set through onCreateDrawableState.
 */
package com.dalrevan.diamante.hmi.android.ui.view.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.dalrevan.diamante.R;

/**
 * Button that represents a single preset
 */
public class ProgramButton extends AppCompatButton {
	private static final String TAG = "ProgramButton";
	private static final int[] STATE_SELECTED = {R.attr.state_selected};
	private static final int[] STATE_SAVED = {R.attr.state_saved};
	private static final int[] STATE_HAS_SPOTS = {R.attr.state_has_spots};

	boolean selected;
	boolean saved;
	boolean hasSpots;

	private OnClickListener external_listener = null;
	private OnClickListener click_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (external_listener != null) {
				external_listener.onClick(v);
			}
			if (!selected) {
				Log.d(TAG, "SELECTED");
				setActive(true);
			}
		}
	};


	public ProgramButton(Context context) {
		super(context);
		selected = false;
		saved = false;
		hasSpots = false;
		init(null, 0);
	}

	public ProgramButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		selected = false;
		saved = false;
		hasSpots = false;
		init(attrs, 0);
	}

	public ProgramButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		selected = false;
		saved = false;
		hasSpots = false;
		init(attrs, defStyle);
		setActive(false);
		setSaved(false);
		setHasSpots(false);
	}

	private void init(AttributeSet attrs, int defStyle) {
		final TypedArray da = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.background});

		final boolean background_exists = da.hasValue(0);
		da.recycle();
		if (!background_exists) {
			setBackgroundResource(R.drawable.button_program);
		}
		// Registered through super, because the overridden setOnClickListener would otherwise
		// store the internal listener as the external one.
		super.setOnClickListener(click_listener);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Only the outer callback is swapped. The internal listener stays registered, so clicking
		// an unselected button still selects it.
		external_listener = l;
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Three extra slots are reserved, one for each custom state that may be merged below.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
		if (selected) {
			mergeDrawableStates(drawableState, STATE_SELECTED);
		}
		if (saved) {
			mergeDrawableStates(drawableState, STATE_SAVED);
		}
		if (hasSpots) {
			mergeDrawableStates(drawableState, STATE_HAS_SPOTS);
		}
		return drawableState;
	}

	public void setActive(boolean status) {
		selected = status;
		refreshDrawableState();
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
		refreshDrawableState();
	}

	public void setHasSpots(boolean hasSpots) {
		this.hasSpots = hasSpots;
		refreshDrawableState();
	}
}
