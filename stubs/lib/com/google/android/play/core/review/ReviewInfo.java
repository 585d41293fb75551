// Stand-in for Play Core 1.x in-app review: the token handed from requestReviewFlow to launchReviewFlow.
package com.google.android.play.core.review;

public class ReviewInfo {
}
