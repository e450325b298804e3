package app.api;

import com.google.android.gms.common.api.internal.e0_2;
import com.google.android.gms.common.api.internal.q_2;

import common.ApiFeature;

/**
 * A callback that also decides which clients it applies to.
 */
public abstract class ClientFilter extends e0_2 {
  public ClientFilter(int requestCode) {
    super(requestCode);
  }

  /**
   * Return true only for clients this filter should run against.
   */
  public abstract boolean accepts(q_2 client);

  /**
   * Features the given client must offer for this filter.
   */
  public abstract ApiFeature[] getFeatures(q_2 client);
}
