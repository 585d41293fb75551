// Stand-in for Play Core 1.x install model: the extra result code of a failed update flow.
package com.google.android.play.core.install.model;

public class ActivityResult {
    public static final int RESULT_IN_APP_UPDATE_FAILED = 1;
}
