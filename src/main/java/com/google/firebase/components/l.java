package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class l implements b_2 {
  private final Map<Class<?>, p<?>> b = new HashMap<>();
  private final n c_3;
  private final List<a_2<?>> a;

  public l(Executor executor, Iterable<e> registrars, a_2<?>... additionalComponents) {
    this.c_3 = new n(executor);
    List<a_2<?>> list = new ArrayList<>();
    // The event component goes in first, under n and both event interfaces, so other components
    // can depend on it.
    list.add(a_2.a(c_3, n.class, com.google.firebase.a.d.class, com.google.firebase.a.c.class));

    for (e registrar : registrars) {
      list.addAll(registrar.getComponents());
    }

    Collections.addAll(list, additionalComponents);

    // The processed list is held unmodifiable and drives registration, validation and eager
    // startup.
    this.a = Collections.unmodifiableList(m.a(list));

    for (a_2<?> component : this.a) {
      a(component);
    }

    // The check runs only after every component is registered, so the order of components does not
    // matter.
    a();
  }

  private void a() {
    for (a_2<?> component : this.a) {
      for (f dependency : component.b()) {
        if (dependency.b()) {
          // Only required dependencies must have a provider. Optional ones may be missing.
          if (!this.b.containsKey(dependency.a())) {
            throw new i(
                String.format(
                    "Unsatisfied dependency for component %s: %s", component, dependency.a()));
          }
        }
      }
    }
  }

  private <T> void a(a_2<T> component) {
    p<T> provider = new p<>(component.c(), new r(component, this));
    for (Class<? super T> type : component.a()) {
      // Every listed type maps to the same provider. A later component with the same type replaces
      // the earlier mapping.
      this.b.put(type, provider);
    }
  }

  @Override
  public final Object a(Class cls) {
    return c.a(this, cls);
  }

  public final void a(boolean includeDeferred) {
    for (a_2<?> component : this.a) {
      // Eager components are always fetched. Deferred ones are fetched only when includeDeferred
      // is true.
      if ((component.e() || (component.f() && includeDeferred))) {
        a(component.a().iterator().next());
      }
    }
    // Queued events are released only after the lookups above.
    this.c_3.a();
  }

  @Override
  public final <T> com.google.firebase.b.a_2<T> b(Class<T> cls) {
    Preconditions.checkNotNull(cls, "Null interface requested.");
    // Returns null when no component provides cls.
    p<T> t = (p<T>) this.b.get(cls);
    return t;
  }
}
