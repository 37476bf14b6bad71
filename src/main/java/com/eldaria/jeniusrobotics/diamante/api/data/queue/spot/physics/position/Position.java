package com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.physics.position;

/**
 * Horizontal and vertical position on the machine's scale. Physics keeps it by reference and
 * changes it in place.
 */
public class Position
{
	protected int horizontal;
	protected int vertical;

	public Position(int horizontal, int vertical)
	{
		this.horizontal = horizontal;
		this.vertical = vertical;
	}

	public int getHorizontal()
	{
		return horizontal;
	}

	public void setHorizontal(int horizontal)
	{
		this.horizontal = horizontal;
	}

	public int getVertical()
	{
		return vertical;
	}

	public void setVertical(int vertical)
	{
		this.vertical = vertical;
	}
}
