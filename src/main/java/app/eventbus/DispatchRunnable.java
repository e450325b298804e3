package app.eventbus;

import java.util.Map;
import java.util.concurrent.Executor;

import events.Event;
import events.Subscriber;

/** Hands one event to one subscriber, on the executor that runs it. */
final class DispatchRunnable implements Runnable {
  private final Map.Entry<Subscriber, Executor> entry;
  private final Event event;

  DispatchRunnable(Map.Entry<Subscriber, Executor> entry, Event event) {
    this.entry = entry;
    this.event = event;
  }

  @Override
  public void run() {
    // The dispatch itself is EventBus's. This only carries the subscriber entry and the event to
    // the executor's thread.
    EventBus.dispatchEntry(entry, event);
  }
}
