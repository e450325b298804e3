/*
 * Receives incoming binder transactions for the sign-in callbacks interface and decodes each
 * transaction's arguments. Only transaction code 8 reaches subclass code, through onSignInComplete
 * with the decoded SignInResponse. Codes 3, 4, 6, 7 and 9 are read and dropped. Subclasses supply
 * onSignInComplete from SignInCallbacks.
 */
package app.signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import binder.BaseStub;
import binder.ParcelCodec;
import common.ResultStatus;

public abstract class SignInCallbacksStub extends BaseStub implements SignInCallbacks {

    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Each handled case reads its arguments in the order the caller wrote them, then calls
        // enforceNoDataAvail. The payloads of ignored codes are therefore still consumed.
        switch (code) {
            case 3:
                ParcelCodec.createParcelable(data, ResultStatus.CREATOR);
                ParcelCodec.createParcelable(data, ResolutionResponse.CREATOR);
                ParcelCodec.enforceNoDataAvail(data);
                break;
            case 4:
                ParcelCodec.createParcelable(data, Status.CREATOR);
                ParcelCodec.enforceNoDataAvail(data);
                break;
            case 6:
                ParcelCodec.createParcelable(data, Status.CREATOR);
                ParcelCodec.enforceNoDataAvail(data);
                break;
            case 7:
                ParcelCodec.createParcelable(data, Status.CREATOR);
                ParcelCodec.createParcelable(data, GoogleSignInAccount.CREATOR);
                ParcelCodec.enforceNoDataAvail(data);
                break;
            case 8:
                SignInResponse response = ParcelCodec.createParcelable(data, SignInResponse.CREATOR);
                ParcelCodec.enforceNoDataAvail(data);
                // The callback runs only after the parcel checks, so a malformed transaction never
                // reaches it.
                this.onSignInComplete(response);
                break;
            case 9:
                ParcelCodec.createParcelable(data, ItemListResponse.CREATOR);
                ParcelCodec.enforceNoDataAvail(data);
                break;
            default:
                // Unrecognised codes return false without writing to reply.
                return false;
        }

        // Each handled code gets an empty reply with no exception, including codes whose payload
        // is discarded.
        reply.writeNoException();
        return true;
    }
}
