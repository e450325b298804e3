/*
 * Calls the wrapped provider once and caches its result behind double-checked locking, then drops
 * the provider. A private sentinel marks the empty state, so a null result is cached too.
 */
package app.eventbus;

import providers.Provider;

public class MemoizedProvider implements Provider {

  private static final Object UNINITIALIZED = new Object();

  private volatile Provider provider;
  private volatile Object value = UNINITIALIZED;

  public MemoizedProvider(Provider newDelegate) {
    this.provider = newDelegate;
  }

  @Override
  public Object get() {
    if (value == UNINITIALIZED) {
      synchronized (this) {
        if (value == UNINITIALIZED) {
          value = provider.get();
          provider = null;
        }
      }
    }
    return value;
  }

}
