package com.google.android.gms.common.api.internal;

/** A queued API call. */
public abstract class e0_2 {
  public final int requestCode;

  public e0_2(int requestCode) {
    this.requestCode = requestCode;
  }
}
