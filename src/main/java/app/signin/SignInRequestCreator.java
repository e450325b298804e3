/*
 * Rebuilds a SignInRequest from a Parcel by walking its tagged fields until the position reaches
 * the end bound returned by validateHeader. The version and payload are assigned by field id, and
 * any other id is skipped.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import account.ClientPayload;
import parcel.ParcelReader;

public final class SignInRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int end = ParcelReader.validateHeader(in);
        ClientPayload payload = null;
        // Zero and null remain when the matching field is absent.
        int version = 0;
        while (in.dataPosition() < end) {
            int header = ParcelReader.readHeader(in);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    version = ParcelReader.readInt(in, header);
                    break;
                case 2:
                    // The payload is decoded with ClientPayload.CREATOR.
                    payload = (ClientPayload) ParcelReader.createParcelable(in, header, ClientPayload.CREATOR);
                    break;
                default:
                    // Skipping unknown ids lets records with extra fields still decode.
                    ParcelReader.skipField(in, header);
                    break;
            }
        }

        ParcelReader.ensureAtEnd(in, end);
        return new SignInRequest(version, payload);
    }


    @Override
    public final Object[] newArray(int size) {
        return new SignInRequest[size];
    }
}
