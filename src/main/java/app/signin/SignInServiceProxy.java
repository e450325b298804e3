/*
 * Client-side binder proxy for the sign-in service. signIn sends a request together with a
 * callbacks binder, and responses come back through that binder, handled by SignInCallbacksStub.
 */
package app.signin;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseProxy;
import binder.ParcelCodec;

public final class SignInServiceProxy extends BaseProxy {
    SignInServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void signIn(SignInRequest request, SignInCallbacks callbacks)
            throws RemoteException {
        // After the interface token come the request and then the callbacks binder, sent as
        // transaction code 12. This order is part of the remote interface's contract.
        Parcel data = this.obtainAndWriteInterfaceToken();
        ParcelCodec.writeParcelable(data, request);
        ParcelCodec.writeStrongBinder(data, callbacks);
        this.transactAndReadException(12, data);
    }
}
