// Stand-in for Firebase's Lazy, under the name its callers use: makes the instance on first use
// and keeps it.
package com.google.firebase.components;

final class p<T> implements com.google.firebase.b.a_2<T> {
    private d<T> factory;
    private final b_2 container;
    private T instance;

    p(d<T> factory, b_2 container) {
        this.factory = factory;
        this.container = container;
    }

    @Override
    public synchronized T a() {
        if (factory != null) {
            instance = factory.a(container);
            factory = null;
        }
        return instance;
    }
}
