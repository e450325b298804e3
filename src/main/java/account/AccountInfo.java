/*
 * Wraps the account part of a sign-in response as a parcelable holding a single ResultStatus.
 * ApiClient.deliverResult checks this status only after the response's own status has succeeded.
 */
package account;

import android.os.Parcel;
import android.os.Parcelable;

import common.ResultStatus;
import parcel.ParcelableBase;
import result.ApiResult;

/** The account part of a sign-in response, with the status of resolving the account. */
public final class AccountInfo extends ParcelableBase implements ApiResult {
    public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(ResultStatus.CREATOR.createFromParcel(in));
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    private final ResultStatus status;

    public AccountInfo(ResultStatus status) {
        this.status = status;
    }

    public ResultStatus getStatus() {
        return status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the status is written, with nothing before it, so CREATOR rebuilds the object by
        // reading one ResultStatus. Any field added here must be written and read in the same
        // order on both sides.
        status.writeToParcel(dest, flags);
    }
}
