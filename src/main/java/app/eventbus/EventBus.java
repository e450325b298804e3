/*
 * Routes each event to the subscribers registered for its type, and each subscriber runs on the
 * executor it registered with. Posts made before drainPending are held in a queue. drainPending
 * replays them in order, and from then on post dispatches at once. The type map is read and
 * changed only under the bus lock, and each per-type map is concurrent, so dispatch can iterate
 * while registrations go on.
 */
package app.eventbus;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;

import androidx.core.util.Preconditions;

import events.Event;
import events.EventDispatcher;
import events.Subscriber;
import events.SubscriberRegistry;

class EventBus implements EventDispatcher, SubscriberRegistry {

  private final Map<Class<?>, ConcurrentMap<Subscriber, Executor>> subscribers;

  private final Executor executor;
  private Queue<Event> pendingEvents =
      new ArrayDeque<>();


  EventBus(Executor executor) {
    this.executor = executor;
    this.subscribers =
        new HashMap<Class<?>, ConcurrentMap<Subscriber, Executor>>();
  }

  private static void invokeSubscriber(
      Map.Entry<Subscriber, Executor> entry, Event event) {
    entry.getKey().handle(event);
  }

  public static void dispatchEntry(Map.Entry<Subscriber, Executor> e, Event event) {
    invokeSubscriber(e, event);
  }

  private synchronized Set<Map.Entry<Subscriber, Executor>> getSubscribers(Event event) {
    // Lookup is by exact type, not supertypes. A type with no subscribers yields an empty set, so
    // post then does nothing.
    return subscribers.getOrDefault(event.getType(), new ConcurrentHashMap<>()).entrySet();
  }

  @Override
  public void subscribe(Class cls, Subscriber subscriber) {
    register(cls, executor, subscriber);
  }

  @Override
  public synchronized void register(
      Class cls, Executor executor, Subscriber subscriber) {
    Preconditions.checkNotNull(cls);
    Preconditions.checkNotNull(subscriber);
    Preconditions.checkNotNull(executor);

    if (!subscribers.containsKey(cls)) {
      subscribers.put(cls, new ConcurrentHashMap<Subscriber, Executor>());
    }

    // Registering the same subscriber again for a type only swaps its executor, since the map
    // keeps one entry per subscriber.
    subscribers.get(cls).put(subscriber, executor);
  }

  void drainPending() {
    Queue<Event> queue = null;

    synchronized (this) {
      if (pendingEvents != null) {
        // The queue is taken and the field set to null under the lock. A second call then finds
        // null and does nothing, and the replayed posts below skip the queue.
        queue = pendingEvents;
        pendingEvents = null;
      }
    }

    if (queue != null) {
      for (Event event : queue) {
        post(event);
      }
    }
  }

  public void post(Event event) {
    Preconditions.checkNotNull(event);

    synchronized (this) {
      if (pendingEvents != null) {
        pendingEvents.add(event);
        return;
      }
    }

    for (final Map.Entry<Subscriber, Executor> e : getSubscribers(event)) {
      e.getValue().execute(new DispatchRunnable(e, event));
    }
  }

}
