/*
 * Packs a version number and a ClientPayload into a Parcel as tagged fields 1 and 2.
 * SignInRequestCreator decodes the same layout.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import account.ClientPayload;
import parcel.ParcelableBase;
import parcel.ParcelWriter;

public final class SignInRequest extends ParcelableBase {

    public static final Parcelable.Creator<SignInRequest> CREATOR = new SignInRequestCreator();

    final int version;

    final ClientPayload payload;

    /**
     * The constructor is package-private, so requests are built inside app.signin.
     */
    SignInRequest(int version, ClientPayload payload) {
        this.version = version;
        this.payload = payload;
    }

    @Override
    public final void writeToParcel(
            Parcel dest, int flags) {
        int header = ParcelWriter.beginHeader(dest);
        // Ids 1 and 2 must stay in step with SignInRequestCreator's cases.
        ParcelWriter.writeInt(dest, 1, this.version);
        ParcelWriter.writeParcelable(dest, 2, this.payload, flags, false);
        ParcelWriter.finishHeader(dest, header);
    }
}
