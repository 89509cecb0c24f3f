package c.c.c.e;

import java.util.concurrent.Executor;

// Stand-in for Firebase's event subscriber type (events.Subscriber), implemented by com.google.firebase.components.o.
public interface d_2 {
    <T> void a(Class<T> type, Executor executor, b_2<? super T> handler);

    <T> void a(Class<T> type, b_2<? super T> handler);
}
