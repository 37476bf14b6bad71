/*
 * A node id held as a DataValue two bytes wide, which Message writes before its header. The
 * default is 0.
 */
package com.eldaria.elabora.api.messenger.message;

import com.eldaria.elabora.api.DataValue;

public class NodeId extends DataValue {
    private static final int BYTES_NUMBER = 2;
    private static final long serialVersionUID = 9175283078189002116L;

    public NodeId() {
        super(BYTES_NUMBER, 0);
    }
    
    public NodeId(int id) {
        super(BYTES_NUMBER, id);
    }
}
