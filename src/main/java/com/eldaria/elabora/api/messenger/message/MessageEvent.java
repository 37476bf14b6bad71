package com.eldaria.elabora.api.messenger.message;

/**
 * A sent or received message. A sent event has no response; a received one has a null request
 * when no pending request matched it.
 */
public class MessageEvent {
    private final Message request;
    private final Message response;

    public MessageEvent(Message request, Message response) {
        this.request = request;
        this.response = response;
    }

    public Message getRequest() {
        return request;
    }

    public Message getResponse() {
        return response;
    }
}
