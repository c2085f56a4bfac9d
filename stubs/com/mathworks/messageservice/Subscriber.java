// Stand-in for the host program's class: handles the messages of a channel.
package com.mathworks.messageservice;

public interface Subscriber {
    void handle(Message message);
}
