// Stand-in for Firebase's ComponentFactory: makes a component's instance from its container.
package com.google.firebase.components;

public interface d<T> {
    T a(b_2 container);
}
