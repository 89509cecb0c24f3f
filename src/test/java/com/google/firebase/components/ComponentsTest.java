/*
 * Unit tests for four component classes. EventBus holds events until
 * enablePublishingAndFlushPending, then runs each type's handlers on their executor. Lazy calls
 * its factory only once. RestrictedComponentContainer hands a type out only in the form its
 * Component declared. The named executor and handler helpers both append to one shared log list,
 * so the order of entries shows which executor ran which handler, and with which payload.
 */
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

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.inject.Provider;

public class ComponentsTest {

    /** An executor that runs at once and records that it ran, under its name. */
    private static Executor named(final String name, final List<String> log) {
        // The executor runs the task inline on the caller's thread, after logging its name, so the
        // log order is deterministic.
        return new Executor() {
            @Override
            public void execute(Runnable r) {
                log.add(name);
                r.run();
            }
        };
    }

    private static EventHandler<Object> handler(final String name, final List<String> log) {
        return new EventHandler<Object>() {
            @Override
            public void handle(Event<Object> event) {
                // Each entry has the form "name:payload", for example "h:first".
                log.add(name + ":" + event.getPayload());
            }
        };
    }

    @Test
    public void busQueuesEventsUntilStartedThenReplaysThemInOrder() {
        List<String> log = new ArrayList<>();
        EventBus bus = new EventBus(named("default", log));
        // With no executor given, the handler runs on the bus's own executor, which the assertions
        // below see logged as "default".
        bus.subscribe(String.class, handler("h", log));

        bus.publish(new Event<>(String.class, "first"));
        bus.publish(new Event<>(String.class, "second"));
        // Before publishing is enabled, nothing runs and nothing is logged.
        assertTrue(log.isEmpty());

        bus.enablePublishingAndFlushPending();
        // Replay keeps publish order, and each event logs its executor's name before the handler's
        // entry.
        assertEquals(Arrays.asList("default", "h:first", "default", "h:second"), log);
        bus.enablePublishingAndFlushPending();
        // The queue is replayed only once, so a second enable call adds nothing to the four
        // entries.
        assertEquals(4, log.size());
    }

    @Test
    public void startedBusDispatchesStraightToTheTypesHandlersOnTheirExecutor() {
        List<String> log = new ArrayList<>();
        EventBus bus = new EventBus(named("default", log));
        bus.enablePublishingAndFlushPending();
        EventHandler<Object> strings = handler("strings", log);
        bus.subscribe(String.class, strings);
        bus.subscribe(Integer.class, handler("ints", log));
        // registering the same handler again only swaps its executor
        bus.subscribe(String.class, named("own", log), strings);

        bus.publish(new Event<>(String.class, "x"));
        // Only the own executor's entry appears. The Integer handler is not run, and the default
        // executor no longer runs the String handler.
        assertEquals(Arrays.asList("own", "strings:x"), log);
    }

    @Test
    public void lazyValueIsCreatedOnceThroughItsFactory() {
        // A one-element array lets the anonymous factory count calls from inside the class.
        final int[] calls = {0};
        Lazy<Object> lazy = new Lazy<>(new ComponentFactory<Object>() {
            @Override
            public Object create(ComponentContainer c) {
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
        final Provider<Integer> intProvider = new Provider<Integer>() {
            @Override
            public Integer get() {
                return 7;
            }
        };
        // This container answers any type. get returns a string naming the type, and getProvider
        // always returns intProvider, so refusals can only come from the restricted wrapper.
        ComponentContainer all = new ComponentContainer() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T get(Class<T> type) {
                return (T) ("instance of " + type.getSimpleName());
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> Provider<T> getProvider(Class<T> type) {
                return (Provider<T>) intProvider;
            }
        };
        // As the assertions below show, String (true) is allowed only through get and Integer
        // (false) only through getProvider.
        Component<Object> component = new Component<>(
                new HashSet<>(Arrays.asList(new Dependency(String.class, true), new Dependency(Integer.class, false))),
                Collections.<Class<?>>emptySet());
        RestrictedComponentContainer restricted = new RestrictedComponentContainer(component, all);

        assertEquals("instance of String", restricted.get(String.class));
        assertSame(intProvider, restricted.getProvider(Integer.class));
        // Each of the three calls must throw IllegalArgumentException. fail throws an
        // AssertionError, which the catch does not take, so any call that succeeds fails the test.
        // Publisher is not declared at all.
        for (Runnable refused : Arrays.<Runnable>asList(
                () -> restricted.get(Integer.class),
                () -> restricted.getProvider(String.class),
                () -> restricted.get(Publisher.class))) {
            try {
                refused.run();
                fail("an undeclared type was handed out");
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
