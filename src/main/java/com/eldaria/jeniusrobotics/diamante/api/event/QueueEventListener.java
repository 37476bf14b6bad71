package com.eldaria.jeniusrobotics.diamante.api.event;

/**
 * Has no default methods, so implementers must handle both spot and queue completion.
 */
public interface QueueEventListener
{
	/**
	 * This event is triggered whenever a spot completes at Diamante.
	 */
	void onSpotCompleted();

	/**
	 * This event is triggered whenever a queue completes at Diamante.
	 */
	void onQueueCompleted();
}
