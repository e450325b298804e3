/*
 * Carries a list and a label across a Parcel as a tagged-field record. ItemListResponseCreator
 * rebuilds it from the same field ids.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import parcel.ParcelableBase;
import parcel.ParcelWriter;

public final class ItemListResponse extends ParcelableBase {

    public static final Parcelable.Creator<ItemListResponse> CREATOR = new ItemListResponseCreator();
    private final List items;
    private final String label;

    public ItemListResponse(List items, String label) {
        this.items = items;
        this.label = label;
    }

    @Override
    public final void writeToParcel(
            Parcel dest, int flags) {
        // Field ids 1 and 2 must match the cases in ItemListResponseCreator. finishHeader closes
        // the record that beginHeader opened.
        int header = ParcelWriter.beginHeader(dest);
        ParcelWriter.writeList(dest, 1, this.items, false);
        ParcelWriter.writeString(dest, 2, this.label, false);
        ParcelWriter.finishHeader(dest, header);
    }
}
