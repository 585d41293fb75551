/*
 * Shows a book as swipeable page images and ends either in the quiz or, in record mode, with a
 * saved voice recording. onCreate reads the extras, binds the views, then calls setUIData. If the
 * book has no stored pages, the path runs downloadZip, then unzipAndUpdateDB, then getBookPages,
 * and all of these paths end in showPages. The fields shared across these steps are pageArrayList,
 * the pager position, the recorder and its file name, and startReadingTime. The screen closes
 * through finishReading, through the LeaveStoryDialog callbacks bookmarkNLeave and leave, or
 * through finishActivity on any load failure.
 */
package com.norvora.school.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.ServerUtils;
import com.norvora.school.network.model.Bookmark;
import com.norvora.school.network.model.Books;
import com.norvora.school.network.model.Page;
import com.norvora.school.network.model.Question;
import com.norvora.school.network.model.User;
import com.norvora.school.ui.fragment.LeaveStoryDialog;
import com.norvora.school.ui.fragment.StoryPageFragment;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppLog;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.Decompress;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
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
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Story reader: the book's page images, one StoryPageFragment per page. The pages come from the
 * device store; a book not stored yet is downloaded and stored the way PlayBookStoryActivity does
 * it. Reading ends in the quiz. In "record" mode (KEY_MODE) the reading is recorded instead, and
 * the file goes to RecordsReviewActivity to be checked and sent.
 */
public class ReadBookStoryActivity extends AppCompatActivity {
    /**
     * Extra keys callers use to pass the book, the mode and a recommendation id; RECOM_ID is also
     * forwarded to BookExamActivity.
     */
    public static final String KEY_BOOK = "key_book";
    public static final String KEY_MODE = "key_mode";
    public static final String RECOM_ID = "recom_id";
    static String TAG = ReadBookStoryActivity.class.getName();
    private User user;
    private Books books;
    private String mode = "", recomID = "";
    private ApiInterface apiInterface;
    private PlaySound playSound;
    private ViewPager viewPager;
    private RelativeLayout layoutControls;
    private TextView txtPageIndex, tvRecording;
    private ProgressBar progressBar;
    /**
     * Page list for the pager; it is filled from the local store and read by the adapter, the page
     * counter, the Next button and the bookmark.
     */
    private ArrayList<Page> pageArrayList = new ArrayList<>();
    private MediaRecorder recorder;
    /**
     * Path of the current recording; it is set in startRecording and passed on in finishReading.
     */
    private String mFileName;
    /**
     * GMT timestamp taken when the pages first appear; it is handed to the quiz screen.
     */
    private String startReadingTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds content, so this line has
        // to stay ahead of it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The app locale is applied before the layout is inflated, so the inflated strings use the
        // chosen language.
        Constant.setLocal(this);
        setContentView(R.layout.activity_read_book_story);
        getIntentData();
        findViewById();
        setUIData();
        changeStatusBarColor();
    }

    private void changeStatusBarColor() {
        Window window = getWindow();
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds
        // itself, so this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_black));
    }

    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            // If the book extra is missing, books stays null and setUIData closes the screen.
            books = (Books) getIntent().getExtras().getSerializable(KEY_BOOK);
            // Defaults to an empty string, so the later equalsIgnoreCase calls on mode never see
            // null.
            mode = getIntent().getExtras().getString(KEY_MODE, "");
            recomID = getIntent().getExtras().getString(RECOM_ID, "");
        }
    }

    private void findViewById() {
        playSound = new PlaySound(getActivity());
        // The click sound is loaded here, before any playSound call in onClick or onBackPressed.
        playSound.loadClickSound();
        user = new SharedPrefer(this).getUser();
        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        RelativeLayout layoutMain = findViewById(R.id.layoutMain);
        // Arabic needs right-to-left layout; every other locale gets left-to-right.
        if (Constant.isArabicLocal(this)) {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        viewPager = findViewById(R.id.viewPager);
        layoutControls = findViewById(R.id.layoutControls);
        progressBar = findViewById(R.id.progressBar);
        txtPageIndex = findViewById(R.id.txtPageIndex);
        txtPageIndex.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        tvRecording = findViewById(R.id.tvRecording);
        tvRecording.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        ((TextView) findViewById(R.id.tvTitle)).setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TITLE));
        ((TextView) findViewById(R.id.txtBack)).setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        ((TextView) findViewById(R.id.txtNext)).setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        ((TextView) findViewById(R.id.txtPrev)).setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
    }

    /**
     * A book whose pages are already stored opens at once; otherwise its zip is fetched first.
     */
    private void setUIData() {
        // Without a book there is nothing to load, so the user gets the error toast and the screen
        // closes.
        if (books == null) {
            finishActivity();
            return;
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(books.getTitle());

        // Page.getBookPages takes the book id as an int, so getId must hold a numeric string, or
        // parseInt throws.
        pageArrayList = Page.getBookPages(getActivity(), Integer.parseInt(books.getId()));
        if (pageArrayList.size() != 0) {
            showPages();
        } else {
            downloadZip();
        }
    }

    /**
     * Click handler for the reader controls. Next on the last page ends the reading.
     */
    public void onClick(View view) {
        playSound.playSound(0);
        switch (view.getId()) {
            case R.id.txtBack:
                onBackPressed();
                break;
            case R.id.txtNext:
                // Page items run from 0 to size minus 1. With 5 pages, Next on item 4 fails 4 < 4
                // and ends the reading.
                if (viewPager.getCurrentItem() < pageArrayList.size() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    finishReading();
                }
                break;
            case R.id.txtPrev:
                // Prev on the first page does nothing.
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
                break;
        }
    }

    /**
     * Called by StoryPageFragment on a tap on the page: the controls fade out, or back in. The
     * parent still draws a view while its fade-out runs, so it can be hidden at once.
     */
    public void showHideAnimation() {
        AlphaAnimation animation;
        if (layoutControls.getVisibility() == View.VISIBLE) {
            animation = new AlphaAnimation(1, 0);
            layoutControls.setVisibility(View.GONE);
        } else {
            animation = new AlphaAnimation(0, 1);
            layoutControls.setVisibility(View.VISIBLE);
        }
        // Both fades last 300 ms.
        animation.setDuration(300);
        layoutControls.startAnimation(animation);
    }

    private void showPages() {
        progressBar.setVisibility(View.GONE);
        // With this behaviour only the visible page fragment reaches resumed; the state adapter
        // drops far-off pages and keeps their saved state.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return StoryPageFragment.newInstance(pageArrayList.get(position));
            }

            @Override
            public int getCount() {
                return pageArrayList.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Shown one-based: item 0 of 8 reads "1/8".
                txtPageIndex.setText((position + 1) + "/" + pageArrayList.size());
            }
        });
        // The pager does not report the first page as selected when the adapter is set, so the
        // counter starts here.
        txtPageIndex.setText("1/" + pageArrayList.size());
        // Taken here rather than in onCreate, so time spent downloading and unzipping is not
        // counted as reading.
        startReadingTime = getReadingTime();
        if (mode.equalsIgnoreCase("record")) {
            // Recording starts together with the first page.
            startRecording();
        }
    }

    /**
     * The recording goes to the app's files folder, one file per book, replacing an earlier take.
     * Callers ask for the microphone permission before opening this mode.
     */
    private void startRecording() {
        // For book 12 this gives record-12.m4a in the app's internal files folder.
        mFileName = getFilesDir().getPath() + "/record-" + books.getId() + ".m4a";
        try {
            // MediaRecorder needs this order: source, output format, encoder, output file,
            // prepare, start. Calling them out of order throws IllegalStateException.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(mFileName);
            recorder.prepare();
            recorder.start();
            tvRecording.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(TAG, "startRecording: " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " startRecording => Exception => " + e.getLocalizedMessage());
            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
            // On failure the half-set recorder is released and the recording label hidden; the
            // reader stays usable without a recording.
            stopRecording();
        }
    }

    private void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                // stop throws when nothing was recorded yet
                FirebaseCrashlytics.getInstance().log(TAG + " stopRecording => Exception => " + e.getLocalizedMessage());
            }
            // release runs whether or not stop succeeded, so the microphone is always freed.
            // Nulling the field makes later calls from leave or onDestroy do nothing.
            recorder.release();
            recorder = null;
            tvRecording.setVisibility(View.GONE);
        }
    }

    /**
     * A recording goes to RecordsReviewActivity; a plain reading goes on to the quiz.
     */
    private void finishReading() {
        if (mode.equalsIgnoreCase("record")) {
            // The recorder is stopped before the file is handed on, so RecordsReviewActivity
            // receives a finished file.
            stopRecording();
            startActivity(new Intent(getActivity(), RecordsReviewActivity.class)
                    .putExtra(RecordsReviewActivity.KEY_FILE, mFileName)
                    .putExtra(RecordsReviewActivity.KEY_BOOK, books));
            // finish keeps Back on the review screen from returning to the reader.
            finish();
        } else {
            getQuestion();
        }
    }

    private void getQuestion() {
        // Without a network the reader stays on the last page, and Next can be pressed again.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }
        AppUtils.showCustomProgressDialog(getActivity(), false);
        // The quiz questions are fetched only when reading ends, not when the book opens.
        apiInterface.questions("read", "questions2", "json", books.getId()).enqueue(new Callback<ArrayList<Question>>() {
            @Override
            public void onResponse(Call<ArrayList<Question>> call, Response<ArrayList<Question>> response) {
                AppUtils.hideCustomProgressDialog();
                if (response.body() != null) {
                    // Retrofit gives a null body for non-2xx codes, so this else only catches
                    // other 2xx codes.
                    if (response.code() == 200) {
                        // The question list travels as a Serializable extra, together with the
                        // book, the reading start time and the recommendation id.
                        startActivity(new Intent(getActivity(), BookExamActivity.class)
                                .putExtra("key_question", response.body())
                                .putExtra("key_book", books)
                                .putExtra("key_start_reading_time", startReadingTime)
                                .putExtra(RECOM_ID, recomID));
                        finish();
                    } else {
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        FirebaseCrashlytics.getInstance().log(TAG + " getQuestion => onResponse => response.code() != 200");
                    }
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                    FirebaseCrashlytics.getInstance().log(TAG + " getQuestion => onResponse => response.body() == null");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Question>> call, Throwable t) {
                AppUtils.hideCustomProgressDialog();
                AppLog.Log("TAG", "Response Error->" + t.getMessage());
                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                FirebaseCrashlytics.getInstance().log(TAG + " getQuestion => onFailure => " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Same zip path and address as PlayBookStoryActivity, so a zip fetched by either screen serves
     * both.
     */
    private String getZipPath() {
        // The app-specific Downloads folder is used when external storage is mounted and the
        // folder exists; otherwise the public Downloads folder is used.
        boolean isExternalStorageUnavailable = !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || getActivity().getApplicationContext().getExternalFilesDir(
                Environment.DIRECTORY_DOWNLOADS) == null;
        if (!isExternalStorageUnavailable) {
            return Objects.requireNonNull(getActivity().getApplicationContext().getExternalFilesDir(
                    Environment.DIRECTORY_DOWNLOADS)).getPath() + "/" + "app-" + books.getId() + ".zip";
        } else {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + "app-" + books.getId() + ".zip";
        }
    }

    private void downloadZip() {
        File destFile = new File(getZipPath());
        // A zip already on disk is unzipped without downloading it again.
        if (destFile.exists()) {
            unzipAndUpdateDB();
            return;
        }
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            // Without a network and without a stored zip there is nothing to show, so the screen
            // closes after the connection toast.
            finish();
            return;
        }
        // The progress bar stays visible until showPages hides it.
        progressBar.setVisibility(View.VISIBLE);

        final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(1)
                .build();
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
                // Fetch reports progress as a percentage of the file.
                progressBar.setProgress(download.getProgress());
            }

            @Override
            public void onPaused(@NotNull Download download) {
            }

            @Override
            public void onResumed(@NotNull Download download) {
            }

            @Override
            public void onError(@NotNull Download download, @NotNull com.tonyodev.fetch2.Error error, Throwable throwable) {
                FirebaseCrashlytics.getInstance().log(TAG + " downloadZip => onError => " + error);
                // Any download error ends in the shared failure exit.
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
                // Once the download completes, the same unzip step used for a stored zip runs.
                unzipAndUpdateDB();
            }

            @Override
            public void onCancelled(@NotNull Download download) {
                // A cancelled download also closes the screen with the error toast.
                finishActivity();
            }

            @Override
            public void onRemoved(@NotNull Download download) {
            }

            @Override
            public void onDeleted(@NotNull Download download) {
            }
        });
        fetch.enqueue(request, successRequest -> {
        }, error -> FirebaseCrashlytics.getInstance().log(TAG + " downloadZip => fetch => onError"));
    }

    private void unzipAndUpdateDB() {
        try {
            // The zip is extracted into the app's internal files folder, which the page file names
            // written later refer to.
            new Decompress(getZipPath(), getActivity().getFilesDir().getPath(), getActivity()).unzip();
            // The page records come from the server after extraction, so this step needs a
            // connection even when the zip was already stored.
            getBookPages();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG + " unzipAndUpdateDB => Exception => " + e.getLocalizedMessage());
            // Any extraction exception closes the screen with the error toast.
            finishActivity();
        }
    }

    /**
     * Stores the server's pages under the local file names that PlayBookStoryActivity gives them,
     * then reads them back from the store in page order.
     */
    private void getBookPages() {
        apiInterface.getBooksPages("read", "pages", "json", books.getId()).enqueue(new Callback<ArrayList<Page>>() {
            @Override
            public void onResponse(Call<ArrayList<Page>> call, Response<ArrayList<Page>> response) {
                if (response.body() != null && response.code() == 200) {
                    for (Page page : response.body()) {
                        // Local file names are set before storing, so the stored pages point at
                        // the extracted files.
                        page.setPageAudioURI(getAudioURI(page.getPageAudioURI(), page.getBookId()));
                        page.setPageImageURI(getImageURI(page.getPageImageURI(), page.getBookId()));
                        // Pages already in the store are skipped, so a repeated load adds no
                        // duplicates.
                        if (!Page.pageExists(getActivity(), page.getBookId(), page.getPageNumber())) {
                            Page.createPages(getActivity(), page);
                        }
                    }
                    pageArrayList = Page.getBookPages(getActivity(), Integer.parseInt(books.getId()));
                    if (pageArrayList.size() != 0) {
                        showPages();
                    } else {
                        // An empty store after the response leaves nothing to page through, so the
                        // screen closes.
                        finishActivity();
                    }
                } else {
                    FirebaseCrashlytics.getInstance().log(TAG + " getBookPages => onResponse => response.body() == null");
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

    private String getImageURI(String pageImageURI, int bookId) {
        // The name after the last slash gets a prefix: a path ending in /p3.jpg for book 12
        // becomes i12_p3.jpg.
        String imgUri = pageImageURI.substring(pageImageURI.lastIndexOf("/") + 1);
        return "i" + bookId + "_" + imgUri;
    }

    private String getAudioURI(String pageAudioURI, int bookId) {
        // A "-" value is returned as it is, without a prefix.
        if (pageAudioURI.equals("-")) {
            return pageAudioURI;
        }
        String audUri = pageAudioURI.substring(pageAudioURI.lastIndexOf("/") + 1);
        // A path ending in /p3.mp3 for book 12 becomes a12_p3.mp3.
        return "a" + bookId + "_" + audUri;
    }

    private String getReadingTime() {
        // Locale.US keeps the digits Latin even while the app runs in Arabic.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Times are formatted in GMT, not in the device zone.
        df.setTimeZone(TimeZone.getTimeZone("gmt"));
        return df.format(Calendar.getInstance().getTime());
    }

    @Override
    public void onBackPressed() {
        playSound.playSound(0);
        // Back never leaves directly; LeaveStoryDialog calls back into bookmarkNLeave or leave.
        new LeaveStoryDialog(this).show(getSupportFragmentManager(), "leavestory");
    }

    // Leave Story Dialog Callback
    /**
     * Stores the open page as a bookmark, counted from the end the way PlayBookStoryActivity counts
     * it, so listening can resume there; then leaves.
     */
    public void bookmarkNLeave() {
        // Without a network the dialog action returns and the reader stays open.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }
        // Example: 10 pages with item 3 showing (the fourth page) sends "7".
        apiInterface.addBookMarks("user",
                "addBookmark",
                "json",
                user.getUserid(),
                books.getId(),
                "",
                String.valueOf(pageArrayList.size() - viewPager.getCurrentItem()),
                getReadingTime(),
                getReadingTime()).enqueue(new Callback<Bookmark>() {
            @Override
            public void onResponse(Call<Bookmark> call, Response<Bookmark> response) {
                if (response.body() != null && response.code() == 200) {
                    AppUtils.showToast(getActivity(), getString(R.string.bookmark_added_successfully));
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                }
                // The screen is left whether or not the bookmark was stored; a failure only shows
                // a toast.
                leave();
            }

            @Override
            public void onFailure(Call<Bookmark> call, Throwable t) {
                FirebaseCrashlytics.getInstance().log(TAG + " addBookMarks => onFailure => " + t.getLocalizedMessage());
                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                // A failed request also leaves, after the error toast.
                leave();
            }
        });
    }

    /**
     * Leaves without a bookmark; a recording in progress is dropped.
     */
    public void leave() {
        stopRecording();
        // Closing here skips the quiz.
        finish();
    }

    void finishActivity() {
        // A progress dialog from getQuestion is hidden first, in case it is still showing.
        AppUtils.hideCustomProgressDialog();
        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
        // The shared failure exit for the loading steps: error toast, then close.
        finish();
    }

    @Override
    protected void onDestroy() {
        // If the screen goes away mid-recording, the recorder is still released.
        stopRecording();
        // The sound pool loaded in findViewById is freed here.
        playSound.releaseSoundPool();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The app locale is reapplied each time the screen comes back to the front.
        Constant.setLocal(this);
        super.onResume();
    }

    private Activity getActivity() {
        // Gives the anonymous callbacks a short way to reach this Activity.
        return this;
    }
}
