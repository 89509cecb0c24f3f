package com.google.firebase.components;

// Stand-in for Firebase's component container: a(type) gives an instance, b(type) a provider of one.
public interface b_2 {
    <T> T a(Class<T> type);

    <T> c.c.c.f.a<T> b(Class<T> type);
}
