/*
 * Carries only the node the event concerns, fixed when it is constructed.
 */
package com.eldaria.elabora.api.listener;

import com.eldaria.elabora.api.node.Node;

public class EventEvent {
    private final Node node;
    
    public EventEvent(Node node) {
        this.node = node;
    }
    
    public Node getNode() {
        return node;
    }
}
