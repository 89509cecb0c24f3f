package com.google.firebase.components;

// Stand-in for Firebase's component dependency: the type depended on, and whether it is injected
// directly (true) or through a provider (false).
public final class Dependency {
    private final Class<?> anInterface;
    private final boolean directInjection;

    public Dependency(Class<?> anInterface, boolean directInjection) {
        this.anInterface = anInterface;
        this.directInjection = directInjection;
    }

    public Class<?> getInterface() {
        return anInterface;
    }

    public boolean isDirectInjection() {
        return directInjection;
    }
}
