package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;

public final class f {
  private final Class<?> a;
  private final int b;
  private final int c;

  private f(Class<?> anInterface, int required, int direct) {
    this.a = Preconditions.checkNotNull(anInterface, "Null dependency anInterface.");
    this.b = required;
    this.c = direct;
  }

  public static f a(Class<?> cls) {
    // Builds a dependency for which b() and c() both report true: b is 1 and c is 0.
    return new f(cls, 1, 0);
  }

  public final Class<?> a() {
    return a;
  }

  public final boolean b() {
    return b == 1;
  }

  public final boolean c() {
    // A c of 0 means direct, so the flag reads the opposite way to b.
    return c == 0;
  }

  @Override
  public final boolean equals(Object o) {
    if (o instanceof f) {
      f other = (f) o;
      return a == other.a && b == other.b && c == other.c;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Mixes the class hash, b and c with the multiplier 1000003, so dependencies that are equal
    // get equal hashes.
    return ((((a.hashCode() ^ 1000003) * 1000003) ^ b) * 1000003) ^ c;
  }

  @Override
  public final String toString() {
    return new StringBuilder("Dependency{anInterface=")
        .append(a)
        .append(", required=")
        .append(b == 1)
        .append(", direct=")
        .append(c == 0)
        .append("}")
        .toString();
  }
}
