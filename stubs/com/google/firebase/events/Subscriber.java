package com.google.firebase.events;

import java.util.concurrent.Executor;

// Stand-in for Firebase's event subscriber type, implemented by com.google.firebase.components.EventBus.
public interface Subscriber {
    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);

    <T> void subscribe(Class<T> type, EventHandler<? super T> handler);
}
