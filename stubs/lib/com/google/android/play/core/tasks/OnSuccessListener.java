// Stand-in for Play Core 1.x tasks: success callback of a Task.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
