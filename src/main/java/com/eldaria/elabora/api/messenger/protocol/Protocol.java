/*
 * Contract for writing a Message to an output stream as bytes and reading one back, signalling
 * malformed input with ProtocolException.
 */
package com.eldaria.elabora.api.messenger.protocol;

import com.eldaria.elabora.api.messenger.message.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Protocol {

    Message decode(InputStream in) throws IOException, ProtocolException;

    void encode(Message message, OutputStream out) throws IOException, ProtocolException;
}
