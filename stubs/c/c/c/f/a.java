package c.c.c.f;

// Stand-in for Firebase's provider type (inject.Provider), implemented by com.google.firebase.components.q and r.
public interface a<T> {
    T get();
}
