package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

import c.c.c.e.b_2;

public class ComponentsTest {

    /** An executor that runs at once and records that it ran, under its name. */
    private static Executor named(final String name, final List<String> log) {
        return new Executor() {
            @Override
            public void execute(Runnable r) {
                log.add(name);
                r.run();
            }
        };
    }

    private static b_2<Object> handler(final String name, final List<String> log) {
        return new b_2<Object>() {
            @Override
            public void a(c.c.c.e.a<Object> event) {
                log.add(name + ":" + event.b());
            }
        };
    }

    @Test
    public void busQueuesEventsUntilStartedThenReplaysThemInOrder() {
        List<String> log = new ArrayList<>();
        o bus = new o(named("default", log));
        bus.a(String.class, handler("h", log));

        bus.a(new c.c.c.e.a<>(String.class, "first"));
        bus.a(new c.c.c.e.a<>(String.class, "second"));
        assertTrue(log.isEmpty());

        bus.a();
        assertEquals(Arrays.asList("default", "h:first", "default", "h:second"), log);
        bus.a();
        assertEquals(4, log.size());
    }

    @Test
    public void startedBusDispatchesStraightToTheTypesHandlersOnTheirExecutor() {
        List<String> log = new ArrayList<>();
        o bus = new o(named("default", log));
        bus.a();
        b_2<Object> strings = handler("strings", log);
        bus.a(String.class, strings);
        bus.a(Integer.class, handler("ints", log));
        // registering the same handler again only swaps its executor
        bus.a(String.class, named("own", log), strings);

        bus.a(new c.c.c.e.a<>(String.class, "x"));
        assertEquals(Arrays.asList("own", "strings:x"), log);
    }

    @Test
    public void lazyValueIsCreatedOnceThroughItsFactory() {
        final int[] calls = {0};
        q<Object> lazy = new q<>(new c_2<Object>() {
            @Override
            public Object a(com.google.firebase.components.b_2 c) {
                calls[0]++;
                return new Object();
            }
        }, null);

        Object first = lazy.get();
        assertSame(first, lazy.get());
        assertEquals(1, calls[0]);
    }

    @Test
    public void restrictedContainerRefusesUndeclaredTypes() {
        final c.c.c.f.a<Integer> intProvider = new c.c.c.f.a<Integer>() {
            @Override
            public Integer get() {
                return 7;
            }
        };
        com.google.firebase.components.b_2 all = new com.google.firebase.components.b_2() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T a(Class<T> type) {
                return (T) ("instance of " + type.getSimpleName());
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> c.c.c.f.a<T> b(Class<T> type) {
                return (c.c.c.f.a<T>) intProvider;
            }
        };
        com.google.firebase.components.a<Object> component = new com.google.firebase.components.a<>(
                new HashSet<>(Arrays.asList(new e_2(String.class, true), new e_2(Integer.class, false))),
                Collections.<Class<?>>emptySet());
        s restricted = new s(component, all);

        assertEquals("instance of String", restricted.a(String.class));
        assertSame(intProvider, restricted.b(Integer.class));
        for (Runnable refused : Arrays.<Runnable>asList(
                () -> restricted.a(Integer.class),
                () -> restricted.b(String.class),
                () -> restricted.a(c.c.c.e.c_2.class))) {
            try {
                refused.run();
                fail("an undeclared type was handed out");
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
