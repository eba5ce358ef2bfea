// Stand-in for Firebase's RestrictedComponentContainer: a component's factory may ask only for
// the types it declared as dependencies.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.HashSet;
import java.util.Set;

/**
 * Checks get and getProvider against one set of declared interfaces, unlike Firebase, which checks
 * direct and provider dependencies separately.
 */
final class RestrictedComponentContainer implements ComponentContainer {
    private final Set<Class<?>> allowed = new HashSet<>();
    private final ComponentContainer delegate;

    RestrictedComponentContainer(Component<?> component, ComponentContainer delegate) {
        for (Dependency dependency : component.getDependencies()) {
            allowed.add(dependency.getInterface());
        }
        this.delegate = delegate;
    }

    @Override
    public <T> T get(Class<T> cls) {
        check(cls);
        return delegate.get(cls);
    }

    @Override
    public <T> Provider<T> getProvider(Class<T> cls) {
        check(cls);
        return delegate.getProvider(cls);
    }

    private void check(Class<?> cls) {
        if (!allowed.contains(cls)) {
            throw new IllegalArgumentException("Attempting to request an undeclared dependency " + cls);
        }
    }
}
