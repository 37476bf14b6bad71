package com.eldaria.jeniusrobotics.diamante.api.manual.event;

/**
 * Has two methods, so implementers must handle both speed-ready and shot events.
 */
public interface EngineEventListener
{
	/**
	 * This event is triggered whenever the engine speed is ready.
	 */
	void speedReady(ReadyEvent e);

	/**
	 * This event is triggered whenever a ball is shot.
	 */
	void ballShot(ShotEvent e);
}
