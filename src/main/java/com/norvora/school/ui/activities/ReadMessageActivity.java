/*
 * Shows one teacher message from a notification and, when the message carries audio, plays it with
 * a seek bar and an elapsed-time label. onCreate reads the Notification extra into object, then
 * findViewById fills in the sender, text and date. For a message without audio it reports the
 * message as read at once through the messageread API; otherwise it prepares a MediaPlayer and
 * reports the read only when playback completes. The play/pause label, playerState and the
 * updateTime runnable all follow the same MediaPlayer, and onDestroy stops the runnable before
 * releasing the player.
 */
package com.norvora.school.ui.activities;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.Notification;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppLog;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReadMessageActivity extends AppCompatActivity {

    public static final String KEY_NOTIFICATION = "key_notification";
    String TAG = ReadMessageActivity.class.getName();
    private com.norvora.school.network.model.NotificationContent object;
    private SharedPrefer sharedPrefer;
    private String bookId;
    private ApiInterface apiInterface;
    private PlaySound playSound;
    private TextView txtPlayPause, tvCurrentTime;
    private MediaPlayer player;
    /**
     * Tracks the player's lifecycle beside MediaPlayer, which exposes no state getter; onClick
     * uses PAUSED to choose resume over a fresh start.
     */
    private MPS playerState;
    private SeekBarCompat seekbarBarPlayAudio;
    /**
     * Created with the no-argument constructor, so it is bound to the main looper, because the
     * activity is built on the main thread.
     */
    final Handler handler = new Handler();
    private LinearLayout playerView;
    // updates the seek bar and the elapsed time (mm:ss) while audio plays
    private Runnable updateTime = new Runnable() {
        public void run() {
            long currentTime = player.getCurrentPosition();
            seekbarBarPlayAudio.setProgress((int) currentTime);
            // For a position of 3,725,000 ms, taking the remainder modulo one hour leaves 125,000
            // ms, which gives 2 minutes. The 5,000 ms left over give 5 seconds, so the label reads
            // 02:05; hours are dropped.
            currentTime %= 3600000;
            int min = (int) (currentTime / 60000);
            currentTime %= 60000;
            int seconds = (int) (currentTime / 1000);

            String time = String.format(Locale.ENGLISH, "%02d", min) + ":" + String.format(Locale.ENGLISH, "%02d", seconds);

            tvCurrentTime.setText(time);

            // Reschedules itself every 15 ms; nothing but onDestroy removes it, so it keeps
            // running while paused and after completion.
            handler.postDelayed(updateTime, 15);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.setLocal(this);
        setContentView(R.layout.activity_read_message);
        getIntentData();
        findViewById();
    }

    /**
     * Must run after getIntentData: it finishes and returns when object is still null, before any
     * view that reads object is touched.
     */
    private void findViewById() {
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        sharedPrefer = new SharedPrefer(this);
        playSound = new PlaySound(getActivity());
        playSound.loadClickSound();
        if (object == null) {
            finish();
            return;
        }
        playerView = findViewById(R.id.viewPlayer);
        RelativeLayout layoutMain = findViewById(R.id.layoutMain);

        if (Constant.isArabicLocal(this)) {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            playerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            playerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TITLE));


        TextView tvName = findViewById(R.id.tvName);
        tvName.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        // object comes from the notification extra; without one the screen has finished above.
        tvName.setText(object.getTeachername());

        TextView tvMessage = findViewById(R.id.tvMessage);
        tvMessage.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        tvMessage.setText(object.getMessage());
        tvMessage.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));

        TextView tvDate = findViewById(R.id.tvDate);
        tvDate.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        tvDate.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
        tvDate.setText(object.getSenttime());

        txtPlayPause = findViewById(R.id.txtPlayPause);
        tvCurrentTime = findViewById(R.id.txtCurrentTime);
        seekbarBarPlayAudio = findViewById(R.id.seekbarBarPlayAudio);

        // A null or empty audio string skips the player and marks the message read straight away.
        if (object.getAudio() != null && !object.getAudio().isEmpty()) {
            playerView.setVisibility(View.VISIBLE);
            initMediaPlayer();
        } else
            messageRead();
    }

    /**
     * Releases any existing player and creates a fresh idle one at the narrator volume; playAudio
     * sets the data source later. It runs again on completion, so each replay starts from a new
     * player.
     */
    private void initMediaPlayer() {
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
            playerState = MPS.STATE_NULL;
        }

        player = new MediaPlayer();
        playerState = MPS.IDLE;

        int percent = sharedPrefer.getNarratorVolumePreference();

        // logarithmic volume curve from the narrator volume percentage
        float log1 = (float) (Math.log(100 - percent) / Math.log(100));
        // For example, percent 90 gives log(10)/log(100) = 0.5, so the volume is 0.5; percent 0
        // gives 1, so the volume is 0.
        player.setVolume(1 - log1, 1 - log1);

        // On completion the label returns to play and a new player replaces the finished one; only
        // then is the message reported as read.
        player.setOnCompletionListener(mediaPlayer -> {
            playerState = MPS.IDLE;
            txtPlayPause.setText(getString(R.string.play_circle));
            initMediaPlayer();
            messageRead();
        });

        player.setOnPreparedListener(mediaPlayer -> {
            mediaPlayer.getDuration();
        });
    }

    /**
     * Plays from the start: it resets the player, sets object's audio as the data source and
     * prepares it synchronously, so the call returns only once the audio is ready.
     */
    public void playAudio() {

        if (object.getAudio() == null)
            return;
        try {
            if (player != null) {
                player.stop();
                player.reset();
                player.setDataSource(object.getAudio());
                player.prepare();
                player.start();

                seekbarBarPlayAudio.setProgress(0);
                // The seek bar range is the duration in milliseconds, matching the positions that
                // updateTime feeds it.
                seekbarBarPlayAudio.setMax(player.getDuration());
                txtPlayPause.setText(getString(R.string.pause_circle));
                playerState = MPS.STARTED;
                handler.postDelayed(updateTime, 15);
            } else {
                // With no player, creates one and retries once; initMediaPlayer always leaves
                // player non-null, so the recursion ends.
                initMediaPlayer();
                playAudio();
            }

        } catch (Exception e) {
            // Failures from setDataSource, prepare or start are only logged; the label and
            // playerState stay unchanged.
            e.printStackTrace();
            Log.e("PLAYER ERROR", "ILLEGALSTATE EXCEPTION:" + e.getMessage());
        }
    }

    /**
     * Continues from the paused position, or falls back to a full playAudio when there is no
     * player.
     */
    void resumeAudio() {
        if (player != null) {
            player.start();
            playerState = MPS.STARTED;
            txtPlayPause.setText(getString(R.string.pause_circle));
        } else
            playAudio();
    }

    /**
     * Without a player, prepares a new idle one instead of pausing.
     */
    void pauseAudio() {

        if (player != null) {
            player.pause();
            playerState = MPS.PAUSED;
            txtPlayPause.setText(getString(R.string.play_circle));
        } else
            initMediaPlayer();

    }

    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            // The cast assumes KEY_NOTIFICATION holds a Notification; a missing value leaves
            // object null, and findViewById finishes the screen.
            Notification notification = (Notification) getIntent().getExtras().getSerializable(KEY_NOTIFICATION);
            if (notification != null)
                object = notification.getObject();

        } else
            finish();
    }

    /**
     * The Back check does not return, so both checks run on every tap. Play/pause first checks
     * isPlaying, then resumes when PAUSED, and otherwise restarts from the beginning.
     */
    public void onClick(View view) {
        playSound.playSound(0);
        if (view.getId() == R.id.imgBack)
            onBackPressed();
        if (view.getId() == R.id.txtPlayPause) {
            if (player.isPlaying())
                pauseAudio();
            else if (playerState == MPS.PAUSED)
                resumeAudio();
            else
                playAudio();
        }
    }

    @Override
    protected void onDestroy() {
        playSound.releaseSoundPool();
        handler.removeCallbacks(updateTime);
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Reports this message as read. Offline it returns silently and nothing retries later, so the
     * message stays unread on the server.
     */
    private void messageRead() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            return;
        }
        // The body is only logged, on HTTP 200; failures are logged locally and to Crashlytics,
        // with nothing shown to the user.
        apiInterface.messageread("user", "messageread", object.getMessageid(), "json").enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (response.body() != null) {
                    try {
                        if (response.code() == 200) {
                            Log.e(TAG, "onResponse: " + response.body().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log(TAG + " messageRead => onResponse => Exception=> " + e.getLocalizedMessage());
                        AppLog.Log("TAG", "Response Error->" + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                AppLog.Log("TAG", "Response Error->" + t.getMessage());
                FirebaseCrashlytics.getInstance().log(TAG + " messageRead => onFailure => " + t.getLocalizedMessage());
            }
        });
    }

    @Override
    protected void onResume() {
        Constant.setLocal(this);
        super.onResume();
    }

    public Context getActivity() {
        return this;
    }
}
