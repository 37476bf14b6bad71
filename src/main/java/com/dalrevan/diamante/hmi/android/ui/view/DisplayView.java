package com.dalrevan.diamante.hmi.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrevan.diamante.R;

/**
 * Shows a header, a value and a unit of measure, each styled from the DisplayView attributes.
 */
public class DisplayView extends LinearLayout {

	TextView header_view;
	String header;
	TextView value_view;
	String value;
	TextView measure_view;
	String measure;

	public DisplayView(Context context){
		super(context);
		init(null, 0);
	}

	public DisplayView(Context context, AttributeSet attrs){
		super(context, attrs);
		init(attrs, 0);
	}

	public DisplayView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle){

		// Inflate layout
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_display, this, true);

		header_view = view.findViewById(R.id.header);
		value_view = view.findViewById(R.id.value);
		measure_view = view.findViewById(R.id.measure);

		// Load attributes
		final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DisplayView, defStyle, 0);

		// Indices are positions in R.styleable.DisplayView. 0-3 are header text, color, size and
		// style, 4-7 the same for measure, and 8-11 the same for value.
		header = typedArray.getString(0);
		value = typedArray.getString(8);
		measure = typedArray.getString(4);

		// Use getDimensionPixelSize or getDimensionPixelOffset when dealing with
		// values that should fall on pixel boundaries.

		// Header
		if(typedArray.hasValue(0)){
			final String value = typedArray.getString(0);
			header_view.setText(value);
		}
		if(typedArray.hasValue(1)){
			final int color = typedArray.getColor(1, 0x00000000);
			header_view.setTextColor(color);
		}
		if(typedArray.hasValue(2)){
			// Sizes are read as whole pixels and applied in PX units, so density scaling is not
			// applied twice.
			final int size = typedArray.getDimensionPixelSize(2, 8);
			header_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		if(typedArray.hasValue(3)){
			final int style = typedArray.getInt(3, 0x00000000);
			header_view.setTypeface(header_view.getTypeface(), style);
		}

		// Measure
		if(typedArray.hasValue(4)){
			final String current_value = typedArray.getString(4);
			measure_view.setText(current_value);
		}
		if(typedArray.hasValue(5)){
			final int color = typedArray.getColor(5, 0x00000000);
			measure_view.setTextColor(color);
		}
		if(typedArray.hasValue(6)){
			final int size = typedArray.getDimensionPixelSize(6, 8);
			measure_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		if(typedArray.hasValue(7)){
			final int style = typedArray.getInt(7, 0x00000000);
			measure_view.setTypeface(measure_view.getTypeface(), style);
		}

		// Value
		if(typedArray.hasValue(8)){
			final String current_value = typedArray.getString(8);
			value_view.setText(current_value);
		}
		if(typedArray.hasValue(9)){
			final int color = typedArray.getColor(9, 0x00000000);
			value_view.setTextColor(color);
		}
		if(typedArray.hasValue(10)){
			final int size = typedArray.getDimensionPixelSize(10, 8);
			value_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		if(typedArray.hasValue(11)){
			final int style = typedArray.getInt(11, 0x00000000);
			value_view.setTypeface(value_view.getTypeface(), style);
		}

		// No reads may follow recycle.
		typedArray.recycle();

		// Update TextView if necessary
		invalidateTextPaintAndMeasurements();
	}

	/**
	 * Re-applies the stored fields to the text views, so these fields decide what is shown.
	 */
	private void invalidateTextPaintAndMeasurements(){
		header_view.setText(header);
		value_view.setText(value);
		measure_view.setText(measure);
	}


	public String getHeader(){
		return this.header;
	}

	/**
	 * Every setter stores its field and then rewrites all three views.
	 */
	public void setHitle(String header){
		this.header = header;
		invalidateTextPaintAndMeasurements();
	}

	public String getValue(){
		return this.value;
	}

	public void setValue(String value){
		this.value = value;
		invalidateTextPaintAndMeasurements();
	}

	public String getMeasure(){
		return this.measure;
	}

	public void setMeasure(String measure){
		this.measure = measure;
		invalidateTextPaintAndMeasurements();
	}
}
