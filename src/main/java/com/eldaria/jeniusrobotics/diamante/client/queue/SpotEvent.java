package com.eldaria.jeniusrobotics.diamante.client.queue;

import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.Spot;

/**
 * Reported by QueueRunner after spots were played: the last played spot, the running local index
 * and how many spots were played in this update.
 */
public class SpotEvent
{
	Spot spot;
	int index;
	int count;

	public Spot getSpot()
	{
		return spot;
	}

	public void setSpot(Spot spot)
	{
		this.spot = spot;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}
}
