/*
 * Lets the user play back a reading they recorded for a book, then send it, record it again, or
 * leave. onCreate reads the audio path and book from the intent, loads the cover and sets up a
 * MediaPlayer. Taps on the play/pause label go to playAudio, pauseAudio and resumeAudio, which
 * share the player field and the isPlay flag. Sending releases the player and uploads the file as
 * multipart; on success the book is marked recorded in local storage, and this screen and any open
 * BookDetailsActivity close. Redo first needs microphone permission, then opens
 * ReadBookStoryActivity in record mode.
 */
package com.norvora.school.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.Books;
import com.norvora.school.network.model.ResponseData;
import com.norvora.school.network.model.User;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.SharedPrefer;
import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.jetbrains.annotations.NotNull;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecordsReviewActivity extends AppCompatActivity {
    /**
     * Intent extra keys; KEY_BOOK is also used to hand the book on to ReadBookStoryActivity.
     */
    public static final String KEY_BOOK = "key_book";
    public static final String KEY_FILE = "key_file";
    String TAG = RecordsReviewActivity.class.getName();
    private ApiInterface apiInterface;
    private MediaPlayer player;
    private TextView txtPlayPause;
    private ProgressBar progressBar;
    private ImageView imgBackground;
    /**
     * Path of the recorded audio, used both as the player's data source and as the file uploaded
     * by readingRecording.
     */
    private String mFileName;
    /**
     * True once playAudio has loaded and started the file; later taps then pause or resume instead
     * of reloading. releasePlayer sets it back to false.
     */
    private boolean isPlay = false;
    private int result;

    private User user;
    /**
     * The locally stored copy of the book, looked up by the id of the book passed in the intent.
     */
    private Books book;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.setLocal(this);
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_records_review);

        // getIntentData must fill book before serUiData loads its cover, and findViewById must
        // bind imgBackground, txtPlayPause and progressBar before serUiData builds the player
        // listeners that use them.
        getIntentData();
        findViewById();
        serUiData();
        changeStatusBarColor();
    }

    private void serUiData() {
        Glide.with(getActivity())
                .load(book.getCover())
                .into(imgBackground);

        // Only creates the player and its listeners; no data source is set until the first play
        // tap reaches playAudio.
        initMediaPlayer();

    }

    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            mFileName = getIntent().getExtras().getString(KEY_FILE);
            book = (Books) getIntent().getExtras().getSerializable(KEY_BOOK);

            // The serialized extra is used only for its id; Integer.parseInt throws
            // NumberFormatException if that id is not numeric.
            book = Books.getBook(getActivity(), Integer.parseInt(book.getId()));
        }
    }

    private void findViewById() {
        // user and apiInterface are read here and later used by readingRecording to build the
        // upload.
        user = new SharedPrefer(this).getUser();
        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        RelativeLayout layoutMain = findViewById(R.id.layoutMain);
        if (Constant.isArabicLocal(this))
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        txtPlayPause = findViewById(R.id.txtPlayPause);

        // In an Arabic locale the label is rotated 180 degrees to match the right-to-left layout
        // set above.
        if (Constant.isArabicLocal(this))
            txtPlayPause.setRotation(180);
        else
            txtPlayPause.setRotation(0);

        imgBackground = findViewById(R.id.imgBackground);
        progressBar = findViewById(R.id.progressBar);

        TextView tvDoneResult = findViewById(R.id.tvDoneResult);
        tvDoneResult.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.SUBTITLE));

        TextView tvlistenBeforeSend = findViewById(R.id.tvlistenBeforeSend);
        tvlistenBeforeSend.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.SUBTITLE));

        TextView tvSendRecording = findViewById(R.id.tvSendRecording);
        tvSendRecording.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));

        TextView tvRedoRecording = findViewById(R.id.tvRedoRecording);
        tvRedoRecording.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutReloadRecording:
                // Redo needs RECORD_AUDIO. If it is missing, it is requested with code 1 and the
                // screen change continues in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                } else {
                    // Playback is stopped and freed before moving to the recording screen.
                    releasePlayer();
                    startActivity(new Intent(getActivity(), ReadBookStoryActivity.class)
                            .putExtra(KEY_BOOK, book)
                            .putExtra("key_mode", "record"));
                    finish();
                }
                break;

            case R.id.layoutSendRecording:
                // The player is released before the upload. If the upload fails, player stays null
                // and isPlay is false, so the next play tap goes through playAudio again.
                releasePlayer();
                readingRecording();
                break;

            case R.id.imgBack:
                releasePlayer();
                finish();
                break;

            case R.id.txtPlayPause:
                // The first tap, or a tap after releasePlayer, loads the file. Otherwise the tap
                // toggles: pause if playing, else start. After playback completes, isPlay is still
                // true and isPlaying is false, so resumeAudio restarts the finished player from
                // the beginning.
                if (!isPlay) {
                    playAudio();
                } else {
                    if (player != null) {
                        if (player.isPlaying())
                            pauseAudio();
                        else
                            resumeAudio();

                    } else
                        resumeAudio();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Any existing player is torn down first, so at most one MediaPlayer is held.
     */
    public void initMediaPlayer() {
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Resets the label and bar at the end of the audio but leaves isPlay true, so the next tap
        // calls resumeAudio rather than reloading.
        player.setOnCompletionListener(mediaPlayer -> {
            txtPlayPause.setText(getString(R.string.play));
            progressBar.setProgress(0);
        });

        // The bar's maximum is the duration in milliseconds, the same unit as getCurrentPosition.
        // For example, a 30000 ms file at position 15000 fills half the bar.
        player.setOnPreparedListener(mediaPlayer -> progressBar.setMax(mediaPlayer.getDuration()));
    }

    public void playAudio() {
        try {
            if (player != null) {
                // stop and reset return the player to the idle state, which setDataSource
                // requires. Each play reloads the file from mFileName.
                player.stop();
                player.reset();
                player.setDataSource(mFileName);
                // Synchronous prepare: blocks the UI thread until the file is ready to start.
                player.prepare();
                player.start();
                isPlay = true;
                txtPlayPause.setText(getString(R.string.pause));

                // The progress runnable posts itself again every 1000 ms until the player is
                // released. It keeps running while paused, and only updates the bar while the
                // player is playing.
                final Handler mHandler = new Handler();
                // Update the progress bar every second

                RecordsReviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler was created on the UI thread, so every repeat of this
                        // runnable also runs there and may touch progressBar.
                        if (player != null && player.isPlaying()) {
                            int mCurrentPosition = player.getCurrentPosition();
                            progressBar.setProgress(mCurrentPosition);
                        }
                        if (player != null)
                            mHandler.postDelayed(this, 1000);
                    }
                });
            } else {
                // Released (for example by a send that failed): a new player loads the file.
                initMediaPlayer();
                playAudio();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure a fresh player replaces the broken one. If the failure came before
            // isPlay was set, the next tap retries playAudio.
            initMediaPlayer();
            Log.e("PLAYER ERROR", "ILLEGALSTATE EXCEPTION:" + e.getMessage());
        }
    }

    /**
     * With no player, this only rebuilds one and does not play. The next tap then still sees
     * isPlay true and calls resumeAudio.
     */
    void pauseAudio() {
        if (player != null) {
            player.pause();
            txtPlayPause.setText(getString(R.string.play));
        } else
            initMediaPlayer();
    }

    void resumeAudio() {
        if (player != null) {
            player.start();
            txtPlayPause.setText(getString(R.string.pause));
        } else
            initMediaPlayer();
    }

    private void changeStatusBarColor() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_black));
    }

    /**
     * Uploads the recording. When there is no network, it shows a toast and returns before any
     * progress dialog is shown.
     */
    private void readingRecording() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }

        AppUtils.showCustomProgressDialog(getActivity(), false);

        File file = new File(mFileName);
        // The whole audio file becomes the "uploadedfile" part, sent under its own file name.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("uploadedfile", file.getName(), requestBody);

        // Call the web service to upload the data
        Call<ResponseData> readingRecordingCall = apiInterface.readingRecording("user",
                "readingRecording",
                "json",
                RequestBody.create(MediaType.parse("text/plain"), user.getUserid()),
                RequestBody.create(MediaType.parse("text/plain"), book.getId()),
                body);

        readingRecordingCall.enqueue(new Callback<ResponseData>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(@NotNull Call<ResponseData> call, @NotNull Response<ResponseData> response) {
                AppUtils.hideCustomProgressDialog();
                // Success needs a body, HTTP 200 and a result of "true", ignoring case. Any
                // exception here, such as a null result, is caught and shows the generic error
                // toast.
                if (response.body() != null) {
                    try {
                        ResponseData responseData = response.body();
                        if (response.code() == 200 && responseData.getResult().equalsIgnoreCase("true")) {
                            AppUtils.showToast(getActivity(), getString(R.string.record_sent_success));

                            // Marks the book as recorded and stores it locally, so other screens
                            // reading Books see the change.
                            book.setRecorded("1");
                            Books.updateBook(getActivity(), book);
                            releasePlayer();
                            AppUtils.hideCustomProgressDialog();
                            finish();
                            // Also closes the book details screen held in a static field, so the
                            // user lands behind it.
                            if (BookDetailsActivity.instanceBookDetailsActivity != null) {
                                BookDetailsActivity.instanceBookDetailsActivity.finish();
                            }
                        } else {
                            FirebaseCrashlytics.getInstance().log(TAG + " readingRecording => onResponse => response.code() != 200");
                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        }
                    } catch (Exception e) {
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log(TAG + " readingRecording => onResponse => Exception => " + e.getLocalizedMessage());
                    }
                    AppUtils.hideCustomProgressDialog();
                } else {
                    AppUtils.hideCustomProgressDialog();
                    FirebaseCrashlytics.getInstance().log(TAG + " readingRecording => response.body() == null");
                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                }
            }

            @Override
            public void onFailure(@NotNull Call<ResponseData> call, @NotNull Throwable t) {
                AppUtils.hideCustomProgressDialog();
                Log.e(TAG, "readingRecording => onResponse => onFailure => " + t.getLocalizedMessage());
                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                FirebaseCrashlytics.getInstance().log(TAG + " readingRecording => onResponse => onFailure => " + t.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        // requestCode is not checked, so any grant opens record mode. A denial, or an empty result
        // from a cancelled request, only shows the toast.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            startActivity(new Intent(getActivity(), ReadBookStoryActivity.class)
                    .putExtra(KEY_BOOK, book)
                    .putExtra("key_mode", "record"));
            finish();
        }else
            Toast.makeText(getApplicationContext(), getString(R.string.you_cannot_proceed_without_permission_mic), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Frees the player before the activity is torn down.
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
            // The button label and isPlay are reset because player is now null; a later play tap
            // loads the file again through playAudio.
            isPlay = false;
            txtPlayPause.setText(getString(R.string.play));
        }
    }

    @Override
    protected void onResume() {
        // The locale is applied again on every resume.
        Constant.setLocal(this);
        super.onResume();
    }

    private Context getActivity() {
        return this;
    }
}
