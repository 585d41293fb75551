// Stand-in for Play Core 1.x in-app updates: no store offers an update, so the app routes on.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo());
    }

    /** Starts nothing, since no update is ever available. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        Log.i("AppUpdate", "no update flow to start");
        return false;
    }

    public Task<Void> completeUpdate() {
        return new Task<>(null);
    }
}
