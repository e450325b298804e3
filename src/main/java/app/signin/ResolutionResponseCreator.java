/*
 * Rebuilds a ResolutionResponse from a Parcel by walking its tagged fields up to the end position
 * returned by validateHeader. Each field is assigned by its id, and any other id is skipped.
 */
package app.signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class ResolutionResponseCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        int end = ParcelReader.validateHeader(in);
        // These defaults remain when a field is absent: zero for both ints and null for the
        // intent.
        int statusCode = 0;
        int requestId = 0;
        Intent intent = null;
        while (in.dataPosition() < end) {
            int header = ParcelReader.readHeader(in);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    statusCode = ParcelReader.readInt(in, header);
                    break;
                case 2:
                    requestId = ParcelReader.readInt(in, header);
                    break;
                case 3:
                    // The nested Intent is decoded through Intent.CREATOR.
                    intent = (Intent) ParcelReader.createParcelable(in, header, Intent.CREATOR);
                    break;
                default:
                    // Skipping unknown ids lets records with extra fields decode without failing.
                    ParcelReader.skipField(in, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(in, end);
        return new ResolutionResponse(statusCode, requestId, intent);
    }


    @Override
    public final Object[] newArray(int size) {
        return new ResolutionResponse[size];
    }
}
