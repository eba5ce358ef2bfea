/*
 * Holds a Throwable weakly while keeping the identityHashCode taken at construction, so hashCode
 * stays stable after the referent is collected. Equality compares referents by identity.
 */
package com.google.android.gms.internal.a;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/** A weak reference to a {@link Throwable}. Must be used together with a {@link ReferenceQueue}. */
final class WeakKey extends WeakReference<Throwable> {
  private final int hash;

  public WeakKey(Throwable referent, ReferenceQueue<Throwable> queue) {
    super(referent, queue);
    if (referent == null) {
      throw new NullPointerException("The referent cannot be null");
    }
    hash = System.identityHashCode(referent);
  }

  @Override
  public final boolean equals(Object o) {
    if (o == null || o.getClass() != getClass()) {
      return false;
    }
    // This identity check keeps a cleared key equal to itself, so it can still be found and
    // removed from a map after its referent is gone.
    if (this == o) {
      return true;
    }
    WeakKey that = (WeakKey) o;
    return hash == that.hash && get() == that.get();
  }

  @Override
  public final int hashCode() {
    return hash;
  }
}
