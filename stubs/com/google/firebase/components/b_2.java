// Stand-in for Firebase's ComponentContainer, under the name its callers use: instances and
// providers by the type they are registered under.
package com.google.firebase.components;

public interface b_2 {
    <T> T a(Class<T> cls);

    <T> com.google.firebase.b.a_2<T> b(Class<T> cls);
}
