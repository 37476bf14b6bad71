/*
 * A button with one custom on state that uses the button_status drawable when no background is
 * set. Its own click listener first calls any listener given through setOnClickListener, then
 * switches the button on if it is off. A click never switches it off; only setStatus(false) does.
 * setStatus updates the flag and refreshes the drawable state, and isOn reports it.
 */
package com.dalrevan.diamante.hmi.android.ui.view.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.dalrevan.diamante.R;

public class StatusButton extends AppCompatButton {
	private static String TAG = StatusButton.class.getSimpleName();

	private static final int[] STATE_ON = {R.attr.state_on};

	boolean status;

	private OnClickListener external_listener = null;
	private OnClickListener click_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (external_listener != null) {
				external_listener.onClick(v);
			}
			if (!status) {
				Log.d(TAG, "ON");
				setStatus(true);
			}
		}
	};

	public StatusButton(Context context) {
		super(context);
		status = false;
		init(null, 0);
	}

	public StatusButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		status = false;
		init(attrs, 0);
	}

	public StatusButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		status = false;
		init(attrs, defStyle);
		setStatus(false);
	}

	private void init(AttributeSet attrs, int defStyle) {
		final TypedArray da = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.background});

		final boolean background_exists = da.hasValue(0);
		da.recycle();
		if (!background_exists) {
			setBackgroundResource(R.drawable.button_status);
		}
		// Uses super so that the override below does not store the internal listener as the
		// external one.
		super.setOnClickListener(click_listener);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		external_listener = l;
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
		if (status) {
			mergeDrawableStates(drawableState, STATE_ON);
		}
		return drawableState;
	}

	public void setStatus(boolean status) {
		this.status = status;
		refreshDrawableState();
	}

	/**
	 * Reflects the last setStatus call, including the one a click makes.
	 */
	public boolean isOn() {
		return status;
	}
}
