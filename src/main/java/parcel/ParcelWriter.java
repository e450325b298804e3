package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Writes fields as a header int (field id in the low 16 bits, 0xFFFF in the high ones) followed by
 * the length of the data in bytes and the data. An object is a field with id OBJECT_ID holding its
 * fields. Ints use the short header, with the length 4 in the high bits and no length int.
 */
public final class ParcelWriter {
    /**
     * Must equal the id validateHeader checks.
     */
    static final int OBJECT_ID = 20293;

    private ParcelWriter() {
    }

    private static int begin(Parcel dest, int id) {
        dest.writeInt(0xFFFF0000 | id);
        // This is a placeholder length that finish overwrites. The returned position is where the
        // data begins.
        dest.writeInt(0);
        return dest.dataPosition();
    }

    private static void finish(Parcel dest, int start) {
        int end = dest.dataPosition();
        // The length int sits 4 bytes before start. For data from 8 to 20, 12 is written at 4.
        dest.setDataPosition(start - 4);
        dest.writeInt(end - start);
        dest.setDataPosition(end);
    }

    public static int beginHeader(Parcel dest) {
        return begin(dest, OBJECT_ID);
    }

    public static void finishHeader(Parcel dest, int start) {
        finish(dest, start);
    }

    public static void writeInt(Parcel dest, int id, int value) {
        // The id must fit in 16 bits, or it spills into the length. For example, id 1 gives
        // 0x00040001.
        dest.writeInt(4 << 16 | id);
        dest.writeInt(value);
    }

    /** A null value is written as an empty field if writeNull is set, else left out. */
    public static void writeString(Parcel dest, int id, String value, boolean writeNull) {
        // If the value is null and writeNull is false, nothing is written and the reader keeps its
        // default.
        if (value != null || writeNull) {
            int start = begin(dest, id);
            if (value != null) {
                dest.writeString(value);
            }
            finish(dest, start);
        }
    }

    public static void writeList(Parcel dest, int id, List value, boolean writeNull) {
        if (value != null || writeNull) {
            int start = begin(dest, id);
            if (value != null) {
                dest.writeList(value);
            }
            finish(dest, start);
        }
    }

    public static void writeParcelable(Parcel dest, int id, Parcelable value, int flags, boolean writeNull) {
        if (value != null || writeNull) {
            int start = begin(dest, id);
            if (value != null) {
                value.writeToParcel(dest, flags);
            }
            finish(dest, start);
        }
    }
}
