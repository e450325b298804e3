/*
 * Round-trips the sign-in parcelables through their CREATORs and checks the field format: values
 * come back as written, unknown field ids are skipped, and an object whose fields don't end where
 * its header says is refused.
 */
package app.signin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import account.AccountInfo;
import account.ClientPayload;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import common.ResultStatus;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import parcel.ParcelWriter;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParcelFormatTest {
    /**
     * Rewinds to 0 after writing so that the CREATOR reads from the start.
     */
    private static Parcel write(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    private static byte[] bytes(Parcelable value) {
        return write(value).marshall();
    }

    private static <T> T read(Parcelable value, Parcelable.Creator<T> creator) {
        return creator.createFromParcel(write(value));
    }

    @Test
    public void eachResponseAndRequestReadsBackAsWritten() {
        // The outer status 0 and the account's status 4 must come back in their own places, not
        // swapped.
        SignInResponse response = read(new SignInResponse(3, new ResultStatus(0), new AccountInfo(new ResultStatus(4))), SignInResponse.CREATOR);
        assertEquals(3, response.version);
        assertTrue(response.getResult().isSuccess());
        assertFalse(response.getAccount().getStatus().isSuccess());
        SignInRequest request = read(new SignInRequest(2, new ClientPayload()), SignInRequest.CREATOR);
        assertEquals(2, request.version);
        assertTrue(request.payload instanceof ClientPayload);

        ItemListResponse items = new ItemListResponse(List.of("a", "b"), null);
        // For these types the check compares the marshalled bytes of the original and the read
        // copy, including a null argument and an Intent.
        assertArrayEquals(bytes(items), bytes(read(items, ItemListResponse.CREATOR)));
        ResolutionResponse resolution = new ResolutionResponse(6, 9, new Intent("act"));
        assertArrayEquals(bytes(resolution), bytes(read(resolution, ResolutionResponse.CREATOR)));
    }

    @Test
    public void unknownFieldsAreSkipped() {
        Parcel parcel = Parcel.obtain();
        int header = ParcelWriter.beginHeader(parcel);
        // Field 7 comes before the version field 1 and uses the long header, so the reader must
        // skip it by its size and still find version 5.
        ParcelWriter.writeString(parcel, 7, "from a newer writer", false);
        ParcelWriter.writeInt(parcel, 1, 5);
        ParcelWriter.finishHeader(parcel, header);
        parcel.setDataPosition(0);

        SignInRequest request = SignInRequest.CREATOR.createFromParcel(parcel);
        assertEquals(5, request.version);
        // The payload field was never written, so it stays null.
        assertNull(request.payload);
    }

    @Test
    public void aParcelNotEndingWhereItsHeaderSaysIsRefused() {
        Parcel parcel = write(new SignInResponse(1, new ResultStatus(0), new AccountInfo(new ResultStatus(0))));
        // Bytes 4 to 7 hold the object's size int after the header int. Shrinking it by 4 makes
        // the header claim an end inside the last field, so the read must throw.
        parcel.setDataPosition(4);
        int size = parcel.readInt();
        parcel.setDataPosition(4);
        parcel.writeInt(size - 4);
        parcel.setDataPosition(0);
        assertThrows(BadParcelableException.class, () -> SignInResponse.CREATOR.createFromParcel(parcel));
    }
}
