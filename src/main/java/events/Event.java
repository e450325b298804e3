package events;

/** An event; subscribers are looked up by its type. */
public interface Event {
  /**
   * The returned class picks the subscribers, not the event's own class.
   */
  Class getType();
}
