package com.google.firebase.components;

// Stand-in for Firebase's component factory: makes the component's instance from a container.
public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
