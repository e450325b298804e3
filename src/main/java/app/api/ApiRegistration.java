package app.api;

import com.google.android.gms.common.api.internal.zai;

import connection.ApiMethod;

/** Holds a callback with its request code and client. */
public final class ApiRegistration {
  public final zai callback;

  public final int requestCode;

  public final ApiMethod client;

  /**
   * Stores the three values as given; none is checked for null.
   */
  public ApiRegistration(zai callback, int requestCode, ApiMethod client) {
    this.callback = callback;
    this.requestCode = requestCode;
    this.client = client;
  }
}
