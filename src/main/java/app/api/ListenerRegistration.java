package app.api;

import com.google.android.gms.common.api.internal.e_2;
import com.google.android.gms.common.api.internal.h_2;

/**
 * Groups a listener, its feature and the task that removes it.
 */
public final class ListenerRegistration {
  public final e_2 listener;
  public final h_2 feature;
  public final Runnable removeTask;

  /**
   * The removeTask is kept for later use and is not run here.
   */
  public ListenerRegistration(e_2 listener, h_2 feature, Runnable removeTask) {
    this.listener = listener;
    this.feature = feature;
    this.removeTask = removeTask;
  }
}
