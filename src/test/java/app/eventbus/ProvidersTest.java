/*
 * Checks that MemoizedProvider and DeferredSetProvider call each delegate once and resolve lazily
 * on the first get, and that a concurrent get waits rather than seeing a partial set.
 */
package app.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import org.junit.Test;
import providers.Provider;

public class ProvidersTest {
  @Test
  public void memoizedProviderCallsItsDelegateOnce() {
    // A one-element array lets the lambda count calls, since captured locals must be effectively
    // final.
    int[] calls = {0};
    MemoizedProvider provider = new MemoizedProvider(() -> ++calls[0]);
    assertEquals(1, provider.get());
    assertEquals(1, provider.get());
    assertEquals(1, calls[0]);
  }

  @Test
  public void deferredSetProviderResolvesOnFirstGetAndLaterProvidersAtOnce() {
    int[] calls = {0};
    DeferredSetProvider provider =
        DeferredSetProvider.fromCollection(Set.of((Provider) () -> "a" + calls[0]++));
    provider.add(() -> "b");
    assertEquals(0, calls[0]);
    assertEquals(Set.of("a0", "b"), provider.get());
    // Once resolved, a later provider joins the set without the first delegate being called again,
    // so the count stays 1.
    provider.add(() -> "c");
    assertEquals(Set.of("a0", "b", "c"), provider.get());
    assertEquals(1, calls[0]);
  }

  @Test
  public void aSecondGetDuringTheFirstWaitsForEveryValue() throws Exception {
    CountDownLatch inside = new CountDownLatch(1);
    CountDownLatch release = new CountDownLatch(1);
    DeferredSetProvider provider = DeferredSetProvider.fromCollection(Set.of((Provider) () -> {
      inside.countDown();
      try {
        release.await();
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      return "a";
    }));
    new Thread(provider::get).start();
    inside.await();
    FutureTask<Set> second = new FutureTask<>(provider::get);
    Thread t = new Thread(second);
    t.start();
    // Polls until the second thread blocks on the provider or finishes without waiting. The assert
    // below tells the two cases apart.
    while (t.getState() != Thread.State.BLOCKED && !second.isDone()) {
      Thread.sleep(5);
    }
    assertFalse(second.isDone());
    // Releasing the first delegate lets the first get finish, and the waiting get then returns the
    // whole set.
    release.countDown();
    assertEquals(Set.of("a"), second.get());
  }
}
