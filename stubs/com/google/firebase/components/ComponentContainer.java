package com.google.firebase.components;

import com.google.firebase.inject.Provider;

// Stand-in for Firebase's component container: get(type) gives an instance, getProvider(type) a provider of one.
public interface ComponentContainer {
    <T> T get(Class<T> type);

    <T> Provider<T> getProvider(Class<T> type);
}
