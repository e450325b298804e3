package app.api;

import common.ResultStatus;

/**
 * Reports status code 4 to the owner's callbacks when run.
 */
final class ConnectionStatusTask implements Runnable {
  final ApiClient owner;

  ConnectionStatusTask(ApiClient mgr) {
    owner = mgr;
  }

  @Override
  public final void run() {
    ApiClient.getCallbacks(owner).onStatus(new ResultStatus(4));
  }
}
