// Stand-in for Firebase's AbstractComponentContainer.get, under the name its callers use.
package com.google.firebase.components;

final class c {
    /** The instance of cls, or null when no component provides it. */
    static <T> T a(b_2 container, Class<T> cls) {
        com.google.firebase.b.a_2<T> provider = container.b(cls);
        return provider == null ? null : provider.a();
    }
}
