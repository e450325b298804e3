package events;

/** Receives the events of the class it was registered for. */
public interface Subscriber {
  /**
   * Runs on the executor named when it was registered.
   */
  void handle(Event event);
}
