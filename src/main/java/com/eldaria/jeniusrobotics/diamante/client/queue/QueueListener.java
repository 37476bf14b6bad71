/*
 * Callbacks QueueRunner uses to report start, completion and spot progress.
 */
package com.eldaria.jeniusrobotics.diamante.client.queue;

public interface QueueListener {
	
	void onQueuePlay();
	
	void onQueueCompleted(boolean error);
	
	void onQueueSpotUpdate(SpotEvent e);

}
