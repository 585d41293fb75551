// Stand-in for Play Core 1.x in-app review: the review flow completes without a screen, as the
// store's does when it decides not to ask.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("Review", "review flow completed without a screen");
        return new Task<>(null);
    }
}
