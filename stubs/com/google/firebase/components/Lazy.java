// Stand-in for Firebase's Lazy: makes the instance on first use and keeps it.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class Lazy<T> implements Provider<T> {
    private ComponentFactory<T> factory;
    private final ComponentContainer container;
    private T instance;

    Lazy(ComponentFactory<T> factory, ComponentContainer container) {
        this.factory = factory;
        this.container = container;
    }

    @Override
    public synchronized T get() {
        if (factory != null) {
            instance = factory.create(container);
            factory = null;
        }
        return instance;
    }
}
