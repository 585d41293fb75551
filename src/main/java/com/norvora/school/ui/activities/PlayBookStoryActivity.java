/*
 * Plays the narrated pages of one book and leads on to its quiz. onCreate reads the book from the
 * intent and sets up the views, then downloadZip either fetches the book's zip with Fetch or
 * reuses one already on disk. unzipAndUpdateDB extracts it and calls getBookPages, which loads
 * page data over Retrofit and stores any missing pages locally. checkBookmarks then either offers
 * a resume dialog or starts AudioService from the first page. The service is both started and
 * bound: audioService comes from the service connection, and isActiveService comes from broadcasts
 * that MyBroadcastReceiver takes only between onResume and onPause. A broadcast flagged as
 * finished stops the service, fetches the questions and opens the exam screen.
 */
package com.norvora.school.ui.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.ServerUtils;
import com.norvora.school.network.model.Bookmark;
import com.norvora.school.network.model.Books;
import com.norvora.school.network.model.Page;
import com.norvora.school.network.model.Question;
import com.norvora.school.network.model.User;
import com.norvora.school.service.AudioService;
import com.norvora.school.ui.fragment.LeaveAudioDialog;
import com.norvora.school.ui.fragment.PlaybackSpeedDialog;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AdsMethod;
import com.norvora.school.utils.AppLog;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.Decompress;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.singular.sdk.Attributes;
import com.singular.sdk.Events;
import com.singular.sdk.Singular;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the seek bar listener so that a drag by the user can pause progress updates from
 * broadcasts and hand the chosen position to the service on release.
 */
public class PlayBookStoryActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Intent extra keys: KEY_BOOK carries a Serializable Books object, and KEY_MODE carries a
     * string that leaveNStop appends to the analytics content type.
     */
    public static final String KEY_BOOK = "key_book";
    public static final String KEY_MODE = "key_mode";
    static String TAG = ReadBookStoryActivity.class.getName();
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it stays null until the
     * first bind completes; callers check it before calling into the service.
     */
    public AudioService audioService;
    private User user;
    private Books books;
    private ProgressBar circleProgressBar;
    private LinearLayout layoutPlayer;
    private SharedPrefer sharedPrefer;
    private TextView txtSeekNext, txtSeekPrev;
    private SeekBarCompat seekbarBarPlayAudio;
    private TextView txtCTime, txtRTime, txtCcText, txtPageIndex, tvTitle, txtSpeedBtn;
    private ImageView imgCover, imgPlayPause, imgBackground;
    private ProgressBar progressBar;
    private ApiInterface apiInterface;
    /**
     * Filled by getQuestion and passed to the exam screen as a Serializable extra.
     */
    private ArrayList<Question> questionArrayList = new ArrayList<>();
    /**
     * The one bookmark the screen works with: the first one the server returns, or the one
     * returned after adding. Its event id goes out with the next addBookmark call, and an empty
     * string is sent when this is null.
     */
    private Bookmark bookmark;
    private ArrayList<Bookmark> bookmarkArrayList = new ArrayList<>();
    /**
     * Holds the server's page list only while getBookPages stores it; the list is cleared again
     * once every page has been checked against local storage.
     */
    private ArrayList<Page> pageArrayList = new ArrayList<>();
    private TextView txtBookmark;
    /**
     * Chooses whether the bookmark button adds or deletes, and is kept in step with the icon font:
     * solid when set, regular when clear.
     */
    private boolean isBookMark = false;
    /**
     * Pages read back from local storage for this book; its size is the start index passed to the
     * service when the user chooses to restart from the beginning.
     */
    private ArrayList<Page> booksPagesList;
    int totalSize = 0;
    /**
     * True only between onServiceConnected and an unbind or disconnect. onStop and onDestroy check
     * it so unbindService runs once, because Android throws IllegalArgumentException for a
     * connection that is not bound.
     */
    private boolean mServiceBound = false;
    /**
     * Pairs the registration in onResume with the unregistration in onPause so neither runs twice.
     */
    private boolean mIsReceiverRegistered = false;
    /**
     * Changed only by the "is_active" extra of service broadcasts. Until the first broadcast
     * arrives it is false, so the transport buttons start the service instead of controlling it.
     */
    private boolean isActiveService = false;
    private PlaySound playSound;
    private MyBroadcastReceiver mReceiver = null;
    /**
     * GMT timestamp of the first broadcast received while bound; it is sent to the exam screen as
     * the reading start time.
     */
    private String startReadingTime = null;
    /**
     * True while the user's finger is on the seek bar, so broadcasts stop moving the thumb under
     * it.
     */
    private boolean isSeekManually = false;
    /**
     * Set by the interstitial close callback and read by getBookPages to decide whether it may go
     * on to checkBookmarks itself.
     */
    private boolean isAdsClosed = false;
    private String mode;

    private LeaveAudioDialog laDialog;
    private PlaybackSpeedDialog psDialog;
    /**
     * Wall-clock milliseconds: start is taken at the end of onCreate and end inside the delayed
     * task in leaveNStop.
     */
    long start, end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Constant.setLocal(this);
        setContentView(R.layout.activity_play_book_story);
        // getIntentData runs first because setUIData reads books, and findViewById runs before
        // setUIData because downloadZip writes to the views it looks up.
        getIntentData();
        findViewById();
        setUIData();
        changeStatusBarColor();
        // Marks the start of the session after setup, so download and unzip time counts toward the
        // duration measured in leaveNStop.
        start = System.currentTimeMillis();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied each time the window regains focus, such as after one of the dialogs closes,
        // so the status and navigation bars stay hidden in sticky immersive mode.
        if (hasFocus)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void changeStatusBarColor() {
        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be set for setStatusBarColor to have any
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_black));
    }

    private void getIntentData() {
        // With no extras, finishActivity shows the error toast and finishes but does not stop
        // onCreate; books stays null, and setUIData then takes its own null branch. A missing mode
        // becomes "", which leaveNStop reports as "read".
        if (getIntent().getExtras() != null) {
            books = (Books) getIntent().getExtras().getSerializable(KEY_BOOK);
            mode = getIntent().getExtras().getString(KEY_MODE, "");
        } else
            finishActivity();
    }

    private void findViewById() {
        // Sets up the sound pool, preferences, stored user and API client before the views. The
        // stored user must be present, because getAdEnabled is read from it straight away.
        playSound = new PlaySound(getActivity());
        playSound.loadReadBookSound();
        sharedPrefer = new SharedPrefer(this);
        user = sharedPrefer.getUser();
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        RelativeLayout layoutMain = findViewById(R.id.layoutMain);
        // Arabic locales mirror the whole layout right to left, and the rotations further down
        // turn the arrow glyphs to match.
        if (Constant.isArabicLocal(this)) {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        //Load Ads
        if (user.getAdEnabled().equalsIgnoreCase("true")) {
            // The close callback may run before or after getBookPages finishes, so it sets
            // isAdsClosed for the page callback to see, and calls checkBookmarks itself only when
            // the pages are already stored (the bar is full), so the check runs once.
            AdsMethod.getInstance().showInterstitialAd(this, () -> {
                isAdsClosed = true;
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (progressBar != null && progressBar.getProgress() == 100)
                    checkBookmarks();
            });
        }

        circleProgressBar = findViewById(R.id.CircleProgressBar);

        String[] fontFiles = new String[]{"AdobeArabicRegular.otf", "myriad.otf", "norvora.ttf", "nasekh.otf", "amro_rekaa.ttf"};

        imgCover = findViewById(R.id.imgCover);
        tvTitle = findViewById(R.id.tvTitle);
        txtCTime = findViewById(R.id.txtCTime);
        txtCTime.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        txtRTime = findViewById(R.id.txtRTime);
        txtRTime.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        txtSeekNext = findViewById(R.id.txtSeekNext);
        txtSeekPrev = findViewById(R.id.txtSeekPrev);
        txtBookmark = findViewById(R.id.txtBookmark);
        txtPageIndex = findViewById(R.id.txtPageIndex);
        txtSpeedBtn = findViewById(R.id.txtSpeed);
        txtPageIndex.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        txtCcText = findViewById(R.id.txtCcText);

        // The stored font index picks an entry in fontFiles, so it has to stay within 0 to 4;
        // index 2, for example, loads "norvora.ttf" from assets for the caption text.
        txtCcText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), fontFiles[sharedPrefer.getUserFontIndexPreference()]));

        layoutPlayer = findViewById(R.id.layoutPlayer);
        imgPlayPause = findViewById(R.id.imgPlayPause);
        progressBar = findViewById(R.id.progressBar);
        imgBackground = findViewById(R.id.imgBackground);

        seekbarBarPlayAudio = findViewById(R.id.seekbarBarPlayAudio);
        seekbarBarPlayAudio.setThumbColor(ContextCompat.getColor(getActivity(), R.color.color_seek_yehllow));
        seekbarBarPlayAudio.setProgressColor(ContextCompat.getColor(getActivity(), R.color.color_seek_yehllow));
        seekbarBarPlayAudio.setProgressBackgroundColor(Color.WHITE);
        seekbarBarPlayAudio.setOnSeekBarChangeListener(this);

        TextView txtBack = findViewById(R.id.txtBack);
        TextView txtPlayNext = findViewById(R.id.txtPlayNext);
        TextView txtPlayPrev = findViewById(R.id.txtPlayPrev);

        // In Arabic the back arrow keeps its layout orientation and the page arrows turn 180
        // degrees. In other locales the back and both seek arrows turn instead, so the seek arrows
        // keep their layout rotation under Arabic.
        if (Constant.isArabicLocal(this)) {
            txtBack.setRotation(0);
            txtPlayNext.setRotation(180);
            txtPlayPrev.setRotation(180);
        } else {
            txtBack.setRotation(180);
            txtPlayNext.setRotation(0);
            txtPlayPrev.setRotation(0);
            txtSeekNext.setRotation(180);
            txtSeekPrev.setRotation(180);
        }
    }

    private void setUIData() {
        if (books == null) {
            finishActivity();
            return;
        }

        // The speed control appears only from API 23 (M) up. It shows the stored "pref_speed" on
        // two lines, for example 1.5 becomes "1.5X" above "Speed".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            txtSpeedBtn.setText(sharedPrefer.getFloat("pref_speed") + "X\nSpeed");
        } else {
            txtSpeedBtn.setVisibility(View.GONE);
        }

        Glide.with(getActivity()).load(books.getCover()).into(imgCover);

        tvTitle.setText(books.getTitle());

        // Starts the load chain: download or reuse the zip, unzip it, store the pages, check
        // bookmarks, and finally start audio.
        downloadZip();
    }

    public void onClick(View view) {
        // Dispatches clicks by view id. Every transport control first checks isActiveService, and
        // while no active service has been reported, a press starts the service instead of acting
        // on it.
        switch (view.getId()) {
            case R.id.layoutSolveExercises:
                startActivity(new Intent(getActivity(), BookExercisesActivity.class)
                        .putExtra("key_book", books));
                break;
            case R.id.txtBookmark:
                // The network check comes before both branches, so without a connection the
                // bookmark state does not change.
                if (!AppUtils.isNetworkAvailable(getActivity())) {
                    AppUtils.showToast(getActivity(), getString(R.string.check_internet));
                    return;
                }
                if (!isBookMark) {
                    addBookMarks();
                } else {
                    deleteByClickBookmarks(bookmark);
                }
                break;

            // Next and previous call playAudio before changing page, so a paused player starts
            // playing on the new page.
            case R.id.txtPlayNext:
                try {
                    if (isActiveService) {
                        if (audioService != null) {
                            audioService.playAudio();
                            audioService.goToNextPage();
                        }
                    } else {
                        startAudioService();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onClick: btn_play_next  " + e);
                }
                break;

            case R.id.txtPlayPrev:
                try {
                    if (isActiveService) {
                        if (audioService != null) {
                            audioService.playAudio();
                            audioService.goToPreviousPage();
                        }
                    } else {
                        startAudioService();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onClick: btn_play_prev  " + e);
                }
                break;

            // Both seek buttons move by 15000 ms (15 seconds). Seeking forward calls playAudio
            // first; seeking back leaves the play state as it is.
            case R.id.relSeekNext:
                try {
                    if (isActiveService) {
                        if (audioService != null) {
                            audioService.playAudio();
                            audioService.seekNext(15000);
                        }
                    } else {
                        startAudioService();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onClick: btn_seek_next  " + e);
                }
                break;

            case R.id.relSeekPrev:
                try {
                    if (isActiveService) {
                        if (audioService != null) {
                            audioService.seekPrev(15000);
                        }
                    } else {
                        startAudioService();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onClick: btn_seek_prev  " + e);
                }
                break;
            case R.id.txtBack:
                onBackPressedToExit();
                break;

            case R.id.txtSpeed:
                psDialog = new PlaybackSpeedDialog();
                // The dialog reports the chosen rate through this listener, and changeSpeed
                // applies it.
                psDialog.speedChangedListener = new PlaybackSpeedDialog.OnSpeedChangedListener() {
                    @Override
                    public void onSpeedChanged(float speed) {
                        changeSpeed(speed);
                    }
                };
                psDialog.show(getSupportFragmentManager(), "audiospeed");
                break;

            case R.id.imgPlayPause:
                try {
                    if (isActiveService) {
                        if (audioService != null) {
                            // The static isPlay flag decides the action. Pausing shows the play
                            // icon and resuming shows the pause icon, so the icon always offers
                            // the opposite action.
                            if (AudioService.isPlay) {
                                audioService.pauseAudio();
                                Glide.with(this).load(R.drawable.icon_play).into(imgPlayPause);
                            } else {
                                Glide.with(this).load(R.drawable.icon_pause).into(imgPlayPause);
                                audioService.playAudio();
                            }
                        } else {
                            // With the service active but not yet bound, or not reported active at
                            // all, any running instance is stopped first, so the restart gets a
                            // fresh intent with isPlay set.
                            stopService(new Intent(this, AudioService.class));
                            startAudioService();
                        }
                    } else {
                        stopService(new Intent(this, AudioService.class));
                        startAudioService();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onClick img_play_stop: " + e);
                }
                break;
        }
    }

    /**
     * Applies a playback rate to the bound service and saves it under "pref_speed", which
     * setUIData shows on the next open. If no active service has been reported, the service is
     * started and the rate is neither saved nor applied.
     */
    public void changeSpeed(float playRate) {
        try {
            if (isActiveService) {
                if (audioService != null) {

                    sharedPrefer.setFloat(getApplicationContext(), playRate, "pref_speed");

                    // Playback is resumed before the rate is set, so a paused player also plays at
                    // the new speed.
                    audioService.playAudio();
                    audioService.playRate = playRate;
                    audioService.changeSpeed(playRate);

                    txtSpeedBtn.setText(String.valueOf(playRate) + "X\nSpeed");
                }
            } else {
                startAudioService();
            }
        } catch (Exception e) {
            Log.e(TAG, "onClick: btn_txtSpeed  " + e);
        }
    }

    /**
     * Makes sure the book's zip is on local storage, then hands off to unzipAndUpdateDB. The path
     * is "app-<id>.zip" in the app's external Downloads folder, or in the public Downloads folder
     * when external storage is not mounted; book id 42 gives ".../app-42.zip". unzipAndUpdateDB
     * rebuilds the same path, so the two must stay in step.
     */
    private void downloadZip() {
        boolean isExternalStorageUnavailable;
        isExternalStorageUnavailable = !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || getActivity().getApplicationContext().getExternalFilesDir(
                Environment.DIRECTORY_DOWNLOADS) == null;

        File destFile;
        if (!isExternalStorageUnavailable) {
            destFile = new File(Objects.requireNonNull(getActivity().getApplicationContext().getExternalFilesDir(
                    Environment.DIRECTORY_DOWNLOADS)).getPath() + "/" + "app-" + books.getId() + ".zip");
        } else {
            destFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + "app-" + books.getId() + ".zip");
        }

        // The cover is shown behind the progress indicators while the book loads.
        Glide.with(getActivity()).load(books.getCover()).into(imgBackground);

        // A zip already on disk is reused without any network call; only a missing file triggers
        // the download. A download that fails or is cancelled deletes its partial file.
        if (!destFile.exists()) {
            // Without a network and without a stored zip there is nothing to play, so the screen
            // closes with a connection toast instead of the generic error toast.
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showToast(getActivity(), getString(R.string.check_internet));
                finish();
                return;
            }


            circleProgressBar.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            // One download at a time is allowed, and the listener below is attached to the Fetch
            // instance built from this configuration.
            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .setDownloadConcurrentLimit(1)
                    .build();

            // The remote file is named "app2.zip" under the book id, while the local copy is named
            // "app-<id>.zip"; the header added below goes with this request only.
            final String url = ServerUtils.url("https://static.storybooks.example/stories/" + books.getId() + "/" + "app2" + ".zip");
            final Fetch fetch = Fetch.Impl.getInstance(fetchConfiguration);
            final Request request = new Request(url, destFile.getAbsolutePath());
            request.setPriority(Priority.HIGH);
            request.setNetworkType(NetworkType.ALL);
            request.addHeader("clientKey", "YOUR_CLIENT_KEY");
            fetch.addListener(new FetchListener() {
                @Override
                public void onWaitingNetwork(@NotNull Download download) {

                }

                @Override
                public void onStarted(@NotNull Download download, @NotNull List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {

                }

                @Override
                public void onQueued(@NotNull Download download, boolean waitingOnNetwork) {

                }

                @Override
                public void onProgress(@NotNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
                    // The download fills at most 80% of the bar, and getBookPages sets it to 100
                    // once the pages are stored. A download at 95% therefore shows 80, and the
                    // interstitial close callback reads 100 as a sign that the pages are ready.
                    int progress = download.getProgress();
                    if (progress > 80) {
                        progressBar.setProgress(80);
                    } else
                        progressBar.setProgress(progress);

                    Log.e(TAG, "onProgress: " + progress);
                }

                @Override
                public void onPaused(@NotNull Download download) {

                }

                @Override
                public void onResumed(@NotNull Download download) {

                }

                @Override
                public void onError(@NotNull Download download, @NotNull com.tonyodev.fetch2.Error error, Throwable throwable) {
                    Log.e(TAG, "onError: " + error + " " + throwable);
                    FirebaseCrashlytics.getInstance().log(TAG + " downloadZip => onError => " + error + " " + throwable);
                    // A partial zip left here would be taken for a whole one on the next open.
                    destFile.delete();
                    finishActivity();
                }

                @Override
                public void onDownloadBlockUpdated(@NotNull Download download, @NotNull DownloadBlock downloadBlock, int totalBlocks) {

                }

                @Override
                public void onAdded(@NotNull Download download) {

                }

                @Override
                public void onCompleted(@NotNull Download download) {
                    // A finished download goes into the same path a stored zip takes, so unzipping
                    // and page loading are shared by both.
                    unzipAndUpdateDB(books);
                }

                @Override
                public void onCancelled(@NotNull Download download) {
                    destFile.delete();
                    finishActivity();
                }

                @Override
                public void onRemoved(@NotNull Download download) {

                }

                @Override
                public void onDeleted(@NotNull Download download) {

                }
            });
            // An enqueue failure is only logged to Crashlytics; progress and end of the load come
            // through the listener above.
            fetch.enqueue(request, successRequest -> {
            }, error -> FirebaseCrashlytics.getInstance().log(TAG + " downloadZip => fetch => onError"));

        } else {
            // A stored zip skips the download bar: only the spinner and cover background are shown
            // while unzipping and page loading run.
            circleProgressBar.setVisibility(View.VISIBLE);
            imgBackground.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            unzipAndUpdateDB(books);
        }
    }

    /**
     * Extracts the zip into the app's internal files folder through Decompress and then loads the
     * page data. Any exception, including a null external folder caught by requireNonNull, ends
     * the screen through finishActivity. The unzip runs on the calling thread before getBookPages
     * is queued.
     */
    private void unzipAndUpdateDB(Books books) {
        try {
            boolean isExternalStorageUnavailable;
            isExternalStorageUnavailable = !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || getActivity().getApplicationContext().getExternalFilesDir(
                    Environment.DIRECTORY_DOWNLOADS) == null;

            String destFile;
            if (!isExternalStorageUnavailable) {
                destFile = Objects.requireNonNull(getActivity().getExternalFilesDir(
                        Environment.DIRECTORY_DOWNLOADS)).getPath() + "/" + "app-" + books.getId() + ".zip";
            } else {
                destFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + "app-" + books.getId() + ".zip";
            }

            Decompress d = new Decompress(destFile, getActivity().getFilesDir().getPath(), getActivity());
            d.unzip();

            getBookPages();

        } catch (Exception e) {
            Log.e(TAG, "unzipAndUpdateDB: " + e.getLocalizedMessage());
            FirebaseCrashlytics.getInstance().log(TAG + " unzipAndUpdateDB => Exception => " + e.getLocalizedMessage());
            finishActivity();
        }
    }

    /**
     * Loads the page list from the server and stores each page locally that is not already there
     * for this book and page number, so stored rows are never overwritten. It then sets the bar to
     * 100 and, unless an interstitial is still open, goes on to checkBookmarks.
     */
    private void getBookPages() {
        pageArrayList.clear();
        Call<ArrayList<Page>> call = apiInterface.getBooksPages("read", "pages", "json", books.getId());
        call.enqueue(new Callback<ArrayList<Page>>() {
            @Override
            public void onResponse(Call<ArrayList<Page>> call, Response<ArrayList<Page>> response) {
                // Retrofit gives a null body for responses that are not successful, so the null
                // check catches HTTP errors and the 200 check rejects other success codes.
                if (response.body() != null) {
                    if (response.code() == 200) {
                        pageArrayList = response.body();
                        totalSize = 0;
                        for (int i = 0; i < pageArrayList.size(); i++) {
                            Page page = pageArrayList.get(i);
                            // Remote paths are cut down to their last segment with a letter and
                            // book-id prefix before storing; see getAudioURI and getImageURI for
                            // worked values.
                            page.setPageAudioURI(getAudioURI(page.getPageAudioURI(), page.getBookId()));
                            page.setPageImageURI(getImageURI(page.getPageImageURI(), page.getBookId()));

                            if (!Page.pageExists(getActivity(), page.getBookId(), page.getPageNumber())) {
                                Page.createPages(getActivity(), page);
                            }
                        }
                        // The list is emptied because the pages are read back from local storage
                        // later, through Page.getBookPages.
                        pageArrayList.clear();
                        progressBar.setProgress(100);
                        // With ads enabled and the interstitial still open, the method stops here,
                        // and the close callback calls checkBookmarks once it sees the bar at 100.
                        if (user.getAdEnabled().equalsIgnoreCase("true")) {
                            if (!isAdsClosed) return;
                        }
                        progressBar.setVisibility(View.GONE);
                        checkBookmarks();
                    } else {
                        finishActivity();
                    }

                } else {
                    finishActivity();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Page>> call, Throwable t) {
                AppLog.Log("TAG", "Response Error->" + t.getMessage());
                FirebaseCrashlytics.getInstance().log(TAG + " getBookPages => onFailure => " + t.getLocalizedMessage());
                finishActivity();
            }
        });
    }

    /**
     * Asks the server for the user's bookmarks on this book, and only the first one is used. With
     * a bookmark, the choice is left to showBookmarkAlert; without one, the local pages are read,
     * the player is shown and the service starts from the beginning. A null body, non-200 code or
     * failure closes the screen.
     */
    private void checkBookmarks() {
        bookmarkArrayList.clear();
        apiInterface.getUserBookBookmarks("user", "getUserBookBookmarks", "json", user.getUserid(), books.getId()).enqueue(new Callback<ArrayList<Bookmark>>() {
            @Override
            public void onResponse(Call<ArrayList<Bookmark>> call, Response<ArrayList<Bookmark>> response) {
                if (response.body() != null) {
                    if (response.code() == 200) {
                        bookmarkArrayList = response.body();
                        if (bookmarkArrayList.size() != 0) {
                            isBookMark = true;
                            // The bookmark button is a Font Awesome glyph, so swapping between the
                            // solid and regular fonts fills or empties the icon.
                            txtBookmark.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.font_awesome_solid));
                            bookmark = bookmarkArrayList.get(0);
                            showBookmarkAlert(bookmark);
                        } else {
                            isBookMark = false;
                            txtBookmark.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.font_awesome_regular));
                            booksPagesList = Page.getBookPages(getActivity(), Integer.parseInt(books.getId()));
                            circleProgressBar.setVisibility(View.GONE);
                            layoutPlayer.setVisibility(View.VISIBLE);
                            startAudioService();
                        }
                    } else {
                        finishActivity();
                    }
                } else {
                    FirebaseCrashlytics.getInstance().log(TAG + " checkBookmarks => onResponse => response.body() == null");
                    finishActivity();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Bookmark>> call, Throwable t) {
                AppLog.Log("TAG", "Response Error->" + t.getMessage());
                FirebaseCrashlytics.getInstance().log(TAG + " checkBookmarks => onFailure => " + t.getLocalizedMessage());
                finishActivity();
            }
        });
    }


    /**
     * Offers resume, restart or delete for an existing bookmark. The option order fixes the
     * indices 0, 1 and 2 that the click handler switches on.
     */
    public void showBookmarkAlert(Bookmark bookmark) {
        final CharSequence[] options = {getString(R.string.resume_reading), getString(R.string.go_back_to_start), getString(R.string.delete_bookmark)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Changes the activity's own window, not the dialog's, giving a full-size black background
        // behind the dialog.
        if (getWindow() != null) {
            getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.color_black)));
        }

        builder.setTitle(getString(R.string.a_bookmark_exists));
        builder.setItems(options, (dialog, item) -> {
            switch (item) {
                case 0:
                    Log.e(TAG, "bookmark: bookmark.getBmpage()" + bookmark.getBmpage());
                    booksPagesList = Page.getBookPages(getActivity(), Integer.parseInt(books.getId()));
                    circleProgressBar.setVisibility(View.GONE);
                    layoutPlayer.setVisibility(View.VISIBLE);
                    Intent intent = new Intent(this, AudioService.class);
                    intent.putExtra("isPlay", true);
                    intent.putExtra("book_id", Integer.parseInt(books.getId()));
                    // The service is told which page to start from, counted from the end:
                    // resuming passes the stored bookmark page and restarting passes the page count.
                    intent.putExtra("book_page_index", bookmark.getBmpage());

                    // The service is started as well as bound, so it keeps playing after onStop
                    // unbinds. The bind is what delivers audioService through mServiceConnection.
                    startService(intent);
                    bindService(intent, mServiceConnection, BIND_AUTO_CREATE);

                    dialog.dismiss();
                    break;

                case 1:
                    booksPagesList = Page.getBookPages(getActivity(), Integer.parseInt(books.getId()));
                    circleProgressBar.setVisibility(View.GONE);
                    layoutPlayer.setVisibility(View.VISIBLE);

                    Intent intent1 = new Intent(this, AudioService.class);
                    intent1.putExtra("isPlay", true);
                    intent1.putExtra("book_id", Integer.parseInt(books.getId()));
                    intent1.putExtra("book_page_index", booksPagesList.size());

                    startService(intent1);
                    bindService(intent1, mServiceConnection, BIND_AUTO_CREATE);
                    dialog.dismiss();
                    break;

                // Deleting needs a connection. Without one the handler returns before
                // deleteBookmarks, and no playback is started.
                case 2:
                    if (!AppUtils.isNetworkAvailable(getActivity())) {
                        AppUtils.showToast(getActivity(), getString(R.string.check_internet));
                        return;
                    }
                    deleteBookmarks(bookmark);
                    dialog.dismiss();
                    break;
            }
        });

        // Not shown once the activity is finishing, for example after a failure path has already
        // called finish, since a dialog needs a live window.
        if (!getActivity().isFinishing()) {
            builder.show();
        }
    }

    /**
     * Deletes the bookmark chosen in the startup dialog, then starts playback from the beginning.
     * A 200 response and a network failure lead to the same state; a null body is only logged, and
     * the player is not started.
     */
    private void deleteBookmarks(Bookmark bookmark) {
        apiInterface.deleteBookmark("user", "deleteBookmark", "json", bookmark.getEventid()).enqueue(new Callback<ArrayList<Bookmark>>() {
            @Override
            public void onResponse(Call<ArrayList<Bookmark>> call, Response<ArrayList<Bookmark>> response) {
                if (response.body() != null) {
                    // A non-200 response that has a body falls through with no UI change.
                    if (response.code() == 200) {
                        AppUtils.showToast(getActivity(), getString(R.string.bookmark_delete_successfully));
                        isBookMark = false;
                        layoutPlayer.setVisibility(View.VISIBLE);
                        txtBookmark.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.font_awesome_regular));
                        startAudioService();
                    }
                } else {
                    FirebaseCrashlytics.getInstance().log(TAG + " response.body() == null ");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Bookmark>> call, Throwable t) {
                AppUtils.showToast(getActivity(), getString(R.string.bookmark_delete_successfully));
                isBookMark = false;
                layoutPlayer.setVisibility(View.VISIBLE);
                txtBookmark.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.font_awesome_regular));
                startAudioService();
            }
        });
    }

    /**
     * Deletes the current bookmark from the toolbar button. Any response or failure clears
     * isBookMark and the icon, but the bookmark field keeps the old object, so its event id goes
     * out with the next addBookMarks.
     */
    private void deleteByClickBookmarks(Bookmark bookmark) {
        apiInterface.deleteBookmark("user", "deleteBookmark", "json", bookmark.getEventid()).enqueue(new Callback<ArrayList<Bookmark>>() {
            @Override
            public void onResponse(Call<ArrayList<Bookmark>> call, Response<ArrayList<Bookmark>> response) {
                isBookMark = false;
                txtBookmark.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.font_awesome_regular));
                AppUtils.showToast(getActivity(), getString(R.string.bookmark_delete_successfully));
            }

            @Override
            public void onFailure(Call<ArrayList<Bookmark>> call, Throwable t) {
                isBookMark = false;
                txtBookmark.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.font_awesome_regular));
                AppUtils.showToast(getActivity(), getString(R.string.bookmark_delete_successfully));
            }
        });
    }

    /**
     * Saves the current page as a bookmark, then pauses playback and offers to continue or leave.
     * The page is counted from the end: with bookSize 9 (ten pages) and currentPagePos 2 (shown as
     * 3/10), 9 + 1 - 2 = 8 is sent.
     */
    private void addBookMarks() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }
        // The page comes from the service, so nothing is bookmarked before it is bound.
        if (audioService == null) {
            return;
        }

        // An empty event id is sent when no bookmark has been loaded or added on this screen.
        String bmEventId = "";
        if (bookmark != null) {
            bmEventId = bookmark.getEventid();
        }

        // The same GMT timestamp format goes into both time arguments, from two separate
        // getReadingTime calls.
        apiInterface.addBookMarks("user",
                "addBookmark",
                "json",
                user.getUserid(),
                books.getId(),
                bmEventId,
                String.valueOf(audioService.bookSize + 1 - audioService.currentPagePos),
                getReadingTime(),
                getReadingTime()).enqueue(new Callback<Bookmark>() {
            @Override
            public void onResponse(Call<Bookmark> call, Response<Bookmark> response) {
                if (response.body() != null) {
                    if (response.code() == 200) {
                        bookmark = response.body();
                        isBookMark = true;
                        txtBookmark.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.font_awesome_solid));

                        // Playback is paused so the dialog below can resume it with its continue
                        // option.
                        if (audioService != null) {
                            if (AudioService.isPlay) {
                                audioService.pauseAudio();
                                Glide.with(getActivity()).load(R.drawable.icon_pause).into(imgPlayPause);
                            }
                        }

                        showBookmarkAddedAlert();
                    }
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                }
            }

            @Override
            public void onFailure(Call<Bookmark> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getLocalizedMessage());
                FirebaseCrashlytics.getInstance().log(TAG + " addBookMarks => onFailure => " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Formats the current time as "yyyy-MM-dd HH:mm:ss" in GMT. Locale.US keeps the digits ASCII
     * under an Arabic device locale, so the server gets the same format in every language.
     */
    private String getReadingTime() {
        Calendar currentCal = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("gmt"));
        return df.format(currentCal.getTime());
    }

    /**
     * Confirms a new bookmark: option 0 resumes playback if the service is bound, and option 1
     * opens HomeActivity and closes this screen while the started service keeps running.
     */
    public void showBookmarkAddedAlert() {
        final CharSequence[] options = {getString(R.string.continue_reading), getString(R.string.leave_book)};
        if (getWindow() != null) {
            getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.color_black)));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.bookmark_added_successfully));
        builder.setItems(options, (dialog, item) -> {
            switch (item) {
                case 0:
                    if (audioService != null) {
                        audioService.playAudio();
                        Glide.with(getActivity()).load(R.drawable.icon_pause).into(imgPlayPause);
                    }
                    dialog.dismiss();
                    break;

                case 1:
                    startActivity(new Intent(getActivity(), HomeActivity.class));
                    finish();
                    break;
            }
        });
        if (!getActivity().isFinishing()) {
            builder.show();
        }
    }

    //region AudioService
    public void startAudioService() {
        // Starts the service at its own default page, since no "book_page_index" extra is sent,
        // unlike the bookmark dialog paths. books.getId() has to be numeric, or parseInt throws
        // NumberFormatException.
        Intent intent = new Intent(this, AudioService.class);
        intent.putExtra("isPlay", true);
        intent.putExtra("book_id", Integer.parseInt(books.getId()));

        startService(intent);
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Stops the service through the system without going through the bound instance, so it works
     * while unbound too.
     */
    public void stopService() {
        stopService(new Intent(this, AudioService.class));
    }

    /**
     * The cast to AudioService.MyBinder relies on the service running in this process.
     * onServiceDisconnected runs only when the service dies unexpectedly, not on unbindService, so
     * audioService keeps its last value after onStop unbinds.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
            mServiceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioService.MyBinder myBinder = (AudioService.MyBinder) service;
            audioService = myBinder.getService();
            mServiceBound = true;
        }
    };

    /**
     * The shared exit for load failures: it hides any custom progress dialog, shows the generic
     * error toast and finishes.
     */
    void finishActivity() {
        AppUtils.hideCustomProgressDialog();
        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
        finish();
    }

    /**
     * Keeps the last path segment and prefixes "i" with the book id; "pages/p3.jpg" for book 7
     * becomes "i7_p3.jpg".
     */
    private String getImageURI(String pageImageURI, int bookId) {
        String imgUri = pageImageURI.substring(pageImageURI.lastIndexOf("/") + 1);
        return "i" + bookId + "_" + imgUri;
    }

    /**
     * A "-" value has no slash, so lastIndexOf gives -1, the substring starts at 0 and "-" comes
     * back unchanged. Otherwise "audio/p3.mp3" for book 7 becomes "a7_p3.mp3".
     */
    private String getAudioURI(String pageAudioURI, int bookId) {
        if (pageAudioURI.equals("-")) {
            return pageAudioURI.substring(pageAudioURI.lastIndexOf("/") + 1);
        }

        String audUri = pageAudioURI.substring(pageAudioURI.lastIndexOf("/") + 1);
        return "a" + bookId + "_" + audUri;
    }

    /**
     * Mirrors the service state on screen from its "audioService" broadcasts. Each broadcast must
     * carry extras with "is_finish", "is_active" and "time"; isActiveService is updated before any
     * other step. A finished broadcast resets the player UI and moves on to the quiz.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isFinish = Objects.requireNonNull(intent.getExtras()).getBoolean("is_finish", false);
            isActiveService = Objects.requireNonNull(intent.getExtras()).getBoolean("is_active", false);
            String currentTime = Objects.requireNonNull(intent.getExtras()).getString("time");
            try {
                if (isFinish) {
                    stopService();
                    setUiForStopService();
                    getQuestion();
                } else {

                    // If the service is playing a different book it is stopped. An inactive
                    // (stopped) service is left alone, as stopping it again broadcasts again.
                    // audioService is used here before the null check below, so any exception from
                    // it is caught and logged by the handler.
                    if (isActiveService && AudioService.temp_book_id != Integer.parseInt(books.getId())) {
                        audioService.stopService();
                    }

                    if (audioService != null) {
                        if (startReadingTime == null)
                            startReadingTime = getReadingTime();
                        if (AudioService.isPlay) {
                            // Positions are zero-based and bookSize is the last index, so both get
                            // 1 added: currentPagePos 0 with bookSize 9 shows "1/10".
                            txtPageIndex.setText((audioService.currentPagePos + 1) + "/" + (audioService.bookSize + 1));
                            // The seek bar works in milliseconds: its maximum is the track
                            // duration and its progress is the player position, unless the user is
                            // dragging.
                            seekbarBarPlayAudio.setMax(audioService.mediaPlayer.getDuration());
                            if (!isSeekManually)
                                seekbarBarPlayAudio.setProgress(audioService.mediaPlayer.getCurrentPosition());

                            Glide.with(getActivity()).load(R.drawable.icon_pause).into(imgPlayPause);

                            txtCTime.setText(currentTime);
                            // The left label shows the time string sent by the service, and the
                            // right label shows the full track length from lengthOfAudio,
                            // formatted by stringForTime.
                            txtRTime.setText(stringForTime(audioService.lengthOfAudio));

                            if (audioService.getCurPage() != null) {
                                txtCcText.setText(audioService.getCurPage().getPageText());
                            }

                        } else {
                            Glide.with(getActivity()).load(R.drawable.icon_play).into(imgPlayPause);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "onReceive: " + e);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // From here until release, broadcasts update everything but the thumb position.
        isSeekManually = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The released position, in milliseconds, goes to the service, and the flag is cleared
        // first so the next broadcast moves the thumb again.
        isSeekManually = false;
        if (audioService != null)
            audioService.updateSeekBarProgress(seekBar.getProgress());
    }

    /**
     * Resets the labels, icon and seek bar to an empty player after the service has stopped.
     */
    private void setUiForStopService() {
        txtCTime.setText("00:00");
        txtRTime.setText("00:00");
        txtPageIndex.setText("00/00");
        Glide.with(getActivity()).load(R.drawable.icon_play).into(imgPlayPause);
        seekbarBarPlayAudio.setProgress(0);
    }

    /**
     * Loads the quiz questions after the last page. A 200 response opens BookExamActivity with the
     * questions, the book and startReadingTime, then closes this screen. Other outcomes hide the
     * progress dialog, show an error and leave the screen open; without a network nothing is
     * requested.
     */
    private void getQuestion() {

        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }

        questionArrayList.clear();
        // The progress dialog is shown with false, and each response path hides it.
        AppUtils.showCustomProgressDialog(getActivity(), false);
        apiInterface.questions("read", "questions2", "json", books.getId()).enqueue(new Callback<ArrayList<Question>>() {
            @Override
            public void onResponse(Call<ArrayList<Question>> call, Response<ArrayList<Question>> response) {
                if (response.body() != null) {
                    if (response.code() == 200) {
                        AppUtils.hideCustomProgressDialog();
                        questionArrayList = response.body();

                        startActivity(new Intent(getActivity(), BookExamActivity.class)
                                .putExtra("key_question", questionArrayList)
                                .putExtra("key_book", books)
                                .putExtra("key_start_reading_time", startReadingTime));
                        finish();
                    } else {
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        AppUtils.hideCustomProgressDialog();
                        FirebaseCrashlytics.getInstance().log(TAG + " getQuestion => onResponse => response.code() != 200");
                    }
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                    AppUtils.hideCustomProgressDialog();
                    FirebaseCrashlytics.getInstance().log(TAG + " getQuestion => onFailure => response.body() == null");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Question>> call, Throwable t) {
                AppLog.Log("TAG", "Response Error->" + t.getMessage());
                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                AppUtils.hideCustomProgressDialog();
                FirebaseCrashlytics.getInstance().log(TAG + " getQuestion => onFailure => " + t.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onResume() {
        // The locale is set again on every resume, as well as in onCreate.
        Constant.setLocal(this);
        if (!mIsReceiverRegistered) {
            if (mReceiver == null) mReceiver = new MyBroadcastReceiver();
            // From API 33 (TIRAMISU) on, the receiver has to declare its export state;
            // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(mReceiver, new IntentFilter("audioService"), RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(mReceiver, new IntentFilter("audioService"));
            mIsReceiverRegistered = true;
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Broadcasts sent while paused are missed; the UI catches up with the next broadcast after
        // onResume registers a fresh receiver.
        if (mIsReceiverRegistered) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
            mIsReceiverRegistered = false;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the binding ends here. The service was also started, so playback goes on while the
        // screen is hidden.
        if (mServiceBound) {
            unbindService(mServiceConnection);
            mServiceBound = false;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the sound pool loaded in findViewById and unbinds, in case onStop has not
        // already done so.
        playSound.releaseSoundPool();
        if (mServiceBound) {
            unbindService(mServiceConnection);
            mServiceBound = false;
        }
        super.onDestroy();
    }

    //endregion

    @Override
    public void onBackPressed() {
        // The system back action goes through the same leave flow as the on-screen back arrow.
        onBackPressedToExit();
    }

    /**
     * Pauses playback, plays sound 0 from the loaded set and shows LeaveAudioDialog, leaving the
     * final choice to that dialog.
     */
    private void onBackPressedToExit() {
        if (audioService != null) {
            if (AudioService.isPlay) {
                audioService.pauseAudio();
                Glide.with(this).load(R.drawable.icon_pause).into(imgPlayPause);
            }
        }

        playSound.playSound(0);

        laDialog = new LeaveAudioDialog(this);
        laDialog.show(getSupportFragmentManager(), "leaveaudio");
    }

    // Leave Audio Dial Callback
    public void leaveNRead() {
        // Resumes a paused service and closes the screen; the started service keeps playing
        // without this activity.
        if (audioService != null) {
            if (AudioService.isPause) {
                Glide.with(getActivity()).load(R.drawable.icon_play).into(imgPlayPause);
                audioService.playAudio();
            }
        }
        finish();
    }

    public void leaveNStop() {
        // Stops the bound instance and sends a stop through the system, then resets the UI; with
        // no bound service none of this runs.
        if (audioService != null) {
            audioService.stopService();
            stopService();
            setUiForStopService();
        }
        // After 500 ms it reports a content view to Singular and finishes. The type is "Story-"
        // plus the mode, so an empty mode gives "Story-read" and "listen" gives "Story-listen".
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                end = System.currentTimeMillis();
                long diff = (end - start) / 1000;

                String contentType = "Story-";
                if (mode.isEmpty())
                    contentType += "read";
                else
                    contentType += mode;

                // Log Singular Event
                Singular.event(Events.sngContentView.toString()
                        , Attributes.sngAttrContentId.toString(), books.getId()
                        , Attributes.sngAttrContent.toString(), books.getTitle()
                        , Attributes.sngAttrContentType.toString(), contentType);

                finish();
            }
        }, 500);
    }

    public void continueReading() {
        // Toggles playback on a bound service: pauses when playing, otherwise resumes, swapping
        // the play/pause icon in each case.
        if (audioService != null) {
            if (AudioService.isPlay) {
                audioService.pauseAudio();
                Glide.with(getActivity()).load(R.drawable.icon_pause).into(imgPlayPause);
            } else {
                audioService.playAudio();
                Glide.with(getActivity()).load(R.drawable.icon_play).into(imgPlayPause);
            }
        }
    }

    /**
     * Formats milliseconds as m:ss or h:mm:ss: 65000 gives 65 s, or "01:05", and 3725000 gives 1 h
     * 2 min 5 s, or "1:02:05". Locale.ENGLISH keeps ASCII digits, and any exception returns
     * "00:00".
     */
    private String stringForTime(int timeMs) {
        try {
            StringBuilder mFormatBuilder = new StringBuilder();
            Formatter mFormatter = new Formatter(mFormatBuilder, Locale.ENGLISH);
            int totalSeconds = timeMs / 1000;
            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds / 60) % 60;
            int hours = totalSeconds / 3600;

            mFormatBuilder.setLength(0);
            if (hours > 0) {
                return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
            } else {
                return mFormatter.format("%02d:%02d", minutes, seconds).toString();
            }
        } catch (Exception ignored) {
            return "00:00";
        }
    }

    /**
     * Returns this activity, used wherever an Activity or Context is required.
     */
    private Activity getActivity() {
        return this;
    }

}
