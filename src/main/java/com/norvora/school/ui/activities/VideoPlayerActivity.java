/*
 * Shows one lesson in a WebView. onCreate reads the lesson extras from the Intent, then
 * findViewById sets the fonts, the layout direction and the WebView, and loads either the server's
 * exercises page or the YouTube embed page. The shared AppUtils progress dialog is shown before
 * the load and hidden when the page finishes or the screen is destroyed. The WebView is paused and
 * resumed with the screen, and the click-sound pool made at setup is released in onDestroy.
 */
package com.norvora.school.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvora.school.R;
import com.norvora.school.network.ServerUtils;
import com.norvora.school.network.model.User;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;

/**
 * Lesson player. In "video" mode it plays the YouTube video KEY_VIDEO_ID in its embed page; in
 * "exercises" mode it opens the exercises of the lesson KEY_VIDEO on the server, under the lesson
 * title KEY_VIDEO_TITLE.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    public static final String KEY_VIDEO_ID = "key_video_id";
    public static final String KEY_VIDEO = "key_video";
    public static final String KEY_MODE = "key_mode";
    public static final String KEY_VIDEO_TITLE = "key_video_title";
    String TAG = VideoPlayerActivity.class.getName();
    private WebView mWebView;
    private PlaySound playSound;
    private String videoId, lessonId, mode = "", title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout and strings are inflated in the saved
        // language.
        Constant.setLocal(this);
        setContentView(R.layout.activity_video_player);
        if (getIntent().getExtras() != null) {
            videoId = getIntent().getExtras().getString(KEY_VIDEO_ID);
            lessonId = getIntent().getExtras().getString(KEY_VIDEO);
            // Falls back to "video" only when the key is absent, so a caller that passes just
            // KEY_VIDEO_ID gets the player.
            mode = getIntent().getExtras().getString(KEY_MODE, "video");
            title = getIntent().getExtras().getString(KEY_VIDEO_TITLE);
        } else
            finish();
        findViewById();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void findViewById() {
        playSound = new PlaySound(getActivity());
        playSound.loadClickSound();
        User user = new SharedPrefer(this).getUser();

        RelativeLayout layoutMain = findViewById(R.id.layoutMain);
        // Arabic mirrors the whole screen right to left; any other language lays it out left to
        // right.
        if (Constant.isArabicLocal(this))
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(AppUtils.getAppFont(this, APPFONT.TITLE));
        tvTitle.setText(title);
        ((TextView) findViewById(R.id.txtBack)).setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));

        mWebView = findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Lets the autoplay=1 in the embed address start playback without a tap.
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the dialog that was opened just before loadUrl; it runs for whichever
                // page, video or exercises, was loaded.
                AppUtils.hideCustomProgressDialog();
            }
        });

        // With no network only the toast appears: nothing is loaded, the dialog is never shown and
        // the WebView stays empty.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }
        AppUtils.showCustomProgressDialog(getActivity(), false);
        // Any mode other than "exercises" plays the video.
        if (mode.equalsIgnoreCase("exercises")) {
            // The user id comes from the saved user and the lesson id from KEY_VIDEO; the address
            // is passed through ServerUtils.url before loading.
            mWebView.loadUrl(ServerUtils.url("https://kids-reading.example/caller.php?page=lesson&task=exercises&format=html&uid=" + user.getUserid() + "&lid=" + lessonId));
        } else {
            mWebView.loadUrl("https://www.youtube.com/embed/" + videoId + "?autoplay=1");
        }
    }

    public void onClick(View view) {
        playSound.playSound(0);
        if (view.getId() == R.id.txtBack) {
            onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // Pausing the view stops the video's sound when the screen is left.
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the shared dialog in case the page never finished, so it does not stay on
        // after this screen closes.
        AppUtils.hideCustomProgressDialog();
        mWebView.destroy();
        playSound.releaseSoundPool();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Re-applied on every return, before super.onResume, so a language chosen on another
        // screen takes effect here.
        Constant.setLocal(this);
        super.onResume();
        mWebView.onResume();
    }

    private Context getActivity() {
        return this;
    }
}
