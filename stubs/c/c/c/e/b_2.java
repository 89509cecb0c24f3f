package c.c.c.e;

// Stand-in for Firebase's event handler (events.EventHandler), as com.google.firebase.components.o and p call it.
public interface b_2<T> {
    void a(a<T> event);
}
