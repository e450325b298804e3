/*
 * Stand-in for ConsentInformation of the User Messaging Platform SDK
 * (com.google.android.ump:user-messaging-platform), which is not served here. Only the members
 * the app calls. The update always succeeds, and consent is not required (status NOT_REQUIRED)
 * unless a test sets another status with setConsentStatus; a form is available only when
 * consent is required.
 */
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    public @interface ConsentStatus {
        int UNKNOWN = 0, NOT_REQUIRED = 1, REQUIRED = 2, OBTAINED = 3;
    }

    private static volatile int consentStatus = ConsentStatus.NOT_REQUIRED;

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public static void setConsentStatus(int status) {
        consentStatus = status;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean isConsentFormAvailable() {
        return getConsentStatus() == ConsentStatus.REQUIRED;
    }
}
