/*
 * Pairs a SpotModel with a selection flag; the constructor always starts the flag at false, and
 * the getters expose both fields.
 */
package com.dalrevan.diamante.hmi.android.ui.fragment.data;

import com.dalrevan.diamante.hmi.android.database.SpotModel;

public class SpotItem {

	boolean selected;
    SpotModel spot;


	public SpotItem(SpotModel spot)
	{
		this.selected = false;
	    this.spot = spot;
	}

	public SpotModel getSpot()
	{
		return spot;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

}
