package parcel;

import android.os.Parcelable;

/** Base of the parcelables written in the ParcelWriter field format. */
public abstract class ParcelableBase implements Parcelable {
    @Override
    public int describeContents() {
        // 0: the contents hold no file descriptors.
        return 0;
    }
}
