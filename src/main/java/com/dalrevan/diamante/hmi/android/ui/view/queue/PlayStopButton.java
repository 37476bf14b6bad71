/*
 * An image button that flips between stop and play on each click and exposes the current mode as a
 * custom drawable state for selectors. It installs its own click listener on the superclass and
 * keeps any listener set by callers as a secondary one, so the toggle cannot be replaced from
 * outside.
 */
package com.dalrevan.diamante.hmi.android.ui.view.queue;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.dalrevan.diamante.R;

public class PlayStopButton extends AppCompatImageButton {

  private static String TAG = PlayStopButton.class.getSimpleName();

  private final static int[] STATE_PLAY    = {R.attr.state_play};
  private final static int[] STATE_STOP = {R.attr.state_stop};

  public PlayStopButton(Context context) {
    super(context);
    init(null, 0);
  }

  public PlayStopButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs, 0);
  }

  public PlayStopButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs, defStyle);
    // Only this constructor starts in play mode; the other two keep the field's stopped default.
    setStopped(false);
  }

  private void init(AttributeSet attrs, int defStyle) {
    // Because we use our own click listener, process internal states changes
    // Let the view use our click listener
    super.setOnClickListener(click_listener);
  }

  boolean stopped = true;

  private OnClickListener external_listener = null;

  private OnClickListener click_listener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      // The caller's listener runs before the toggle, so isStopped() inside it still reports the
      // state from before this click.
      if (external_listener!=null) external_listener.onClick(v);
      if (stopped) {
        Log.d(TAG, "PLAY");
        setStopped(false);
      }
      else {
        Log.d(TAG, "STOP");
        setStopped(true);
      }
    }
  };

  @Override
  public void setOnClickListener(OnClickListener l) {
    // Stores the listener instead of passing it to the superclass, which keeps the internal toggle
    // listener attached.
    external_listener = l;
  }

  @Override
  public int[] onCreateDrawableState(int extraSpace) {
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
    if (stopped) {
      mergeDrawableStates(drawableState, STATE_STOP);
    }
    else {
      mergeDrawableStates(drawableState, STATE_PLAY);
    }
    return drawableState;
  }

  public void setStopped(boolean stopped) {
    this.stopped = stopped;
    refreshDrawableState();
  }

  /**
   * Inverse form of setStopped: setPlay(true) stores stopped as false.
   */
  public void setPlay(boolean play) {
    this.stopped = !play;
    refreshDrawableState();
  }

  public boolean isStopped() {
    return this.stopped;
  }
}
