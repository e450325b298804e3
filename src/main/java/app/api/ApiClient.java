package app.api;

import java.util.Set;

import account.AccountInfo;
import app.signin.SignInResponse;
import common.ResultStatus;

/** Hands sign-in results to its callbacks, with the scopes it asked for. */
public final class ApiClient {
  private final ResultCallbacks callbacks;
  private final Set scopes;

  public ApiClient(ResultCallbacks callbacks, Set scopes) {
    this.callbacks = callbacks;
    this.scopes = scopes;
  }

  static ResultCallbacks getCallbacks(ApiClient client) {
    return client.callbacks;
  }

  /** Succeeds only if both the response and its account resolved. */
  static void deliverResult(ApiClient client, SignInResponse response) {
    ResultStatus status = response.getResult();
    AccountInfo account = response.getAccount();
    // The account's status is read only when the response itself succeeded. Otherwise onStatus
    // gets the response's failure.
    if (status.isSuccess()) {
      status = account.getStatus();
    }
    if (status.isSuccess()) {
      client.callbacks.onResult(account, client.scopes);
    } else {
      client.callbacks.onStatus(status);
    }
  }
}
