package c.c.c.e;

// Stand-in for Firebase's event publisher type (events.Publisher): com.google.firebase.components.o and s.a
// implement it and s uses it as a lookup key; nothing calls a member through it.
public interface c_2 {
}
