/*
 * Plain JUnit tests of the component runtime: components are declared with the interfaces they
 * provide, their dependencies, a factory and an instantiation kind. A lazy Car needs an Engine,
 * and an eager Engine counts each time its factory runs. The tests check that eager components are
 * built only on initializeEagerComponents and that each type gets one shared instance. A missing
 * required dependency fails at construction. The runtime's own Publisher holds events until
 * start-up and then delivers them.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ComponentRuntimeTest {
    interface Engine {
    }

    static class Car {
        final Engine engine;

        Car(Engine engine) {
            this.engine = engine;
        }
    }

    /**
     * Counts Engine factory calls, showing both when the engine is built and that it is built only
     * once.
     */
    private final AtomicInteger enginesMade = new AtomicInteger();

    /**
     * Provides Engine with no dependencies; the kind 1 makes it eager, since the count goes from 0
     * to 1 on initializeEagerComponents.
     */
    private Component<Engine> engine() {
        return new Component<>(new HashSet<Class<? super Engine>>(Collections.singletonList(Engine.class)),
                Collections.<Dependency>emptySet(), container -> {
                    enginesMade.incrementAndGet();
                    return new Engine() {
                    };
                }, 1);
    }

    /**
     * Provides Car, requiring Engine; kind 0 leaves it to be built on first request.
     */
    private static Component<Car> car() {
        return new Component<>(new HashSet<Class<? super Car>>(Collections.singletonList(Car.class)),
                new HashSet<>(Collections.singletonList(Dependency.required(Engine.class))),
                container -> new Car(container.get(Engine.class)), 0);
    }

    @Test
    public void buildsTheContainerHandsOutInstancesAndStartsEagerComponents() {
        // Runnable::run runs work inline on the calling thread; Car comes through a registrar and
        // Engine is passed directly.
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.<ComponentRegistrar>singletonList(
                () -> Collections.<Component<?>>singletonList(car())), engine());
        assertEquals(0, enginesMade.get());
        runtime.initializeEagerComponents(false);
        assertEquals(1, enginesMade.get());

        Car car = (Car) runtime.get(Car.class);
        // The car holds the same engine the runtime hands out, and the engine count stays at 1.
        assertSame(runtime.get(Engine.class), car.engine);
        assertSame(car, runtime.getProvider(Car.class).get());
        assertEquals(1, enginesMade.get());
        // An unregistered type has no provider and gives null rather than throwing.
        assertNull(runtime.getProvider(String.class));
    }

    @Test
    public void refusesAnUnsatisfiedRequiredDependency() {
        // Car's required Engine is registered nowhere, so construction itself throws, naming both
        // types.
        DependencyException refused = assertThrows(DependencyException.class,
                () -> new ComponentRuntime(Runnable::run, Collections.<ComponentRegistrar>emptyList(), car()));
        assertTrue(refused.getMessage().contains("Car"));
        assertTrue(refused.getMessage().contains("Engine"));
    }

    @Test
    public void eventsPublishedBeforeStartUpAreReleasedThen() {
        // No components are registered, yet the runtime still serves its own Subscriber and
        // Publisher.
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.<ComponentRegistrar>emptyList());
        List<String> received = new ArrayList<>();
        Subscriber subscriber = (Subscriber) runtime.get(Subscriber.class);
        subscriber.subscribe(String.class, Runnable::run, event -> received.add(event.getPayload()));
        Publisher publisher = (Publisher) runtime.get(Publisher.class);

        // Published before start-up, so it is held rather than delivered.
        publisher.publish(new Event<>(String.class, "early"));
        assertEquals(Collections.emptyList(), received);
        // Start-up releases the held event; later events are delivered at once.
        runtime.initializeEagerComponents(true);
        assertEquals(Collections.singletonList("early"), received);
        publisher.publish(new Event<>(String.class, "late"));
        assertEquals(Arrays.asList("early", "late"), received);
    }
}
