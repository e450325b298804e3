package app.api;

import com.google.android.gms.common.api.internal.e0_2;

import connection.ApiMethod;

/** Holds a callback with its request code and client. */
public final class ApiRegistration {
  public final e0_2 callback;

  public final int requestCode;

  public final ApiMethod client;

  /**
   * Stores the three values as given; none is checked for null.
   */
  public ApiRegistration(e0_2 resultCallbacks, int requestCode, ApiMethod client) {
    this.callback = resultCallbacks;
    this.requestCode = requestCode;
    this.client = client;
  }
}
