/*
 * Carries a version, a ResultStatus and an AccountInfo through a Parcel as tagged fields 1 to 3.
 * SignInResponseCreator decodes them, and SignInCallbacksStub passes the result to
 * onSignInComplete. Callers read the outcome through getResult and getAccount.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import account.AccountInfo;
import common.ResultStatus;
import parcel.ParcelableBase;
import parcel.ParcelWriter;

public final class SignInResponse extends ParcelableBase {

    public static final Parcelable.Creator<SignInResponse> CREATOR = new SignInResponseCreator();
    final int version;
    private final ResultStatus result;
    private final AccountInfo account;
    SignInResponse(int version, ResultStatus result, AccountInfo account) {
        this.version = version;
        this.result = result;
        this.account = account;
    }

    /**
     * Returns null when the decoded parcel had no field 2.
     */
    public final ResultStatus getResult() {
        return this.result;
    }

    /**
     * Returns null when the decoded parcel had no field 3.
     */
    public final AccountInfo getAccount() {
        return this.account;
    }

    @Override
    public final void writeToParcel(
            Parcel dest, int flags) {
        int header = ParcelWriter.beginHeader(dest);
        // Ids 1 to 3 must match the cases in SignInResponseCreator.
        ParcelWriter.writeInt(dest, 1, this.version);
        ParcelWriter.writeParcelable(dest, 2, this.result, flags, false);
        ParcelWriter.writeParcelable(dest, 3, this.account, flags, false);
        ParcelWriter.finishHeader(dest, header);
    }
}
