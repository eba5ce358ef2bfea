/*
 * Abstract hook that subclasses implement to attach one throwable to another as suppressed.
 */
package com.google.android.gms.internal.a;

abstract class AbstractDesugaringStrategy {
    private static final Throwable[] EMPTY_THROWABLE_ARRAY = new Throwable[0];

    public abstract void addSuppressed(Throwable throwable, Throwable suppressed);
}
