/*
 * Rebuilds an ItemListResponse from a Parcel. It reads tagged fields one by one until the position
 * reaches the end bound returned by validateHeader, assigning each field by its id.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import parcel.ParcelReader;

public final class ItemListResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int end = ParcelReader.validateHeader(in);
        ArrayList items = null;
        String label = null;
        // Fields may arrive in any order. A field that never appears leaves its value null.
        while (in.dataPosition() < end) {
            int header = ParcelReader.readHeader(in);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    items = ParcelReader.readList(in, header);
                    break;
                case 2:
                    label = ParcelReader.createString(in, header);
                    break;
                default:
                    // Unknown field ids are skipped, so a record carrying extra fields still
                    // decodes.
                    ParcelReader.skipField(in, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(in, end);
        return new ItemListResponse(items, label);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ItemListResponse[size];
    }
}
