/*
 * Reads the fields ParcelWriter writes. Each field starts with a header int: the low 16 bits hold
 * the field id, and the high 16 bits hold either the size or 0xFFFF, which means a separate size
 * int follows. A caller opens an object with validateHeader, then loops with readHeader and
 * getFieldId. It passes each header to one typed reader, or to skipField, and ends with
 * ensureAtEnd at the returned end position. Every reader consumes the size itself, so a header
 * must go to exactly one of them.
 */
package parcel;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** Reads the field format ParcelWriter writes; an empty field reads as null. */
public final class ParcelReader {
    private ParcelReader() {
    }

    public static int readHeader(Parcel in) {
        return in.readInt();
    }

    public static int getFieldId(int header) {
        return header & 0xFFFF;
    }

    private static int readSize(Parcel in, int header) {
        // Example: header 0x00040001 gives size 4 and reads nothing more, while 0xFFFF0007 reads
        // the next int as the size.
        return (header & 0xFFFF0000) == 0xFFFF0000 ? in.readInt() : header >>> 16;
    }

    /** Reads an object's header and returns the position where the object ends. */
    public static int validateHeader(Parcel in) {
        int header = readHeader(in);
        int size = readSize(in, header);
        int start = in.dataPosition();
        // Refuses a non-object id, a negative size, or a size running past the parcel's data
        // before any field is read.
        if (getFieldId(header) != ParcelWriter.OBJECT_ID || size < 0 || start + size > in.dataSize()) {
            throw new BadParcelableException("Bad object header " + Integer.toHexString(header) + ", size " + size);
        }
        return start + size;
    }

    public static void ensureAtEnd(Parcel in, int end) {
        if (in.dataPosition() != end) {
            throw new BadParcelableException("Read to " + in.dataPosition() + ", object ends at " + end);
        }
    }

    public static void skipField(Parcel in, int header) {
        int size = readSize(in, header);
        // Jumping over an unknown field by its size lets a reader ignore fields it does not know.
        in.setDataPosition(in.dataPosition() + size);
    }

    public static int readInt(Parcel in, int header) {
        // Any header whose size is not 4, in either header form, is refused here.
        if (readSize(in, header) != 4) {
            throw new BadParcelableException("Field " + getFieldId(header) + " is not an int");
        }
        return in.readInt();
    }

    public static String createString(Parcel in, int header) {
        int size = readSize(in, header);
        int start = in.dataPosition();
        // Size zero is how ParcelWriter marks a null written with writeNull.
        if (size == 0) {
            return null;
        }
        String value = in.readString();
        // Seeking to start plus size keeps the position on the field boundary even if the value's
        // own read stopped short.
        in.setDataPosition(start + size);
        return value;
    }

    public static ArrayList readList(Parcel in, int header) {
        int size = readSize(in, header);
        int start = in.dataPosition();
        if (size == 0) {
            return null;
        }
        ArrayList value = in.readArrayList(ParcelReader.class.getClassLoader());
        in.setDataPosition(start + size);
        return value;
    }

    public static Parcelable createParcelable(Parcel in, int header, Parcelable.Creator creator) {
        int size = readSize(in, header);
        int start = in.dataPosition();
        if (size == 0) {
            return null;
        }
        Parcelable value = (Parcelable) creator.createFromParcel(in);
        in.setDataPosition(start + size);
        return value;
    }
}
