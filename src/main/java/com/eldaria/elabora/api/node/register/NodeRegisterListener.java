/*
 * Callback pair that a NodeRegister calls after it has added or removed a node.
 */
package com.eldaria.elabora.api.node.register;

import com.eldaria.elabora.api.node.NodeEvent;

public interface NodeRegisterListener {
    public void nodeRegistered(NodeEvent event);
    public void nodeUnregistered(NodeEvent event);
}
