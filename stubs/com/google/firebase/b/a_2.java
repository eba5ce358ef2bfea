// Stand-in for Firebase's Provider, under the name its callers use: hands out an instance.
package com.google.firebase.b;

public interface a_2<T> {
    T a();
}
