/*
 * An image view that adds a custom licensed drawable state while its flag is set, so a selector
 * drawable can swap images; setLicensed stores the flag and refreshes the state.
 */
package com.dalrevan.diamante.hmi.android.ui.view.connection;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalrevan.diamante.R;

public class MachineLicensedImageView extends AppCompatImageView {
  private final static int[] STATE_LICENSED = {R.attr.state_licensed};

  public MachineLicensedImageView(Context context) {
    super(context);
  }

  public MachineLicensedImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MachineLicensedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  boolean licensed = false;

  @Override
  public int[] onCreateDrawableState(int extraSpace) {
    // One extra slot holds the licensed state; when the view is unlicensed nothing is merged, so
    // selectors fall through to items without that state.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (licensed) {
      mergeDrawableStates(drawableState, STATE_LICENSED);
    }
    return drawableState;
  }

  public void setLicensed(boolean licensed) {
    this.licensed = licensed;
    refreshDrawableState();
  }

  public boolean isLicensed() {
    return this.licensed;
  }
}
