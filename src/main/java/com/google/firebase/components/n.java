package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Queues published events until {@link #a()} is called, then hands each event to the handlers
 * registered for its type on their executors.
 */
class n implements com.google.firebase.a.c, com.google.firebase.a.d {
  private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.a.b_2<Object>, Executor>> a =
      new HashMap<>();

  /**
   * Non-null until a() runs. While it is non-null, published events are queued here instead of
   * delivered.
   */
  private Queue<com.google.firebase.a.a_2<?>> b = new ArrayDeque<>();

  private final Executor c;

  n(Executor executor) {
    this.c = executor;
  }

  @Override
  public synchronized <T> void a(
      Class<T> type, Executor executor, com.google.firebase.a.b_2<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    if (!a.containsKey(type)) {
      a.put(type, new ConcurrentHashMap<>());
    }
    a.get(type).put((com.google.firebase.a.b_2<Object>) handler, executor);
  }

  private synchronized Set<Map.Entry<com.google.firebase.a.b_2<Object>, Executor>> b(
      com.google.firebase.a.a_2<?> event) {
    Map<com.google.firebase.a.b_2<Object>, Executor> handlers = a.get(event.a());
    if (handlers == null) {
      return Collections.emptySet();
    }
    // The handler map is concurrent, so iterating this view does not throw if handlers change
    // meanwhile.
    return handlers.entrySet();
  }

  final void a() {
    Queue<com.google.firebase.a.a_2<?>> queue;
    synchronized (this) {
      if (b != null) {
        queue = b;
        // The swap happens under the lock, so queued events are delivered outside it and only
        // once. Later calls find null and do nothing.
        b = null;
      } else {
        queue = null;
      }
    }
    if (queue != null) {
      for (com.google.firebase.a.a_2<?> event : queue) {
        // b is now null, so a(event) dispatches directly instead of re-queueing.
        a(event);
      }
    }
  }

  public void a(com.google.firebase.a.a_2<?> event) {
    Preconditions.checkNotNull(event);
    synchronized (this) {
      if (b != null) {
        // Publishing is currently disabled. Accumulate events to be published later
        b.add(event);
        return;
      }
    }
    // Handlers run outside the lock, each on the executor it was registered with.
    for (Map.Entry<com.google.firebase.a.b_2<Object>, Executor> handlerEntry : b(event)) {
      Executor executor = handlerEntry.getValue();
      executor.execute(() -> ((com.google.firebase.a.b_2) handlerEntry.getKey()).a(event));
    }
  }
}
