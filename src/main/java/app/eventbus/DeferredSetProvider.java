/*
 * Collects providers and turns them into one set of their values on the first get. Until then, add
 * only queues providers. After that, add calls the provider at once and puts its value straight
 * into the resolved set. Values are held in a set, so equal values appear once.
 */
package app.eventbus;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import providers.Provider;

class DeferredSetProvider implements Provider {

  private volatile Set resolved;

  private volatile Set pending;

  DeferredSetProvider(Collection pending) {
    this.resolved = null;
    this.pending = Collections.newSetFromMap(new ConcurrentHashMap());
    this.pending.addAll(pending);
  }

  static DeferredSetProvider fromCollection(
      Collection contributionProviders) {
    return new DeferredSetProvider((Set) contributionProviders);
  }

  private synchronized void drainPendingIntoResolved() {
    // Filled before it is published, so a get that sees it non-null sees every provider's value.
    Set set = Collections.newSetFromMap(new ConcurrentHashMap());
    for (Provider provider : (Set<Provider>) pending) {
      set.add(provider.get());
    }
    resolved = set;
    pending = null;
  }

  synchronized void add(Provider provider) {
    if (resolved == null) {
      pending.add(provider);
    } else {
      resolved.add(provider.get());
    }
  }

  @Override
  public Set get() {
    if (resolved == null) {
      synchronized (this) {
        if (resolved == null) {
          drainPendingIntoResolved();
        }
      }
    }
    // The caller gets a read-only view of the live set, so values added later still show up in it.
    return Collections.unmodifiableSet(resolved);
  }

}
