package app.eventbus;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import org.junit.Test;
import providers.Provider;

public class ProvidersTest {
  @Test
  public void memoizedProviderCallsItsDelegateOnce() {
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
    provider.add(() -> "c");
    assertEquals(Set.of("a0", "b", "c"), provider.get());
    assertEquals(1, calls[0]);
  }
}
