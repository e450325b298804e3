/*
 * Reads and writes binder call arguments. A nullable parcelable is framed by the int flag that
 * writeParcelable writes and createParcelable reads, so both sides must use this pair.
 */
package binder;

import android.os.BadParcelableException;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/** Binder call arguments: a parcelable is an int flag (0 for null) followed by its data. */
public final class ParcelCodec {
    private ParcelCodec() {
    }

    public static <T extends Parcelable> T createParcelable(Parcel data, Parcelable.Creator<T> creator) {
        // The flag is read first. When it is 0, no data follows and the creator is never called.
        return data.readInt() == 0 ? null : creator.createFromParcel(data);
    }

    public static void enforceNoDataAvail(Parcel data) {
        // Anything left unread after the arguments means the sender wrote more than this side
        // expected, so the call is rejected.
        int left = data.dataAvail();
        if (left > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + left);
        }
    }

    public static void writeParcelable(Parcel data, Parcelable value) {
        if (value == null) {
            data.writeInt(0);
        } else {
            data.writeInt(1);
            // Writes the flag 1 before the object's own data, with no write flags.
            value.writeToParcel(data, 0);
        }
    }

    public static void writeStrongBinder(Parcel data, IInterface value) {
        // A null interface is written as a null binder.
        data.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
