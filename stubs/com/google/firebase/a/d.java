// Stand-in for Firebase's Publisher, under the name its callers use.
package com.google.firebase.a;

public interface d {
    void a(a_2<?> event);
}
