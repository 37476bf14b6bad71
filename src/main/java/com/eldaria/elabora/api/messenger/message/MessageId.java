/*
 * A message id held as a DataValue two bytes wide. The no-argument form starts at 0.
 */
package com.eldaria.elabora.api.messenger.message;

import com.eldaria.elabora.api.DataValue;

public class MessageId extends DataValue {
    private static final int BYTES_NUMBER = 2;
    private static final long serialVersionUID = 8498286765753884721L;
    
    public MessageId() {
        super(BYTES_NUMBER, 0);
    }
    
    public MessageId(int id) {
        super(BYTES_NUMBER, id);
    }
}
