/*
 * Stand-in for ReviewManagerFactory of Play In-App Review (com.google.android.play:review), which
 * is not served here. Only the members the app calls.
 */
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
