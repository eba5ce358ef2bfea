package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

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

    private final AtomicInteger enginesMade = new AtomicInteger();

    private a_2<Engine> engine() {
        return new a_2<>(new HashSet<Class<? super Engine>>(Collections.singletonList(Engine.class)),
                Collections.<f>emptySet(), container -> {
                    enginesMade.incrementAndGet();
                    return new Engine() {
                    };
                }, 1);
    }

    private static a_2<Car> car() {
        return new a_2<>(new HashSet<Class<? super Car>>(Collections.singletonList(Car.class)),
                new HashSet<>(Collections.singletonList(f.a(Engine.class))), container -> new Car(container.a(Engine.class)), 0);
    }

    @Test
    public void buildsTheContainerHandsOutInstancesAndStartsEagerComponents() {
        l runtime = new l(Runnable::run, Collections.<e>singletonList(() -> Collections.<a_2<?>>singletonList(car())), engine());
        assertEquals(0, enginesMade.get());
        runtime.a(false);
        assertEquals(1, enginesMade.get());

        Car car = (Car) runtime.a(Car.class);
        assertSame(runtime.a(Engine.class), car.engine);
        assertSame(car, runtime.b(Car.class).a());
        assertEquals(1, enginesMade.get());
        assertNull(runtime.b(String.class));
    }

    @Test
    public void refusesAnUnsatisfiedRequiredDependency() {
        i refused = assertThrows(i.class, () -> new l(Runnable::run, Collections.<e>emptyList(), car()));
        assertTrue(refused.getMessage().contains("Car"));
        assertTrue(refused.getMessage().contains("Engine"));
    }

    @Test
    public void eventsPublishedBeforeStartUpAreReleasedThen() {
        l runtime = new l(Runnable::run, Collections.<e>emptyList());
        List<String> received = new ArrayList<>();
        com.google.firebase.a.c subscriber = (com.google.firebase.a.c) runtime.a(com.google.firebase.a.c.class);
        subscriber.a(String.class, Runnable::run, event -> received.add(event.b()));
        com.google.firebase.a.d publisher = (com.google.firebase.a.d) runtime.a(com.google.firebase.a.d.class);

        publisher.a(new com.google.firebase.a.a_2<>(String.class, "early"));
        assertEquals(Collections.emptyList(), received);
        runtime.a(true);
        assertEquals(Collections.singletonList("early"), received);
        publisher.a(new com.google.firebase.a.a_2<>(String.class, "late"));
        assertEquals(Arrays.asList("early", "late"), received);
    }
}
