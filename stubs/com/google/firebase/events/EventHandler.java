package com.google.firebase.events;

// Stand-in for Firebase's event handler, as com.google.firebase.components.EventBus and EventDispatch call it.
public interface EventHandler<T> {
    void handle(Event<T> event);
}
