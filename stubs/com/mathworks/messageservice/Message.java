// Stand-in for the host program's class: a client's message.
package com.mathworks.messageservice;

public class Message {
    private final Object data;

    public Message(final Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
