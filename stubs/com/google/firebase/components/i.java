// Stand-in for Firebase's DependencyException.
package com.google.firebase.components;

public class i extends RuntimeException {
    public i(String message) {
        super(message);
    }
}
