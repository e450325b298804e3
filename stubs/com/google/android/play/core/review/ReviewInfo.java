/*
 * Stand-in for ReviewInfo of Play In-App Review (com.google.android.play:review), which is not
 * served here. The app reads nothing from it: it only hands it back to launchReviewFlow.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
