/*
 * Process-wide registry mapping event numbers to listener lists; subscribe appends under the
 * instance lock, and publish copies the list under it, then calls each listener on the publishing
 * thread outside the lock.
 */
package com.draviza.sdk.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the SDK's events to what the game subscribed for them, such as 7 (paid) and 8 (not paid)
 * with a ResultModel.
 */
public class EventPublisher {
    private static final EventPublisher INSTANCE = new EventPublisher();

    private final Map<Integer, List<Listener>> listeners = new HashMap<>();

    public interface Listener {
        void onEvent(int event, Object data);
    }

    public static EventPublisher instance() {
        return INSTANCE;
    }

    public synchronized void subscribe(int event, Listener listener) {
        if (!listeners.containsKey(event)) {
            listeners.put(event, new ArrayList<Listener>());
        }
        // Subscribing the same listener twice makes it run twice per event.
        listeners.get(event).add(listener);
    }

    public void publish(int event, Object data) {
        List<Listener> subscribed;
        synchronized (this) {
            // The copy lets a listener subscribe during publish without a
            // ConcurrentModificationException; a listener added meanwhile misses the current
            // event.
            subscribed = listeners.containsKey(event) ? new ArrayList<>(listeners.get(event)) : new ArrayList<Listener>();
        }
        for (Listener listener : subscribed) {
            listener.onEvent(event, data);
        }
    }
}
