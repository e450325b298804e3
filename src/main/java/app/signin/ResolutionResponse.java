/*
 * Holds a status code, a request id and an Intent for transfer through a Parcel. They are written
 * as tagged fields 1 to 3, which ResolutionResponseCreator reads back.
 */
package app.signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelableBase;
import parcel.ParcelWriter;

public final class ResolutionResponse extends ParcelableBase {
    public static final Parcelable.Creator<ResolutionResponse> CREATOR = new ResolutionResponseCreator();
    final int statusCode;
    private Intent intent;
    private int requestId;

    /**
     * The constructor is package-private, so code outside app.signin cannot create an instance
     * directly.
     */
    ResolutionResponse(int statusCode, int requestId, Intent data) {
        this.statusCode = statusCode;
        this.requestId = requestId;
        this.intent = data;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = ParcelWriter.beginHeader(dest);
        // Ids 1, 2 and 3 mirror the reader's cases. The reader matches by id, not by position.
        ParcelWriter.writeInt(dest, 1, this.statusCode);
        ParcelWriter.writeInt(dest, 2, this.requestId);
        ParcelWriter.writeParcelable(dest, 3, this.intent, flags, false);
        ParcelWriter.finishHeader(dest, header);
    }
}
