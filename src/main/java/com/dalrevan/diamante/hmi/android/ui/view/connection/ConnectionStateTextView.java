/*
 * A text view that shows one of two strings and exposes a matching custom drawable state, so
 * selectors in the layout can restyle it by connection status. The layout's attributes supply both
 * strings and the caps setting. setConnected stores the flag, swaps the text and calls
 * refreshDrawableState, which leads back into onCreateDrawableState.
 */
package com.dalrevan.diamante.hmi.android.ui.view.connection;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dalrevan.diamante.R;

public class ConnectionStateTextView extends AppCompatTextView {
  private final static int[] STATE_CONNECTED    = {R.attr.state_connected};
  private final static int[] STATE_DISCONNECTED = {R.attr.state_disconnected};

  public ConnectionStateTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, 0);
  }

  /**
   * Field initializers run after the superclass constructor returns and before init, so the
   * attribute values read in init replace these defaults.
   */
  boolean connected = false;

  String text_connected = "connected";
  String text_disconnected = "not connected";

  private void init(Context context, AttributeSet attrs, int defStyle) {
    TypedArray a = getContext().obtainStyledAttributes(
        attrs, R.styleable.ConnectionStateTextView, defStyle, 0);
    
    // An attribute left out of the XML yields null, and the view then shows empty text.
    text_connected = a.getString(R.styleable.ConnectionStateTextView_connectedText);
    text_disconnected = a.getString(R.styleable.ConnectionStateTextView_disconnectedText);

    a.recycle();

    int allCapsAttr[] = {android.R.attr.textAllCaps};
    TypedArray da = getContext().obtainStyledAttributes(
            attrs, allCapsAttr);
    
    // Upper case is used when the layout leaves textAllCaps unset.
    boolean allCaps = da.getBoolean(0,true);
    da.recycle();
    this.setAllCaps(allCaps);

    // Starts every instance disconnected, replacing any text from the layout with the disconnected
    // string.
    setConnected(false);

  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace) {
    // Exactly one of the two states is merged, so a selector sees either connected or
    // disconnected, never both.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
    if (connected) {
      mergeDrawableStates(drawableState, STATE_CONNECTED);
    }
    else {
      mergeDrawableStates(drawableState, STATE_DISCONNECTED);
    }
    return drawableState;
  }

  public void setConnected(boolean connected) {
    this.connected = connected;

    // Set text as appropiate
    if(this.connected)
      this.setText(text_connected);
    else
      this.setText(text_disconnected);

    refreshDrawableState();
  }

  public boolean isConnected() {
    return this.connected;
  }
}
