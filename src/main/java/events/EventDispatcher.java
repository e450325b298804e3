package events;

/** Hands events to their subscribers. */
public interface EventDispatcher {
  /**
   * Subscribers are chosen by getType(). Delivery may happen after return.
   */
  void post(Event event);
}
