package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Queues published events until {@link #enablePublishingAndFlushPending()} is called, then hands
 * each event to the handlers registered for its type on their executors.
 */
class EventBus implements Subscriber, Publisher {
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap =
      new HashMap<>();

  /**
   * Non-null until enablePublishingAndFlushPending() runs. While it is non-null, published events
   * are queued here instead of delivered.
   */
  private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

  private final Executor defaultExecutor;

  EventBus(Executor executor) {
    this.defaultExecutor = executor;
  }

  @Override
  public synchronized <T> void subscribe(
      Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    if (!handlerMap.containsKey(type)) {
      handlerMap.put(type, new ConcurrentHashMap<>());
    }
    handlerMap.get(type).put((EventHandler<Object>) handler, executor);
  }

  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
    Map<EventHandler<Object>, Executor> handlers = handlerMap.get(event.getType());
    if (handlers == null) {
      return Collections.emptySet();
    }
    // The handler map is concurrent, so iterating this view does not throw if handlers change
    // meanwhile.
    return handlers.entrySet();
  }

  final void enablePublishingAndFlushPending() {
    Queue<Event<?>> queue;
    synchronized (this) {
      if (pendingEvents != null) {
        queue = pendingEvents;
        // The swap happens under the lock, so queued events are delivered outside it and only
        // once. Later calls find null and do nothing.
        pendingEvents = null;
      } else {
        queue = null;
      }
    }
    if (queue != null) {
      for (Event<?> event : queue) {
        // pendingEvents is now null, so publish(event) dispatches directly instead of re-queueing.
        publish(event);
      }
    }
  }

  public void publish(Event<?> event) {
    Preconditions.checkNotNull(event);
    synchronized (this) {
      if (pendingEvents != null) {
        // Publishing is currently disabled. Accumulate events to be published later
        pendingEvents.add(event);
        return;
      }
    }
    // Handlers run outside the lock, each on the executor it was registered with.
    for (Map.Entry<EventHandler<Object>, Executor> handlerEntry : getHandlers(event)) {
      Executor executor = handlerEntry.getValue();
      executor.execute(() -> ((EventHandler) handlerEntry.getKey()).handle(event));
    }
  }
}
