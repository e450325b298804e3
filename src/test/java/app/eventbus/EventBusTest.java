/*
 * Checks that posts made before drainPending are held back. Draining then delivers them in order
 * to each subscriber whose class matches the event's getType, on that subscriber's executor.
 * subscribe uses the bus's own executor, which here is a list run by hand.
 */
package app.eventbus;

import static org.junit.Assert.assertEquals;

import events.Event;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class EventBusTest {
  @Test
  public void queuedEventsReachTheSubscribersOfTheirClassInOrder() {
    List<Runnable> busQueue = new ArrayList<>();
    EventBus bus = new EventBus(busQueue::add);
    List<Event> direct = new ArrayList<>();
    List<Event> onBusExecutor = new ArrayList<>();
    bus.register(String.class, Runnable::run, direct::add);
    bus.subscribe(String.class, onBusExecutor::add);
    Event first = () -> String.class;
    Event other = () -> Integer.class;
    Event second = () -> String.class;

    bus.post(first);
    bus.post(other);
    bus.post(second);
    assertEquals(List.of(), direct);

    bus.drainPending();
    assertEquals(List.of(first, second), direct);
    assertEquals(List.of(), onBusExecutor);
    busQueue.forEach(Runnable::run);
    assertEquals(List.of(first, second), onBusExecutor);

    // After draining, a post reaches a direct-executor subscriber at once.
    Event third = () -> String.class;
    bus.post(third);
    assertEquals(List.of(first, second, third), direct);
  }
}
