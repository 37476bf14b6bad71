package com.eldaria.elabora.api.messenger.protocol;

/**
 * A corrupt frame, such as a CRC mismatch. It is not an IOException: the receiver logs it and
 * goes on reading, whereas an IOException ends the receiver.
 */
public class ProtocolException extends Exception {

    public ProtocolException(String message) {
        super(message);
    }
}
