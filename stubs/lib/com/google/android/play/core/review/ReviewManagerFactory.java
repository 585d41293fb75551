// Stand-in for Play Core 1.x in-app review: hands out the manager whose flow shows no screen.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
