package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;

public final class Dependency {
  private final Class<?> anInterface;
  private final int type;
  private final int injection;

  private Dependency(Class<?> anInterface, int type, int injection) {
    this.anInterface = Preconditions.checkNotNull(anInterface, "Null dependency anInterface.");
    this.type = type;
    this.injection = injection;
  }

  public static Dependency required(Class<?> cls) {
    // Builds a dependency for which isRequired() and isDirectInjection() both report true: type is
    // 1 and injection is 0.
    return new Dependency(cls, 1, 0);
  }

  public final Class<?> getInterface() {
    return anInterface;
  }

  public final boolean isRequired() {
    return type == 1;
  }

  public final boolean isDirectInjection() {
    // An injection of 0 means direct, so the flag reads the opposite way to type.
    return injection == 0;
  }

  @Override
  public final boolean equals(Object o) {
    if (o instanceof Dependency) {
      Dependency other = (Dependency) o;
      return anInterface == other.anInterface && type == other.type && injection == other.injection;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Mixes the class hash, type and injection with the multiplier 1000003, so dependencies that
    // are equal get equal hashes.
    return ((((anInterface.hashCode() ^ 1000003) * 1000003) ^ type) * 1000003) ^ injection;
  }

  @Override
  public final String toString() {
    return new StringBuilder("Dependency{anInterface=")
        .append(anInterface)
        .append(", required=")
        .append(type == 1)
        .append(", direct=")
        .append(injection == 0)
        .append("}")
        .toString();
  }
}
