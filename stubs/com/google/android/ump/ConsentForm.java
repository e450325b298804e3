/*
 * Stand-in for ConsentForm of the User Messaging Platform SDK
 * (com.google.android.ump:user-messaging-platform), which is not served here. Only the members
 * the app calls: show records the consent as given (status OBTAINED) and reports the form closed
 * without error.
 */
package com.google.android.ump;

import android.app.Activity;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
        listener.onConsentFormDismissed(null);
    }
}
