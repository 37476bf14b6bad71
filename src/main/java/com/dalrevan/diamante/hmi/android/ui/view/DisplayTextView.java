/*
 * A text view that falls back to the bundled font asset whenever neither the layout nor the theme
 * sets android:typeface.
 */
package com.dalrevan.diamante.hmi.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class DisplayTextView extends AppCompatTextView {

	public DisplayTextView(Context context){
		super(context);
		init(null, 0);
	}

	public DisplayTextView(Context context, AttributeSet attrs){
		super(context, attrs);
		init(attrs, 0);
	}

	public DisplayTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	public void init(AttributeSet attrs, int defStyle){
		// Load attributes
		final TypedArray da = getContext().obtainStyledAttributes(attrs, new int[]{ android.R.attr.typeface });

		// Index 0 of the one-entry array is the typeface attribute. Only the presence flag is
		// kept, so the array can be recycled before the font is loaded.
		final boolean typeface_exists = da.hasValue(0);
		da.recycle();
		if(!typeface_exists){
			setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DS-DIGIB.ttf"));
		}
	}
}
