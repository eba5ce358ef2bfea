package com.google.android.gms.internal.a;

/**
 * Implementations record suppressed against throwable; how it is stored is up to each subclass.
 */
abstract class i {
    private static final Throwable[] a = new Throwable[0];

    public abstract void a(Throwable throwable, Throwable suppressed);
}
