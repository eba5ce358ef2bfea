// Stand-in for the get that Firebase's AbstractComponentContainer shares: an instance through its
// provider.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

abstract class AbstractComponentContainer {
    /** The instance of cls, or null when no component provides it. */
    static <T> T get(ComponentContainer container, Class<T> cls) {
        Provider<T> provider = container.getProvider(cls);
        return provider == null ? null : provider.get();
    }
}
