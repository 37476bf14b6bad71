/*
 * A compound view that inflates header, value and measure TextViews into itself and lets each part
 * be styled from XML attributes. The text for the three parts lives in fields. init reads the
 * attributes once, and each setter stores its field and then rewrites all three views from the
 * fields, so the fields decide what is displayed.
 */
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
		// With attachToRoot true, inflate returns this view itself, so the lookups below search
		// the inflated children.
		View view = inflater.inflate(R.layout.view_display, this, true);

		header_view = view.findViewById(R.id.header);
		value_view = view.findViewById(R.id.value);
		measure_view = view.findViewById(R.id.measure);

		// Load attributes
		final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DisplayView, defStyle, 0);

		// An absent text attribute leaves its field null, which the TextView shows as empty text
		// once the fields are applied.
		header = typedArray.getString(R.styleable.DisplayView_headerText);
		value = typedArray.getString(R.styleable.DisplayView_valueText);
		measure = typedArray.getString(R.styleable.DisplayView_measureText);

		// Use getDimensionPixelSize or getDimensionPixelOffset when dealing with
		// values that should fall on pixel boundaries.

		// Header
		if(typedArray.hasValue(R.styleable.DisplayView_headerText)){
			final String value = typedArray.getString(R.styleable.DisplayView_headerText);
			header_view.setText(value);
		}
		if(typedArray.hasValue(R.styleable.DisplayView_headerTextColor)){
			final int color = typedArray.getColor(R.styleable.DisplayView_headerTextColor, 0x00000000);
			header_view.setTextColor(color);
		}
		if(typedArray.hasValue(R.styleable.DisplayView_headerTextSize)){
			// The size is resolved to whole pixels here and applied with COMPLEX_UNIT_PX, so
			// setTextSize does not scale it a second time.
			final int size = typedArray.getDimensionPixelSize(R.styleable.DisplayView_headerTextSize, 8);
			header_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		if(typedArray.hasValue(R.styleable.DisplayView_headerTextStyle)){
			final int style = typedArray.getInt(R.styleable.DisplayView_headerTextStyle, 0x00000000);
			// Passing the current typeface keeps its family and applies only the style flags from
			// the attribute, such as bold or italic.
			header_view.setTypeface(header_view.getTypeface(), style);
		}

		// Measure
		if(typedArray.hasValue(R.styleable.DisplayView_measureText)){
			final String current_value = typedArray.getString(R.styleable.DisplayView_measureText);
			measure_view.setText(current_value);
		}
		if(typedArray.hasValue(R.styleable.DisplayView_measureTextColor)){
			final int color = typedArray.getColor(R.styleable.DisplayView_measureTextColor, 0x00000000);
			measure_view.setTextColor(color);
		}
		if(typedArray.hasValue(R.styleable.DisplayView_measureTextSize)){
			final int size = typedArray.getDimensionPixelSize(R.styleable.DisplayView_measureTextSize, 8);
			measure_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		if(typedArray.hasValue(R.styleable.DisplayView_measureTextStyle)){
			final int style = typedArray.getInt(R.styleable.DisplayView_measureTextStyle, 0x00000000);
			measure_view.setTypeface(measure_view.getTypeface(), style);
		}

		// Value
		if(typedArray.hasValue(R.styleable.DisplayView_valueText)){
			final String current_value = typedArray.getString(R.styleable.DisplayView_valueText);
			value_view.setText(current_value);
		}
		if(typedArray.hasValue(R.styleable.DisplayView_valueTextColor)){
			final int color = typedArray.getColor(R.styleable.DisplayView_valueTextColor, 0x00000000);
			value_view.setTextColor(color);
		}
		if(typedArray.hasValue(R.styleable.DisplayView_valueTextSize)){
			final int size = typedArray.getDimensionPixelSize(R.styleable.DisplayView_valueTextSize, 8);
			value_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		if(typedArray.hasValue(R.styleable.DisplayView_valueTextStyle)){
			final int style = typedArray.getInt(R.styleable.DisplayView_valueTextStyle, 0x00000000);
			value_view.setTypeface(value_view.getTypeface(), style);
		}

		// Recycled after the last read, so the TypedArray must not be touched afterwards.
		typedArray.recycle();

		// Update TextView if necessary
		invalidateTextPaintAndMeasurements();
	}

	/**
	 * Only copies the three text fields into their views, setting all three even when one field
	 * changed. It is called at the end of init and by each setter.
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
	 * Rewrites all three views, not only the header. Passing null clears the header text.
	 */
	public void setHeader(String header){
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
