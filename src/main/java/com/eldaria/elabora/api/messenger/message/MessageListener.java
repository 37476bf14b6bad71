/*
 * Callbacks for received and sent messages; Messenger calls them on every registered listener.
 */
package com.eldaria.elabora.api.messenger.message;

public interface MessageListener {
    
    void messageReceived(MessageEvent event);
    
    void messageSent(MessageEvent event);
}
