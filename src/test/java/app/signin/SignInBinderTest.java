/*
 * Runs a sign-in request through SignInServiceProxy against a local Binder that plays the service.
 * The fake service checks the interface token and decodes the SignInRequest and the callback
 * binder. It then calls back with transaction 8, carrying a SignInResponse. The test checks that
 * the proxy used transaction code 12 and that SignInCallbacksStub decoded the response and passed
 * it to onSignInComplete.
 */
package app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import binder.ParcelCodec;
import common.ResultStatus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignInBinderTest {
    @Test
    public void requestGoesThroughTheBinderAndTransaction8ReachesTheCallbacks() throws Exception {
        SignInResponse[] received = new SignInResponse[1];
        SignInCallbacksStub callbacks = new SignInCallbacksStub() {
            @Override
            public void onSignInComplete(SignInResponse response) {
                received[0] = response;
            }
        };
        int[] code = new int[1];
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int c, Parcel data, Parcel reply, int flags) {
                code[0] = c;
                // enforceInterface throws on a different token. The reads after it follow the
                // proxy's order: token, request, callback binder.
                data.enforceInterface("com.google.android.gms.signin.internal.ISignInService");
                SignInRequest request = ParcelCodec.createParcelable(data, SignInRequest.CREATOR);
                IBinder callbackBinder = data.readStrongBinder();
                Parcel call = Parcel.obtain();
                call.writeInterfaceToken("com.google.android.gms.signin.internal.ISignInCallbacks");
                // Echoing the request's version shows the request arrived intact: 7 is sent and 7
                // is received.
                ParcelCodec.writeParcelable(call, new SignInResponse(request.version, new ResultStatus(0), null));
                try {
                    // Transaction 8 on the callback binder is what must reach onSignInComplete.
                    // Its reply parcel is not read.
                    callbackBinder.transact(8, call, Parcel.obtain(), 0);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                reply.writeNoException();
                return true;
            }
        };

        new SignInServiceProxy(service).signIn(new SignInRequest(7, null), callbacks);

        assertEquals(12, code[0]);
        assertEquals(7, received[0].version);
        assertTrue(received[0].getResult().isSuccess());
    }
}
