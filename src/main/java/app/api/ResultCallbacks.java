/*
 * Three outcome callbacks: a result with its scope set, a status, or an integer id.
 */
package app.api;

import java.util.Set;

import common.ResultStatus;

import result.ApiResult;

public interface ResultCallbacks {
  void onResult(ApiResult result, Set scopes);

  void onStatus(ResultStatus error);

  void onError(int id);
}
