/*
 * Shows one game's play page from the server inside a WebView. onCreate applies the locale and
 * reads the game id and title extras, then findViewById sets up the header, click sound and web
 * view and loads the play address built from the stored user's id and that game id. A progress
 * dialog covers the load until the page client's onPageFinished hides it. Back steps through the
 * page's own history before leaving, and onDestroy releases the dialog, the web view and the sound
 * pool.
 */
package com.norvora.school.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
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
 * Plays an unlocked game in a web view. It expects KEY_ID (the game id) and KEY_TITLE; the page is
 * the game's play page on the server, opened for the current user.
 */
public class GameWebActivity extends AppCompatActivity {

    public static final String KEY_ID = "key_id";
    public static final String KEY_TITLE = "key_title";
    String TAG = GameWebActivity.class.getName();
    private WebView mWebView;
    private PlaySound playSound;
    private String gameId, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, and again in onResume, so the layout is inflated after the
        // locale has been applied.
        Constant.setLocal(this);
        setContentView(R.layout.activity_game_web);
        if (getIntent().getExtras() != null) {
            gameId = getIntent().getExtras().getString(KEY_ID);
            title = getIntent().getExtras().getString(KEY_TITLE);
        } else
            finish();
        findViewById();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void findViewById() {
        // The click sound is loaded once here, played by onClick and released in onDestroy.
        playSound = new PlaySound(getActivity());
        playSound.loadClickSound();
        User user = new SharedPrefer(this).getUser();

        RelativeLayout layoutMain = findViewById(R.id.layoutMain);
        if (Constant.isArabicLocal(this))
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(AppUtils.getAppFont(this, APPFONT.TITLE));
        tvTitle.setText(title);
        ((TextView) findViewById(R.id.txtBack)).setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));

        mWebView = findViewById(R.id.webView);
        // The game page needs JavaScript and DOM storage, and its media may start playing without
        // a tap.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Every navigation stays inside the game view; the progress dialog closes when the page
        // has loaded.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                AppUtils.hideCustomProgressDialog();
            }
        });

        // With no network only a toast is shown: no dialog appears and nothing is loaded.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }
        // Shown before the load starts; it is hidden in onPageFinished, or in onDestroy if the
        // page never finishes.
        AppUtils.showCustomProgressDialog(getActivity(), false);
        // The user id and game id go in as query parameters, and ServerUtils.url builds the final
        // address from that string.
        mWebView.loadUrl(ServerUtils.url("https://kids-reading.example/caller.php?page=play&task=getGame&format=html&uid=" + user.getUserid() + "&id=" + gameId));
    }

    public void onClick(View view) {
        playSound.playSound(0);
        if (view.getId() == R.id.txtBack) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through the pages the game opened, and closes the screen only when there is
        // no earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        AppUtils.hideCustomProgressDialog();
        mWebView.destroy();
        playSound.releaseSoundPool();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Constant.setLocal(this);
        super.onResume();
    }

    private Context getActivity() {
        return this;
    }
}
