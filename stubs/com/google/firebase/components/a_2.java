// Stand-in for Firebase's Component, under the name its callers use: the types it is registered
// under, its dependencies, its factory and when it starts (0 lazily, 1 always eagerly, 2 eagerly
// in the default app).
package com.google.firebase.components;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class a_2<T> {
    private final Set<Class<? super T>> types;
    private final Set<f> dependencies;
    private final d<T> factory;
    private final int eagerness;

    public a_2(Set<Class<? super T>> types, Set<f> dependencies, d<T> factory, int eagerness) {
        this.types = Collections.unmodifiableSet(types);
        this.dependencies = Collections.unmodifiableSet(dependencies);
        this.factory = factory;
        this.eagerness = eagerness;
    }

    /** A lazy component that hands out the given instance under type and the others. */
    @SafeVarargs
    public static <T> a_2<T> a(final T instance, Class<T> type, Class<? super T>... others) {
        Set<Class<? super T>> types = new HashSet<Class<? super T>>(Arrays.asList(others));
        types.add(type);
        return new a_2<>(types, Collections.<f>emptySet(), container -> instance, 0);
    }

    public Set<Class<? super T>> a() {
        return types;
    }

    public Set<f> b() {
        return dependencies;
    }

    public d<T> c() {
        return factory;
    }

    public boolean e() {
        return eagerness == 1;
    }

    public boolean f() {
        return eagerness == 2;
    }

    @Override
    public String toString() {
        return "Component<" + types + ">{" + eagerness + ", deps=" + dependencies + "}";
    }
}
