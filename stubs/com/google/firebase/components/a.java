package com.google.firebase.components;

import java.util.Set;

// Stand-in for Firebase's component description, with what com.google.firebase.components.s reads:
// its dependencies and the event types it publishes.
public final class a<T> {
    private final Set<e_2> dependencies;
    private final Set<Class<?>> publishedEvents;

    public a(Set<e_2> dependencies, Set<Class<?>> publishedEvents) {
        this.dependencies = dependencies;
        this.publishedEvents = publishedEvents;
    }

    public Set<e_2> b() {
        return dependencies;
    }

    public Set<Class<?>> d() {
        return publishedEvents;
    }
}
