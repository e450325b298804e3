/*
 * Captures an ApiClient and a SignInResponse so that, when run later, both go to the static
 * ApiClient.deliverResult.
 */
package app.api;

import app.signin.SignInResponse;

final class ResultDeliveryTask implements Runnable {
  final ApiClient owner;
  final SignInResponse result;

  ResultDeliveryTask(ApiClient owner, SignInResponse result) {
    this.owner = owner;
    this.result = result;
  }

  @Override
  public final void run() {
    ApiClient.deliverResult(owner, result);
  }
}
