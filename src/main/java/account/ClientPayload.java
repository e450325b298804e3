package account;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;
import parcel.ParcelWriter;
import parcel.ParcelableBase;

/** The client's part of a sign-in request; an object with no fields of its own yet. */
public final class ClientPayload extends ParcelableBase {
    public static final Parcelable.Creator<ClientPayload> CREATOR = new Parcelable.Creator<ClientPayload>() {
        @Override
        public ClientPayload createFromParcel(Parcel in) {
            // Every field is unknown here, so all are skipped.
            in.setDataPosition(ParcelReader.validateHeader(in));
            return new ClientPayload();
        }

        @Override
        public ClientPayload[] newArray(int size) {
            return new ClientPayload[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // An empty header is still written, because createFromParcel reads a header and jumps past
        // it. Dropping it would leave the reader reading into whatever follows.
        ParcelWriter.finishHeader(dest, ParcelWriter.beginHeader(dest));
    }
}
