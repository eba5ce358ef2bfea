// Stand-in for Firebase's RestrictedComponentContainer, under the name its callers use: a
// component's factory may ask only for the types it declared as dependencies.
package com.google.firebase.components;

import java.util.HashSet;
import java.util.Set;

final class r implements b_2 {
    private final Set<Class<?>> allowed = new HashSet<>();
    private final b_2 delegate;

    r(a_2<?> component, b_2 delegate) {
        for (f dependency : component.b()) {
            allowed.add(dependency.a());
        }
        this.delegate = delegate;
    }

    @Override
    public <T> T a(Class<T> cls) {
        check(cls);
        return delegate.a(cls);
    }

    @Override
    public <T> com.google.firebase.b.a_2<T> b(Class<T> cls) {
        check(cls);
        return delegate.b(cls);
    }

    private void check(Class<?> cls) {
        if (!allowed.contains(cls)) {
            throw new IllegalArgumentException("Attempting to request an undeclared dependency " + cls);
        }
    }
}
