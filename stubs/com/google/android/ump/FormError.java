/*
 * Stand-in for FormError of the User Messaging Platform SDK
 * (com.google.android.ump:user-messaging-platform), which is not served here. The app reads
 * nothing from it, and the stand-in never fails, so none is made.
 */
package com.google.android.ump;

public class FormError {
}
