package com.google.firebase.events;

// Stand-in for Firebase's event type, as com.google.firebase.components uses it: an event of a
// type, with its payload.
public class Event<T> {
    private final Class<T> type;
    private final T payload;

    public Event(Class<T> type, T payload) {
        this.type = type;
        this.payload = payload;
    }

    // the event's type, the key its handlers are registered under
    public Class<T> getType() {
        return type;
    }

    public T getPayload() {
        return payload;
    }
}
