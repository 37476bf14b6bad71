/*
 * Plain mutable holder for a spot's velocity, spin and position. The no-argument constructor
 * starts everything at zero with a position of (0, 0).
 */
package com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.physics;

import com.eldaria.jeniusrobotics.diamante.api.data.queue.spot.physics.position.Position;

public class Physics
{
	protected int velocity;
	protected int spin;

	protected Position position;

	public Physics()
	{
		velocity = 0;
		spin = 0;
		// The default constructor always creates a fresh Position, so a default Physics never has
		// a null position.
		position = new Position(0, 0);
	}

	/**
	 * The position reference is stored as given, without a null check.
	 */
	public Physics(int velocity, int spin, Position position)
	{
		this.velocity = velocity;
		this.spin = spin;
		this.position = position;
	}

	public int getVelocity()
	{
		return velocity;
	}

	public void setVelocity(int velocity)
	{
		this.velocity = velocity;
	}

	public int getSpin()
	{
		return spin;
	}

	public void setSpin(int spin)
	{
		this.spin = spin;
	}

	/**
	 * This returns the stored object itself, so changes made through it are seen by this Physics.
	 */
	public Position getPosition()
	{
		return position;
	}

	public void setPosition(Position position)
	{
		this.position = position;
	}
}
