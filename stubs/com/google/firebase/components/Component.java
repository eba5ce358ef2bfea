// Stand-in for Firebase's Component: the types it is registered under, its dependencies, its
// factory and when it starts (0 lazily, 1 always eagerly, 2 eagerly in the default app).
package com.google.firebase.components;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class Component<T> {
    private final Set<Class<? super T>> types;
    private final Set<Dependency> dependencies;
    private final ComponentFactory<T> factory;
    private final int eagerness;

    public Component(Set<Class<? super T>> types, Set<Dependency> dependencies,
                     ComponentFactory<T> factory, int eagerness) {
        this.types = Collections.unmodifiableSet(types);
        this.dependencies = Collections.unmodifiableSet(dependencies);
        this.factory = factory;
        this.eagerness = eagerness;
    }

    /** A lazy component that hands out the given instance under type and the others. */
    @SafeVarargs
    public static <T> Component<T> of(final T instance, Class<T> type, Class<? super T>... others) {
        Set<Class<? super T>> types = new HashSet<Class<? super T>>(Arrays.asList(others));
        types.add(type);
        return new Component<>(types, Collections.<Dependency>emptySet(), container -> instance, 0);
    }

    public Set<Class<? super T>> getProvidedInterfaces() {
        return types;
    }

    public Set<Dependency> getDependencies() {
        return dependencies;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    public boolean isAlwaysEager() {
        return eagerness == 1;
    }

    public boolean isEagerInDefaultApp() {
        return eagerness == 2;
    }

    @Override
    public String toString() {
        return "Component<" + types + ">{" + eagerness + ", deps=" + dependencies + "}";
    }
}
