// Stand-in for the host program's class: in process, published objects go to the client as JSON,
// and the host hands a client's message to the channel's subscribers.
package com.mathworks.messageservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class MessageService {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, List<Subscriber>> subscribers = new ConcurrentHashMap<>();
    private volatile Consumer<String> client = json -> { };

    public void subscribe(final String channel, final Subscriber subscriber) {
        subscribers.computeIfAbsent(channel, c -> new CopyOnWriteArrayList<>()).add(subscriber);
    }

    public void publish(final String channel, final Object data) {
        client.accept(GSON.toJson(data));
    }

    public void setClient(final Consumer<String> client) {
        this.client = client;
    }

    public void receiveFromClient(final String channel, final Map<String, Object> data) {
        for (Subscriber subscriber : subscribers.getOrDefault(channel, List.of())) {
            subscriber.handle(new Message(data));
        }
    }
}
