// Stand-in for Play Core 1.x tasks: completion callback of a Task.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
