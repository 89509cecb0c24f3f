package com.google.firebase.inject;

// Stand-in for Firebase's provider type, implemented by com.google.firebase.components.Lazy and FactoryProvider.
public interface Provider<T> {
    T get();
}
