/*
 * Runnable bound to one ApiClient; run fetches that client's ResultCallbacks through the static
 * ApiClient.getCallbacks and hands onStatus a fresh ResultStatus.
 */
package app.api;

import com.google.android.gms.common.ConnectionResult;

import common.ResultStatus;

/**
 * Reports SIGN_IN_REQUIRED to the owner's callbacks when run.
 */
final class ConnectionStatusTask implements Runnable {
  final ApiClient owner;

  ConnectionStatusTask(ApiClient owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    ApiClient.getCallbacks(owner).onStatus(new ResultStatus(ConnectionResult.SIGN_IN_REQUIRED));
  }
}
