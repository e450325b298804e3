/*
 * The constructor copies its three arguments into public final fields without null checks, so a
 * registration cannot change once built.
 */
package app.api;

import com.google.android.gms.common.api.internal.RegisterListenerMethod;
import com.google.android.gms.common.api.internal.UnregisterListenerMethod;

/**
 * Groups a listener's register and unregister methods with the task that removes it.
 */
public final class ListenerRegistration {
  public final RegisterListenerMethod<?, ?> registerMethod;
  public final UnregisterListenerMethod<?, ?> unregisterMethod;
  /**
   * Kept next to the two method objects; nothing in this class runs it.
   */
  public final Runnable removeTask;

  public ListenerRegistration(RegisterListenerMethod<?, ?> registerMethod, UnregisterListenerMethod<?, ?> unregisterMethod, Runnable removeTask) {
    this.registerMethod = registerMethod;
    this.unregisterMethod = unregisterMethod;
    this.removeTask = removeTask;
  }
}
