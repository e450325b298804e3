package app.api;

import app.signin.SignInResponse;

/**
 * Defers handing a sign-in response to its ApiClient until run.
 */
final class ResultDeliveryTask implements Runnable {
  final ApiClient owner;
  final SignInResponse result;

  ResultDeliveryTask(ApiClient mgr, SignInResponse result1) {
    owner = mgr;
    result = result1;
  }

  @Override
  public final void run() {
    ApiClient.deliverResult(owner, result);
  }
}
