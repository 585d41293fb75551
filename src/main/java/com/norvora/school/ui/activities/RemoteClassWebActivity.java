/*
 * Opens a remote class page in a full-screen AdvancedWebView. The link comes from a Notification
 * passed in the intent; each "%d" in it is replaced with the signed-in user's id before loading.
 * The activity is the web view's listener: it hides the spinner when a page finishes or fails, and
 * after each page runs script to start the first video. The back key walks web history before
 * leaving, and the web view's state is saved and restored with the activity.
 */
package com.norvora.school.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.norvora.school.R;
import com.norvora.school.network.model.Notification;
import com.norvora.school.network.model.User;
import com.norvora.school.utils.AdvancedWebView;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;

public class RemoteClassWebActivity extends AppCompatActivity implements AdvancedWebView.Listener {
    public final static String KEY_NOTIFICATION = "key_notification";
    String TAG = RemoteClassWebActivity.class.getName();

    private ProgressBar progressBar;
    private AdvancedWebView remoteClassView;
    /**
     * Content of the notification; when it is null there is no link to open and the screen
     * finishes.
     */
    private com.norvora.school.network.model.NotificationContent object;

    private PlaySound playSound;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The immersive flags are set again each time the window gains focus, so the bars hide
        // again after focus returns.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.setLocal(this);
        setContentView(R.layout.activity_remote_class_web);
        // getIntentData runs first so object is set. Its finish() does not stop onCreate, so
        // findViewById still runs and ends early on a null object.
        getIntentData();
        findViewById();
    }

    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            Notification notification = (Notification) getIntent().getExtras().getSerializable(KEY_NOTIFICATION);

            if (notification != null)
                object = notification.getObject();

        }else
            finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void findViewById() {
        playSound = new PlaySound(getActivity());
        // The click sound is loaded once here and released in onDestroy.
        playSound.loadClickSound();

        User user = new SharedPrefer(this).getUser();
        RelativeLayout layoutMain = findViewById(R.id.layoutMain);
        if (Constant.isArabicLocal(this))
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        progressBar = findViewById(R.id.progressBar);

        remoteClassView = findViewById(R.id.remoteClassView);
        remoteClassView.setMixedContentAllowed(true);
        remoteClassView.setCookiesEnabled(true);
        remoteClassView.setListener(getActivity(), this);

        remoteClassView.getSettings().setJavaScriptEnabled(true);
        // Without a needed user gesture, the play() script run in onPageFinished can start the
        // video without a tap.
        remoteClassView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        remoteClassView.getSettings().setDomStorageEnabled(true);
        remoteClassView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Checked after the web view is bound, so onDestroy can still call
        // remoteClassView.onDestroy when the screen closes early.
        if (object == null) {
            finish();
            return;
        }
        String url = object.getLink();
        // String.replace swaps every occurrence. For example, a link ending in "uid=%d" for user
        // id 42 becomes "uid=42".
        if (url.contains("%d")){
            url = url.replace("%d" ,user.getUserid());
            Log.e(TAG, "findViewById: " + url );
        }

        // When offline, a toast is shown, nothing loads and the screen stays open without a
        // spinner.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        remoteClassView.loadUrl(url);
    }

    public void onClick(View view) {
        playSound.playSound(0);
        if (view.getId() == R.id.txtBack)
            onBackPressed();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving and restoring the web view keeps its page history when the activity is recreated.
        remoteClassView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        remoteClassView.restoreState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        remoteClassView.onDestroy();
        playSound.releaseSoundPool();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back goes to the previous web page while there is one; only with no history does the
            // default handling run and leave the screen.
            if (remoteClassView.canGoBack()) {
                remoteClassView.goBack();
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(String url) {
        // This runs for every finished page, so the video script runs after each navigation. On a
        // page with no video element, [0] is undefined and the script fails inside the page only.
        Log.e(TAG, "onPageFinished: " + url );
        progressBar.setVisibility(View.GONE);

        // Start the first video on the page automatically
        remoteClassView.loadUrl("javascript:(function() { " +
                "document.getElementsByTagName('video')[0].play(); " +
                "})()");
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // A load error only hides the spinner; no message is shown.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    @Override
    public void onExternalPageRequest(String url) {
    }

    private Activity getActivity() {
        return this;
    }
}
