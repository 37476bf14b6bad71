/*
 * Keeps nodes indexed by their id and tells listeners after each register or unregister call. Both
 * mutators update the map first and then notify every listener in the order they were added, on
 * the calling thread.
 */
package com.eldaria.elabora.api.node.register;

import com.eldaria.elabora.api.messenger.message.NodeId;
import com.eldaria.elabora.api.node.Node;
import com.eldaria.elabora.api.node.NodeEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class NodeRegister {
    ArrayList<NodeRegisterListener> listeners = new ArrayList<NodeRegisterListener>();
    /**
     * Holds one entry per id, so registering a second node with an id already present replaces the
     * first.
     */
    HashMap<NodeId,Node> register = new HashMap<NodeId, Node>();

    public Node get(NodeId id){
        return register.get(id);
    }
    
    
    public boolean isRegistered(NodeId id){
        return register.containsKey(id);
    }

    public void register(Node node){
        register.put(node.getId(), node);
        fireNodeRegisteredEvent(new NodeEvent(node));
    }
    
    public void unregister(Node node){
        register.remove(node.getId());
        // The unregistered event is sent even when no node with that id was present.
        fireNodeUnregisteredEvent(new NodeEvent(node));
    }
    
    protected void fireNodeRegisteredEvent(NodeEvent event){
        for (NodeRegisterListener l : listeners) l.nodeRegistered(event);
    }

    protected void fireNodeUnregisteredEvent(NodeEvent event){
        for (NodeRegisterListener l : listeners) l.nodeUnregistered(event);
    }
    
    public void addRegistrationListener(NodeRegisterListener listener){
        if (!listeners.contains(listener)) listeners.add(listener);
    }
}
