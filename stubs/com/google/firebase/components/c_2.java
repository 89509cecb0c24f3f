package com.google.firebase.components;

// Stand-in for Firebase's component factory: makes the component's instance from a container.
public interface c_2<T> {
    T a(b_2 container);
}
