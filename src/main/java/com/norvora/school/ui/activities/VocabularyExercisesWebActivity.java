/*
 * Shows one vocabulary exercise for a book or a goal in a full-screen web view. When the child
 * leaves an interactive or goal-driven exercise, it asks the server for newly earned achievements.
 * onCreate reads the book id, goal id and mode from the intent. findViewById then builds the
 * exercise address from the mode and the saved user and passes it to loadUrl. In those two modes,
 * a page navigation carrying a positive score, or a tap on the interactive back control, runs
 * checkExerciseAchievements. On a successful reply, that check either opens the achievements
 * screen or simply closes this one.
 */
package com.norvora.school.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.ServerUtils;
import com.norvora.school.network.model.AchievementsResponse;
import com.norvora.school.network.model.User;
import com.norvora.school.utils.AdsMethod;
import com.norvora.school.utils.AdvancedWebView;
import com.norvora.school.utils.AppLog;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.singular.sdk.Attributes;
import com.singular.sdk.Events;
import com.singular.sdk.Singular;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VocabularyExercisesWebActivity extends AppCompatActivity implements AdvancedWebView.Listener {
    public static final String KEY_BOOK_ID = "key_book_id";
    private String bookId;
    /**
     * Serves first as the extra key for the goal id; getIntentData then overwrites it with the
     * received goal id, which the goalDriven address appends as gid.
     */
    public static String KEY_GID = "key_gid";
    public static final String KEY_MOD = "key_mode";
    String TAG = VocabularyExercisesWebActivity.class.getName();
    /**
     * start is taken in onCreate and end on each tap; onClick turns their difference into whole
     * seconds.
     */
    long start, end;
    private AdvancedWebView mWebView;
    /**
     * Selects the exercise address, which back control is visible, and whether leaving triggers
     * the achievement check; stays empty until getIntentData reads it.
     */
    private String mode = "";
    private String pageUrl = "";
    private PlaySound playSound;
    /**
     * Fixed user agent applied to the web view settings in findViewById before the first page
     * load.
     */
    public static final String USER_AGENT = "Mozilla/5.0 Chrome/18.0.1025.166 Mobile Safari/535.19";
    private SharedPrefer sharedPrefer;
    private ApiInterface apiInterface;
    private User user;
    /**
     * Kept so hideIOSLoader can dismiss the spinner most recently shown by showIOSLoader.
     */
    private KProgressHUD hud;

    /**
     * Re-applies immersive sticky full-screen flags each time the window regains focus, so the
     * exercise returns to edge-to-edge after another window such as a dialog has taken focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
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
        setContentView(R.layout.activity_vocabulary_exercises_web);
        // Intent data must be read first, because findViewById uses the mode and book id to choose
        // the visible controls and the page address.
        getIntentData();
        findViewById();
        // The viewing start time is taken once, after the page load has been started.
        start = System.currentTimeMillis();
    }

    /**
     * Reads the book id, goal id and mode from the launching intent; a missing extra leaves its
     * field null, and an intent with no extras at all makes the activity finish.
     */
    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            bookId = getIntent().getExtras().getString(KEY_BOOK_ID);
            KEY_GID = getIntent().getExtras().getString(KEY_GID);
            mode = getIntent().getExtras().getString(KEY_MOD);
        } else {
            finish();
        }
    }

    /**
     * Despite its name, this sets up the click sound, preferences, API client and saved user,
     * configures the web view, picks the page for the mode and starts loading it.
     */
    private void findViewById() {
        playSound = new PlaySound(getActivity());
        playSound.loadClickSound();
        sharedPrefer = new SharedPrefer(this);
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        user = sharedPrefer.getUser();
        mWebView = findViewById(R.id.webView);
        // Interactive and goalDriven show the back control that runs the achievement check; every
        // other mode shows the plain back control, which onClick routes to onBackPressed.
        if (mode.equalsIgnoreCase("interactive") || mode.equalsIgnoreCase("goalDriven")) {
            findViewById(R.id.txtInteractiveBack).setVisibility(View.VISIBLE);
            findViewById(R.id.txtBack).setVisibility(View.GONE);
        } else {
            findViewById(R.id.txtInteractiveBack).setVisibility(View.GONE);
            findViewById(R.id.txtBack).setVisibility(View.VISIBLE);
        }
        // Wide viewport plus zoomOut lets a wide page fit the screen; all these settings are
        // applied before loadUrl issues the first request.
        mWebView.zoomOut();
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setListener(this, this);
        mWebView.setGeolocationEnabled(false);
        mWebView.setMixedContentAllowed(true);
        mWebView.setCookiesEnabled(true);
        mWebView.getSettings().setUserAgentString(USER_AGENT);
        mWebView.setThirdPartyCookiesEnabled(true);

        // Example: mode spell, user id 42, book 7 gives
        // page=exercise&task=spell&format=html&uid=42&sid=7&v=m. Interactive uses
        // page=mobilexercise without v=m, goalDriven sends gid instead of sid, and an unlisted
        // mode leaves pageUrl empty.
        switch (mode) {
            case "flashcards":
                pageUrl = "https://kids-reading.example/caller.php?page=exercise&task=flashcards&format=html&uid=" + user.getUserid() + "&sid=" + bookId + "&v=m";
                break;
            case "learn":
                pageUrl = "https://kids-reading.example/caller.php?page=exercise&task=learn&format=html&uid=" + user.getUserid() + "&sid=" + bookId + "&v=m";
                break;
            case "play":
                pageUrl = "https://kids-reading.example/caller.php?page=exercise&task=play&format=html&uid=" + user.getUserid() + "&sid=" + bookId + "&v=m";
                break;
            case "spell":
                pageUrl = "https://kids-reading.example/caller.php?page=exercise&task=spell&format=html&uid=" + user.getUserid() + "&sid=" + bookId + "&v=m";
                break;
            case "test":
                pageUrl = "https://kids-reading.example/caller.php?page=exercise&task=test&format=html&uid=" + user.getUserid() + "&sid=" + bookId + "&v=m";
                break;
            case "interactive":
                pageUrl = "https://kids-reading.example/caller.php?page=mobilexercise&task=exercises&format=html&uid=" + user.getUserid() + "&sid=" + bookId;
                break;
            case "goalDriven":
                pageUrl = "https://kids-reading.example/caller.php?page=mobilexercise&task=exercises&format=html&uid=" + user.getUserid() + "&gid=" + KEY_GID;
                break;
        }

        // The interstitial is requested only when the saved user's ad flag reads "true" in any
        // letter case; both listeners are empty, so the page load below does not wait for the ad.
        if (sharedPrefer.getUser().getAdEnabled().equalsIgnoreCase("true")) {
            AdsMethod.getInstance().showInterstitialAds(this,
                    new AdsMethod.AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                        }
                    }, new AdsMethod.AdShowListener() {
                        @Override
                        public void onAdShow() {
                        }
                    });
        }
        loadUrl(pageUrl);
    }

    /**
     * With no network this only shows a toast and leaves the web view blank. Otherwise a progress
     * dialog appears and is hidden by onPageFinished or onReceivedError. The address is passed
     * through ServerUtils.url before loading.
     */
    private void loadUrl(String url) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
        } else {
            AppUtils.showCustomProgressDialog(getActivity(), false);
            mWebView.setWebViewClient(new WebViewClient() {
                public void onPageStarted(WebView webview, String url, Bitmap favicon) {

                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    Log.e("onReceivedError", "" + error.toString());
                    AppUtils.hideCustomProgressDialog();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        // Here the exercise page reports completion by navigating to an address
                        // with a score parameter: score=3 starts the achievement check, while
                        // score=0 or no score does not. A non-numeric score makes parseInt throw,
                        // and the catch ends the handling.
                        if (mode.equalsIgnoreCase("interactive")) {
                            String score = Uri.parse(url).getQueryParameter("score");
                            if (score != null) {
                                if (Integer.parseInt(score) > 0) {
                                    checkExerciseAchievements();
                                }
                            }
                        } else if (mode.equalsIgnoreCase("goalDriven")) {
                            String score = Uri.parse(url).getQueryParameter("score");
                            if (score != null) {
                                if (Integer.parseInt(score) > 0) {
                                    checkExerciseAchievements();
                                }
                            }
                        } else {
                            view.loadUrl(url);
                        }
                    } catch (Exception e) {
                    }
                    // Returning false lets the web view load the requested address itself.
                    return false;
                }

                public void onPageFinished(WebView view, String url) {
                    Log.e("onPageFinished", "" + url.toString());
                    AppUtils.hideCustomProgressDialog();
                }
            });

            mWebView.setWebChromeClient(new WebChromeClient() {
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                }
            });
            mWebView.addHttpHeader("X-Requested-With", "");
            mWebView.loadUrl(ServerUtils.url(url));
        }
    }

    /**
     * Every tap plays the click sound and sends a content-view event with the book id, the mode,
     * and a content type such as "VocabularyExerciseflashcards" for mode flashcards. The elapsed
     * time is also computed, e.g. 95400 ms gives 95 seconds. Only then is the tapped control
     * dispatched.
     */
    public void onClick(View view) {
        playSound.playSound(0);
        end = System.currentTimeMillis();
        long timeSpent = (end - start) / 1000;
        String contentType = "VocabularyExercise" + mode;
        Singular.event(Events.sngContentView.toString()
                , Attributes.sngAttrContentId.toString(), bookId
                , Attributes.sngAttrContent.toString(), mode
                , Attributes.sngAttrContentType.toString(), contentType);
        int id = view.getId();
        if (id == R.id.txtBack) {
            onBackPressed();
        } else if (id == R.id.txtInteractiveBack) {
            // Leaving through this control closes the activity only after the achievements reply
            // arrives and succeeds; on failure the exercise stays open.
            checkExerciseAchievements();
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // AdvancedWebView listener callbacks toggle visibility: the web view is hidden on a page
        // error and shown again when a new page starts.
        mWebView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        mWebView.setVisibility(View.GONE);
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    @Override
    public void onExternalPageRequest(String url) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The web view history goes into the instance state so back navigation inside the exercise
        // survives recreation of the activity.
        mWebView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mWebView.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The web view is torn down and the sound pool released before the activity's own
        // teardown.
        mWebView.onDestroy();
        playSound.releaseSoundPool();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results of activities launched from the page are forwarded so the web view can complete
        // them.
        mWebView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web view history. At the first page, only interactive mode starts
        // the achievement check; goalDriven relies on the score redirect or its back control.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    } else {
                        if (mode.equalsIgnoreCase("interactive")) {
                            checkExerciseAchievements();
                        }
                        Log.e(TAG, "onKeyDown: ");
                    }
                    break;
            }
        }
        // A back that went back in the history is consumed; at the first page the event is passed
        // to super, so the activity may close while the achievements request is still running.
        return super.onKeyDown(keyCode, event);
    }

    /**********************************ApiCall**********************************/
    private void checkExerciseAchievements() {
        // Asks the server which achievements the user earned today, sending the user id as an int.
        // A non-numeric id throws before any request is made. The language is "ar" when the saved
        // preference contains ar_AE, otherwise "en".
        if (!AppUtils.isNetworkAvailable(getActivity()))
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
        else {
            // The spinner stays up until onResponse or onFailure hides it.
            showIOSLoader(VocabularyExercisesWebActivity.this);
            String lang = "en";
            if (sharedPrefer.getPreLang().contains("ar_AE"))
                lang = "ar";
            final Call<ArrayList<AchievementsResponse>> call = apiInterface.checkExerciseAchievements("user"
                    , "checkExerciseAchievements", Integer.parseInt(user.getUserid()), getDate(), lang, "json");
            call.enqueue(new Callback<ArrayList<AchievementsResponse>>() {
                @Override
                public void onResponse(Call<ArrayList<AchievementsResponse>> call, Response<ArrayList<AchievementsResponse>> response) {
                    // A non-null body with status 200 or 201 always finishes the activity. A
                    // non-empty list first opens ShowAchievementsActivity with the list under
                    // key_achievement_list, while an empty list just closes. Any other status, a
                    // null body or an exception shows an error toast, logs to Crashlytics and
                    // leaves the exercise open.
                    if (response.body() != null) {
                        try {
                            if (response.code() != 200 && response.code() != 201) {
                                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                                FirebaseCrashlytics.getInstance().log(TAG + " checkExerciseAchievements => onResponse => response.code() != 200");
                            } else {
                                ArrayList<AchievementsResponse> achievementsResponseArrayList = response.body();
                                Log.e(TAG, "onResponse: " + new Gson().toJson(achievementsResponseArrayList));
                                if (!achievementsResponseArrayList.isEmpty()) {
                                    startActivity(new Intent(getActivity(), ShowAchievementsActivity.class)
                                            .putExtra("key_achievement_list", achievementsResponseArrayList));
                                    finish();
                                } else {
                                    finish();
                                }
                            }
                        } catch (Exception e) {
                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().log(TAG + " checkExerciseAchievements => onResponse => Exception => " + e.getLocalizedMessage());
                        }
                        hideIOSLoader();
                    } else {
                        hideIOSLoader();
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        FirebaseCrashlytics.getInstance().log(TAG + " checkExerciseAchievements => onResponse => response.body() == null");
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<AchievementsResponse>> call, Throwable t) {
                    hideIOSLoader();
                    AppLog.Log("TAG", "Response Error->" + t.getMessage());
                    FirebaseCrashlytics.getInstance().log(TAG + " checkExerciseAchievements => onResponse => onFailure => " + t.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Shows a non-cancellable spinner that dims the background by half. If the context cannot show
     * a window, the exception is logged and hud keeps its previous value.
     */
    public void showIOSLoader(Context context) {
        try {
            hud = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false)
                    .setAnimationSpeed(1)
                    .setDimAmount(0.5f)
                    .show();
        } catch (Exception e) {
            Log.e("TAG", "showIOSLoader: " + e);
        }
    }

    /**
     * Does nothing when no spinner was ever shown; dismiss errors are only logged.
     */
    public void hideIOSLoader() {
        if (hud != null) {
            try {
                hud.dismiss();
            } catch (Exception e) {
                Log.e("TAG", "hideIOSLoader: " + e);
            }
        }
    }

    /**
     * The date is formatted in GMT, so the calendar day sent is the UTC one. For example, 01:30 on
     * the 5th at UTC+4 is 21:30 on the 4th in UTC, so the 4th is sent.
     */
    private String getDate() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
        return sdf.format(cal.getTime());
    }

    /**
     * Gives helpers and the anonymous callbacks this activity as their Context.
     */
    private Context getActivity() {
        return VocabularyExercisesWebActivity.this;
    }
}
