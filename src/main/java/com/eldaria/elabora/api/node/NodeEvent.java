package com.eldaria.elabora.api.node;

/**
 * A node registered on or unregistered from a NodeRegister.
 */
public class NodeEvent {
    private final Node node;

    public NodeEvent(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }
}
