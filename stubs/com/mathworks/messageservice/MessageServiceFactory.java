// Stand-in for the host program's class: the one message service.
package com.mathworks.messageservice;

public class MessageServiceFactory {
    private static final MessageService MESSAGE_SERVICE = new MessageService();

    public static MessageService getMessageService() {
        return MESSAGE_SERVICE;
    }
}
