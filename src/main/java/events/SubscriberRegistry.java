package events;

import java.util.concurrent.Executor;

/** Registers subscribers for an event class, each with the executor it runs on. */
public interface SubscriberRegistry {
  /**
   * No executor is given. EventBus runs these on its own executor.
   */
  void subscribe(Class cls, Subscriber subscriber);

  void register(Class cls, Executor executor, Subscriber subscriber);
}
