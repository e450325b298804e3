/*
 * Checks how ResultDeliveryTask and ConnectionStatusTask route sign-in outcomes to an ApiClient's
 * ResultCallbacks. The fake callbacks record into one list, so the test can count and inspect the
 * calls: the facts set from onResult, or the ResultStatus from onStatus.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import account.AccountInfo;
import android.os.Parcel;
import app.signin.SignInResponse;
import common.ResultStatus;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import parcel.ParcelWriter;
import result.ApiResult;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiClientTest {
  private final List<Object> calls = new ArrayList<>();
  private final Set scopes = Set.of("email");
  private final ApiClient client = new ApiClient(new ResultCallbacks() {
    @Override
    public void onResult(ApiResult result, Set facts) {
      assertTrue(result instanceof AccountInfo);
      calls.add(facts);
    }

    @Override
    public void onStatus(ResultStatus error) {
      calls.add(error);
    }

    @Override
    public void onError(int id) {
    }
  }, scopes);

  /**
   * Builds a SignInResponse in the ParcelWriter format, with the outer status as field 2 and the
   * account, wrapping its own status, as field 3. It then rewinds and reads the response through
   * the real CREATOR.
   */
  private static SignInResponse response(int result, int account) {
    Parcel parcel = Parcel.obtain();
    int header = ParcelWriter.beginHeader(parcel);
    ParcelWriter.writeParcelable(parcel, 2, new ResultStatus(result), 0, false);
    ParcelWriter.writeParcelable(parcel, 3, new AccountInfo(new ResultStatus(account)), 0, false);
    ParcelWriter.finishHeader(parcel, header);
    parcel.setDataPosition(0);
    return SignInResponse.CREATOR.createFromParcel(parcel);
  }

  @Test
  public void successGoesToOnResultAndFailureToOnStatus() {
    // Only both codes 0 reach onResult, which gets the scopes set the client was built with.
    new ResultDeliveryTask(client, response(0, 0)).run();
    assertEquals(List.of(scopes), calls);

    calls.clear();
    // An outer code 8 and an account code 4 each give one onStatus call. ConnectionStatusTask adds
    // a third, and all three must be failures.
    new ResultDeliveryTask(client, response(8, 0)).run();
    new ResultDeliveryTask(client, response(0, 4)).run();
    new ConnectionStatusTask(client).run();
    assertEquals(3, calls.size());
    calls.forEach(status -> assertFalse(((ResultStatus) status).isSuccess()));
  }
}
