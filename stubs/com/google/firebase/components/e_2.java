package com.google.firebase.components;

// Stand-in for Firebase's component dependency: the type depended on, and whether it is injected
// directly (true) or through a provider (false).
public final class e_2 {
    private final Class<?> type;
    private final boolean direct;

    public e_2(Class<?> type, boolean direct) {
        this.type = type;
        this.direct = direct;
    }

    public Class<?> a() {
        return type;
    }

    public boolean c() {
        return direct;
    }
}
