package app.signin;

import android.os.IInterface;

/** Receives the result of a sign-in sent through SignInServiceProxy. */
public interface SignInCallbacks extends IInterface {
    /**
     * Receives the outcome once a sign-in completes.
     */
    void onSignInComplete(SignInResponse response);
}
