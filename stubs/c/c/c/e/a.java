package c.c.c.e;

// Stand-in for Firebase's event type (events.Event), as com.google.firebase.components.o..s use it:
// an event of a type, with its payload.
public class a<T> {
    private final Class<T> type;
    private final T payload;

    public a(Class<T> type, T payload) {
        this.type = type;
        this.payload = payload;
    }

    // the event's type, the key its handlers are registered under
    public Class<T> a() {
        return type;
    }

    public T b() {
        return payload;
    }
}
