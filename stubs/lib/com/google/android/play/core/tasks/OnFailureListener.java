// Stand-in for Play Core 1.x tasks: failure callback of a Task.
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
