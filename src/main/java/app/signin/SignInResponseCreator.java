/*
 * Rebuilds a SignInResponse from a Parcel by walking tagged fields up to the end bound from
 * validateHeader. The version, status and account are each assigned by field id, and unknown ids
 * are skipped.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import account.AccountInfo;
import common.ResultStatus;
import parcel.ParcelReader;

public final class SignInResponseCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        int end = ParcelReader.validateHeader(in);
        // Null, zero and null remain for any field the parcel lacks, so the getters can return
        // null.
        ResultStatus result = null;
        int version = 0;
        AccountInfo account = null;
        while (in.dataPosition() < end) {
            int header = ParcelReader.readHeader(in);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    version = ParcelReader.readInt(in, header);
                    break;
                case 2:
                    // Nested objects are decoded through their own CREATOR fields.
                    result = (ResultStatus) ParcelReader.createParcelable(in, header, ResultStatus.CREATOR);
                    break;
                case 3:
                    account = (AccountInfo) ParcelReader.createParcelable(in, header, AccountInfo.CREATOR);
                    break;
                default:
                    // Skipping unknown ids lets newer records with extra fields still decode.
                    ParcelReader.skipField(in, header);
                    break;
            }
        }

        ParcelReader.ensureAtEnd(in, end);
        return new SignInResponse(version, result, account);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInResponse[size];
    }
}
