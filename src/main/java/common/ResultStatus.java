/*
 * Carries one status code across a Parcel as a single bare int, not in the field format:
 * writeToParcel writes it and CREATOR reads it back in the same order.
 */
package common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;

import parcel.ParcelableBase;

/** The status of a connection or sign-in; code 0 is success, 4 is sign-in required. */
public final class ResultStatus extends ParcelableBase {
    public static final Parcelable.Creator<ResultStatus> CREATOR = new Parcelable.Creator<ResultStatus>() {
        @Override
        public ResultStatus createFromParcel(Parcel in) {
            return new ResultStatus(in.readInt());
        }

        @Override
        public ResultStatus[] newArray(int size) {
            return new ResultStatus[size];
        }
    };

    private final int statusCode;

    public ResultStatus(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Compares with the Play services success code, 0, so any other code, such as 4 or 8, counts
     * as a failure.
     */
    public boolean isSuccess() {
        return statusCode == ConnectionResult.SUCCESS;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
    }
}
