/*
 * Builds a dependency container. The event bus, every registrar's components and any extra
 * components are gathered, checked by CycleDetector, and each component is registered behind one
 * Lazy keyed by every interface it provides. The constructor then rejects any missing required
 * dependency. initializeEagerComponents creates the eager components and only afterwards lets the
 * event bus deliver the events queued in the meantime.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class ComponentRuntime implements ComponentContainer {
  private final Map<Class<?>, Lazy<?>> lazyInstanceMap = new HashMap<>();
  private final EventBus eventBus;
  private final List<Component<?>> components;

  public ComponentRuntime(
      Executor executor,
      Iterable<ComponentRegistrar> registrars,
      Component<?>... additionalComponents) {
    this.eventBus = new EventBus(executor);
    List<Component<?>> list = new ArrayList<>();
    // The event component goes in first, under EventBus and both event interfaces, so other
    // components can depend on it.
    list.add(Component.of(eventBus, EventBus.class, Publisher.class, Subscriber.class));

    for (ComponentRegistrar registrar : registrars) {
      list.addAll(registrar.getComponents());
    }

    Collections.addAll(list, additionalComponents);

    // The list CycleDetector returns is wrapped as unmodifiable, and registration, validation and
    // eager start all walk this same list.
    this.components = Collections.unmodifiableList(CycleDetector.detect(list));

    for (Component<?> component : this.components) {
      register(component);
    }

    // This runs only after every component is registered, so a dependency on a component that
    // appears later in the list still counts as satisfied.
    validateDependencies();
  }

  private void validateDependencies() {
    for (Component<?> component : this.components) {
      for (Dependency dependency : component.getDependencies()) {
        if (dependency.isRequired()) {
          if (!this.lazyInstanceMap.containsKey(dependency.getInterface())) {
            throw new DependencyException(
                String.format(
                    "Unsatisfied dependency for component %s: %s",
                    component,
                    dependency.getInterface()));
          }
        }
      }
    }
  }

  private <T> void register(Component<T> component) {
    Lazy<T> provider =
        new Lazy<>(component.getFactory(), new RestrictedComponentContainer(component, this));
    for (Class<? super T> type : component.getProvidedInterfaces()) {
      // All of a component's interfaces map to the same Lazy. If two components provide one
      // interface, HashMap.put keeps the one registered later.
      this.lazyInstanceMap.put(type, provider);
    }
  }

  @Override
  public final Object get(Class cls) {
    return AbstractComponentContainer.get(this, cls);
  }

  public final void initializeEagerComponents(boolean includeDeferred) {
    for (Component<?> component : this.components) {
      // Components that are eager only in the default app start only when includeDeferred is true.
      // Asking for the first provided interface is enough, because all of a component's interfaces
      // share one Lazy.
      if ((component.isAlwaysEager() || (component.isEagerInDefaultApp() && includeDeferred))) {
        get(component.getProvidedInterfaces().iterator().next());
      }
    }
    // This comes after the eager gets, so events those components publish while being built stay
    // queued until all of them exist.
    this.eventBus.enablePublishingAndFlushPending();
  }

  @Override
  public final <T> Provider<T> getProvider(Class<T> cls) {
    Preconditions.checkNotNull(cls, "Null interface requested.");
    // Gives null for an interface that nothing registered, such as a missing optional dependency,
    // because validation checks only the required ones.
    return (Lazy<T>) this.lazyInstanceMap.get(cls);
  }
}
