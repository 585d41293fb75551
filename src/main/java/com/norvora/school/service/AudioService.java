/*
 * Plays a book's narrated pages one after another as a foreground service, with a custom
 * notification player and status broadcasts to the app. A start intent carrying a book id (and
 * optionally a page index) loads the page list and starts the chosen page. Action intents sent by
 * the notification buttons play, pause, seek 15 seconds or close. Bound clients get the instance
 * through MyBinder and call the public control methods directly. Loading a page goes through
 * addDataSource; onPrepared then starts playback, records the duration and starts two handler
 * loops that broadcast progress every 200 ms and rebuild the notification every second.
 * onCompletion advances page by page until the last one, then sets a finish flag so the next
 * broadcast stops the service.
 */
package com.norvora.school.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.norvora.school.R;
import com.norvora.school.network.model.Books;
import com.norvora.school.network.model.Page;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.SharedPrefer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class AudioService extends Service implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {

    /* Receiver for communication */
    public static final String STR_RECEIVER = "audioService";
    /**
     * Actions set on intents aimed at this service by the notification buttons; onStartCommand
     * matches them with equals, so any other action string is ignored.
     */
    public static final String ACTION_CLOSE = "action_close";
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_SEEK_NEXT = "action_seek_next";
    public static final String ACTION_SEEK_PREV = "action_seek_prev";

    /* Key's for communication */
    public static final String KEY_TIME = "time";
    /**
     * KEY_BOOK_ID and KEY_PAGE_INDEX are read from start intents; updateRunTime writes KEY_TIME,
     * KEY_PROGRESS, KEY_IS_ACTIVE, KEY_IS_FINISH and KEY_BOOK_ID onto each status broadcast.
     */
    public static final String KEY_BOOK_ID = "book_id";
    public static final String KEY_PROGRESS = "seekProgress";
    public static final String KEY_IS_PLAY = "isPlay";
    public static final String KEY_IS_FINISH = "is_finish";
    public static final String KEY_IS_ACTIVE = "is_active";
    public static final String KEY_PAGE_INDEX = "book_page_index";

    /* Media Player Control's */
    public static boolean isPlay = false, isPause = false;
    /**
     * Static, so it outlives a destroyed instance: it remembers the last book started, letting a
     * start intent without a page index resume instead of reload; stopService resets it to 0.
     */
    public static int temp_book_id = 0;
    public MediaPlayer mediaPlayer;
    /**
     * Playback speed applied to every page that addDataSource prepares; starts from the saved
     * "pref_speed" preference in onCreate.
     */
    public float playRate = 1.0F;
    /**
     * lengthOfAudio is the current page's duration in ms, set in onPrepared; 0 means nothing is
     * prepared, and most controls check it before touching the player. currentPagePos indexes
     * booksPagesList.
     */
    public int lengthOfAudio,currentPagePos;
    /**
     * Last valid index of booksPagesList, not the page count.
     */
    public int bookSize;
    /**
     * -1 means the start intent named no page.
     */
    public  int pageIndex = 0;
    private int bookId;
    private static final String TAG = AudioService.class.toString();
    private static final int delay = 0;

    private boolean isimageload = false;
    private Page curPage;
    ArrayList<Page> booksPagesList;
    private Books book;
    /**
     * One id is used for the foreground notification, its updates, its cancel and as request code
     * of every button PendingIntent.
     */
    private int currentProgress, NOTIFY_ID = 10;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private Bitmap bitMap = null;

    /**
     * Both handlers bind to the looper of the thread that constructs the service, so the loop
     * callbacks run on that thread.
     */
    private final Handler handlerSeekBar = new Handler();
    private final Handler handlerTimer = new Handler();
    /**
     * One broadcast intent reused for every status update; each send overwrites its extras.
     */
    private Intent intent;

    private static final String LOG_TAG = "BoundService";
    /**
     * Returned from onBind so local clients reach this instance through getService.
     */
    private final IBinder mBinder = new MyBinder();


    private RemoteViews contentView;

    /**
     * Sent to listeners in each broadcast; false after close, and playAudio uses false to reload
     * the current page from scratch.
     */
    private boolean isActive = true;
    /**
     * Set by onCompletion on the last page; updateRunTime broadcasts it and then stops the
     * service.
     */
    private boolean isFinish = false;

    public AudioService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate: ");
        SharedPrefer sharedPrefer = new SharedPrefer(this);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mediaPlayer = new MediaPlayer();
        // Maps the 0–100 narrator preference onto a logarithmic player volume: for a preference of
        // 90, ln(10)/ln(100) = 0.5, so volume = 1 - 0.5 = 0.5; a preference of 0 gives
        // ln(100)/ln(100) = 1 and volume 0.
        final float log1 = (float) (Math.log(100 - sharedPrefer.getNarratorVolumePreference()) /
                Math.log(100));
        float log = 1 - log1;
        playRate = sharedPrefer.getFloat("pref_speed");
        mediaPlayer.setVolume(log, log);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        // Every status broadcast carries the STR_RECEIVER action, which app components listen for.
        intent = new Intent(STR_RECEIVER);

        // isPlay is static and may still hold the last instance's value, so a new instance resets
        // it.
        isPlay = false;
        isActive = true;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand: ");
        try {
            // A null intent makes getAction throw; the outer catch logs it and the method still
            // returns.
            if (intent.getAction() != null) {
                if (intent.getAction().equals(ACTION_PLAY)) {
                    playAudio();
                } else if (intent.getAction().equals(ACTION_SEEK_NEXT)) {
                    // Notification seek buttons jump 15000 ms.
                    seekNext(15000);
                } else if (intent.getAction().equals(ACTION_SEEK_PREV)) {
                    seekPrev(15000);
                } else if (intent.getAction().equals(ACTION_PAUSE)) {
                    pauseAudio();
                } else if (intent.getAction().equals(ACTION_CLOSE)) {
                    // Cleared before stopService so the final broadcast reports the service
                    // inactive.
                    isActive = false;
                    stopService();
                }
            } else if (intent.getExtras() != null) {
                isActive = true;
                bookId = intent.getExtras().getInt(KEY_BOOK_ID, 0);
                // Missing extra becomes -1, meaning resume or start the book from its first list
                // entry.
                pageIndex = intent.getExtras().getInt(KEY_PAGE_INDEX, -1);
                book = Books.getBook(this, bookId);
                Log.e(TAG, "pageIndex: "+pageIndex );
                booksPagesList = Page.getBookPages(this, bookId);
                // An empty page list gives -1 here, and the get in startPlayWithCurrentItem then
                // throws and is only logged.
                bookSize = booksPagesList.size() - 1;
                // An explicit page always restarts playback, even for the book already playing.
                if (pageIndex != -1) {
                    isimageload = false;
                    lengthOfAudio = 0;
                    startPlayWithCurrentItem();
                } else {
                    // Same book without a page: no reload, and a prepared page resumes below; a
                    // different book starts from index 0.
                    if (temp_book_id != bookId) {
                        lengthOfAudio = 0;
                        isimageload = false;
                        startPlayWithCurrentItem();
                    }

                    // Non-zero only when a page of this book was already prepared in this
                    // instance.
                    if (lengthOfAudio != 0) {
                        try {
                            mediaPlayer.start();
                            isPause = false;
                        } catch (Exception e) {
                            Log.e(TAG, "onStartCommand: " + e);
                        }
                    }
                }
                // Recorded after loading so the next start intent can tell whether the book
                // changed.
                temp_book_id = bookId;
            }
        } catch (Exception e) {
            Log.e(TAG, "onStartCommand: " + e);
        }
        // Service's default return value decides whether the system restarts the service after
        // killing it.
        return super.onStartCommand(intent, flags, startId);
    }

    public void stopService() {
        // Order matters: flags are cleared and the notification and broadcast sent first, so
        // listeners receive the stopped state before the player is released.
        try {
            isimageload = false;
            temp_book_id = 0;
            isPlay = false;
            isPause = true;
            isActive = false;
            lengthOfAudio = 0;
            updateNotification();
            // lengthOfAudio is 0 here, so updateRunTime takes its short branch and broadcasts
            // is_active false without a time.
            updateRunTime();
            // Stops both repeating loops so nothing touches the player after release below.
            handlerTimer.removeCallbacksAndMessages(null);
            handlerSeekBar.removeCallbacksAndMessages(null);
            bookId = -1;
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mNotificationManager.cancel(NOTIFY_ID);
            // Stops the started service and drops its foreground state; the catch repeats these
            // two calls so a failure in the player calls still ends the service.
            stopService(new Intent(this, AudioService.class));
            stopForeground(true);
            Log.e(TAG, "stopService: e");
        } catch (Exception e) {
            Log.e(TAG, " Exception stopService: " + e);
            stopService(new Intent(this, AudioService.class));
            stopForeground(true);
        }
    }

    /**
     * Resolves the start position, loads its audio, promotes the service to foreground and fetches
     * the book cover for the notification; any failure is only logged.
     */
    private void startPlayWithCurrentItem() {
        try {
            if (pageIndex != -1) {
                // pageIndex counts from the end of the list and must lie between 1 and the page
                // count: with 10 pages, bookSize is 9, so pageIndex 3 gives 9 + 1 - 3 = 7 and
                // pageIndex 1 gives the last index 9.
                currentPagePos = bookSize + 1 - pageIndex;
            } else {
                currentPagePos = 0;
            }
            isActive = true;
            curPage = booksPagesList.get(currentPagePos);
            if (curPage != null) {
                addDataSource();
                // Runs after curPage is set because createNotification reads curPage and book.
                startForeground();
                // The cover loads asynchronously; once bitMap is set, the next one-second
                // notification rebuild shows it.
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(book.getCover())
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                                bitMap = resource;
                                Bitmap output = Bitmap.createBitmap(bitMap.getWidth(),
                                        bitMap.getHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(output);

                                final int color = 0xff424242;
                                final Paint paint = new Paint();
                                final Rect rect = new Rect(0, 0, bitMap.getWidth(), bitMap.getHeight());
                                final RectF rectF = new RectF(rect);
                                final float roundPx = 50;

                                paint.setAntiAlias(true);
                                canvas.drawARGB(0, 0, 0, 0);
                                paint.setColor(color);
                                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                canvas.drawBitmap(bitMap, rect, rect, paint);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                            }
                        });
            }
        } catch (Exception e) {
            Log.e(TAG, "startPlayWithCurrentItem: " + e);
        }
    }

    /**
     * progress is a position in ms; after the seek, playAudio resumes playback only if it was
     * paused.
     */
    public void updateSeekBarProgress(int progress) {
        try {
            if (mediaPlayer != null || mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(progress);
                playAudio();
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG + " UpdateSeekBarProgress => Exception => " + ex.getLocalizedMessage());
        }
    }

    /**
     * Loads curPage's audio file into the shared player; playback itself starts in onPrepared.
     */
    private void addDataSource() {
        try {
            if (pageIndex == -1) {
                if (currentPagePos == 0) {

                } else {
                    if (isPause) {
                        mediaPlayer.pause();
                        isPause = true;
                        isPlay = false;
                    } else {
                        mediaPlayer.start();
                        isPause = false;
                        isPlay = true;
                    }
                }
            }
            // Reset so no stale percentage from the previous page is reported.
            currentProgress = 0;
            mediaPlayer.stop();
            // stop and reset return the player to the idle state, which setDataSource requires.
            mediaPlayer.reset();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            // Page audio is a file under the app's private files directory, named by the page's
            // stored path.
            mediaPlayer.setDataSource(this, Uri.parse(getFilesDir() + "/" + curPage.getPageAudioURI()));
            try {
                mediaPlayer.prepare();
                // setPlaybackParams exists only from API 23, so older devices always play at
                // normal speed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(playRate));
                }
                isPlay = true;
            } catch (IllegalStateException e) {
                // A page that cannot be prepared tears the whole service down through stopService
                // instead of skipping to the next page.
                Log.e(TAG, "IllegalStateException: " + e);
                isPlay = false;
                stopService();
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "IOException: " + e);
                isPlay = false;
                stopService();
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e(TAG, "addDataSource:error " + e);
            e.printStackTrace();
        }
    }

    /**
     * Any failure, such as a null notification from createNotification, is logged and the service
     * stays in the background.
     */
    private void startForeground() {
        try {
            startForeground(NOTIFY_ID, createNotification());
        } catch (Exception e) {
            Log.e(TAG, "startForeground: " + e);
        }
    }

    /**
     * The system can destroy the service without the close action: the update loops stop and the
     * player is released here too.
     */
    @Override
    public void onDestroy() {
        handlerTimer.removeCallbacksAndMessages(null);
        handlerSeekBar.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Log.v(LOG_TAG, "in onBind");
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.v(LOG_TAG, "in onRebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v(LOG_TAG, "in onUnbind");
        // Returning true makes the system call onRebind when a client binds again.
        return true;
    }

    public Page getCurPage() {
        return curPage;
    }

    /**
     * Called every 200 ms by the seek loop and once by stopService; reports remaining time,
     * percent progress and state flags to listeners.
     */
    public void updateRunTime() {
        try {
            int currentPosition = mediaPlayer.getCurrentPosition();
            // isPlay is derived from isPause on each tick, so it follows pause and resume calls.
            if (isPause) {
                isPlay = false;
            } else {
                isPlay = true;
            }
            // Percent of the page played: 30000 ms into a 120000 ms page gives 25.
            currentProgress = (int) (((float) mediaPlayer.getCurrentPosition() / (float) lengthOfAudio) * 100.0f);
            if (lengthOfAudio != 0) {
                // Remaining time, e.g. 120000 - 30000 = 90000 ms, shown as "01:30".
                intent.putExtra(KEY_TIME, "" + stringForTime(lengthOfAudio - currentPosition));
                intent.putExtra(KEY_PROGRESS, currentProgress);
                intent.putExtra(KEY_IS_ACTIVE, isActive);
                intent.putExtra(KEY_IS_FINISH, isFinish);
                intent.putExtra(KEY_BOOK_ID, bookId);
                sendBroadcast(intent);
                // The finish flag is broadcast first so listeners see it, then the service stops
                // itself.
                if (isFinish) {
                    stopService();
                }
            } else {
                // With nothing prepared only the state flags and book id are sent, without time or
                // progress.
                intent.putExtra(KEY_IS_ACTIVE, isActive);
                intent.putExtra(KEY_IS_FINISH, isFinish);
                intent.putExtra(KEY_BOOK_ID, bookId);
                sendBroadcast(intent);
            }

        } catch (Exception e) {
            Log.e(TAG, "updateRunTime: " + e);
        }
    }

    /**
     * Resumes a paused, prepared page; if the service was closed it reloads the current page
     * instead. An active, unpaused service is left as is.
     */
    public void playAudio() {
        try {
            if (isPause) {
                if (lengthOfAudio != 0) {
                    isPlay = true;
                    isPause = false;
                    mediaPlayer.start();
                } else if (!isActive) {
                    startPlayWithCurrentItem();
                }
            } else if (!isActive) {
                startPlayWithCurrentItem();
            }
        } catch (Exception e) {
            Log.e(TAG, "playAudio: " + e);
        }
    }

    /**
     * Only pauses when playing and a page is prepared; otherwise the call does nothing.
     */
    public void pauseAudio() {
        try {
            if (isPlay) {
                if (lengthOfAudio != 0) {


                    mediaPlayer.pause();
                    isPause = true;
                    isPlay = false;

                }

            }
        } catch (Exception e) {
            Log.e(TAG, "pauseAudio: " + e);
        }
    }

    private void updateSeekProgress() {
        try {
            // delay is 0, so both loops run their first tick at once.
            handlerSeekBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateRunTime();
                    // Re-posts itself every 200 ms until stopService or onDestroy clears the
                    // handler.
                    handlerSeekBar.postDelayed(this, 200);
                }
            }, delay);
        } catch (Exception e) {
            Log.e(TAG, "updateSeekProgress: " + e);
        }
        try {
            handlerTimer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rebuilding the notification each second keeps the remaining time, progress
                    // bar and cover current.
                    updateNotification();
                    // Re-posts itself every second until the handler is cleared.
                    handlerTimer.postDelayed(this, 1000);
                }
            }, delay);
        } catch (Exception e) {
            Log.e(TAG, "updateSeekProgress: " + e);
        }
    }

    /***************************
     * Media  Player Controls
     **************************/

    public void seekNext(int i) {
        // Skips forward i ms in the current page and forces playback to running; nothing happens
        // before a page is prepared.
        try {
            if (mediaPlayer != null) {
                if (lengthOfAudio != 0) {
                    mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + i);
                    mediaPlayer.start();
                    isPlay = true;
                    isPause = false;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "seekNext: " + e);
        }
    }

    /**
     * On API 23+ a non-zero speed also resumes a paused player, which is why both flags are set to
     * playing below.
     */
    public void changeSpeed(float playRate) {
        // Kept for the pages that follow, which addDataSource starts at this rate.
        this.playRate = playRate;
        try {
            if (mediaPlayer != null) {
                if (lengthOfAudio != 0) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(playRate));
                    }
                    isPlay = true;
                    isPause = false;

                }
            }
        } catch (Exception e) {
            Log.e(TAG, "seekNext: " + e);
        }

    }

    /**
     * Steps back one page, clamped at index 0; the first page is always reloaded, other pages only
     * while playing.
     */
    public void goToPreviousPage() {
        currentPagePos = currentPagePos - 1;
        if (currentPagePos <= 0) {
            currentPagePos = 0;
            curPage = booksPagesList.get(0);
            addDataSource();
        } else {
            curPage = booksPagesList.get(currentPagePos);
            // When not playing only curPage moves; its audio loads on the next addDataSource.
            if (isPlay) {
                addDataSource();
            }
        }
    }

    public void goToNextPage() {

        currentPagePos = currentPagePos + 1;
        // Clamped at the last page (bookSize is the last index), which is always reloaded.
        if (currentPagePos >= bookSize) {
            currentPagePos = bookSize;
            curPage = booksPagesList.get(currentPagePos);
            addDataSource();
        } else {
            // Same pattern as above: position and curPage move, and audio is loaded only if
            // playback is running.
            curPage = booksPagesList.get(currentPagePos);
            if (isPlay) {
                addDataSource();
            }
        }
    }

    /**
     * Skips back i ms; if the player then reports position 0, it steps back one page like
     * goToPreviousPage.
     */
    public void seekPrev(int i) {
        try {
            if (mediaPlayer != null) {
                if (lengthOfAudio != 0) {
                    mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - i);
                    if (mediaPlayer.getCurrentPosition() == 0) {
                        currentPagePos = currentPagePos - 1;
                        if (currentPagePos <= 0) {
                            currentPagePos = 0;
                            curPage = booksPagesList.get(0);
                            addDataSource();
                            // Returns early because addDataSource already starts the first page
                            // through onPrepared.
                            return;
                        } else {
                            curPage = booksPagesList.get(currentPagePos);
                            if (isPlay) {
                                addDataSource();
                            }
                        }
                    }
                    // Resumes playback whether or not the page changed.
                    mediaPlayer.start();
                    isPlay = true;
                    isPause = false;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "seekPrev: " + e);
        }
    }


    /**
     * A null from createNotification means building failed and the posted notification is left
     * unchanged.
     */
    private void updateNotification() {
        Notification notification = createNotification();
        if (notification != null)
            mNotificationManager.notify(NOTIFY_ID, notification);
    }

    /**
     * Builds the player notification from the current book, page, timing and play state; returns
     * null on any exception.
     */
    private Notification createNotification() {
        try {
            // The app name serves as channel id, name and description; recreating an existing
            // channel each call is harmless.
            String id = getString(R.string.app_name);


            Intent clickIntent = new Intent("com.example.app.ACTION_PLAY")
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Tapping the notification body sends this broadcast; it is immutable since no extras
            // are added later.
            PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, clickIntent, PendingIntent.FLAG_IMMUTABLE);

            // Channels exist only from API 26; low importance keeps the one-second updates silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(id, id, NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(id);
                channel.setLightColor(Color.RED);
                mNotificationManager.createNotificationChannel(channel);
            }

            if (Constant.isArabicLocal(this)) {
                contentView = new RemoteViews(getPackageName(), R.layout.row_item_notificaiton_player_ar);
            } else {
                contentView = new RemoteViews(getPackageName(), R.layout.row_item_notificaiton_player);
            }

            contentView = new RemoteViews(getPackageName(), R.layout.row_item_notificaiton_player);
            contentView.setTextViewText(R.id.txt_title, book.getTitle());
            if (bitMap != null) {
                contentView.setImageViewBitmap(R.id.imgCover, bitMap);
            }
            // The button shows pause while playing and play while paused, and its intent below
            // sends the matching action.
            if (isPlay) {
                contentView.setImageViewResource(R.id.btn_play, R.drawable.pause);
            } else {
                contentView.setImageViewResource(R.id.btn_play, R.drawable.play);
            }

            Intent playIntentAction = new Intent(this, AudioService.class);
            if (isPlay) {
                playIntentAction.setAction(ACTION_PAUSE);
            } else {
                playIntentAction.setAction(ACTION_PLAY);
            }
            // All button intents share request code NOTIFY_ID but differ in action, so each gets
            // its own PendingIntent.
            PendingIntent playIntent = PendingIntent.getService(this, NOTIFY_ID, playIntentAction, PendingIntent.FLAG_MUTABLE);
            contentView.setOnClickPendingIntent(R.id.btn_play, playIntent);

            // Shown one-based: index 2 of 10 pages reads "3/10".
            contentView.setTextViewText(R.id.txtPageIndex, (currentPagePos + 1) + "/" + booksPagesList.size());
            contentView.setTextViewText(R.id.txtTTime, "" + stringForTime(lengthOfAudio));
            contentView.setTextViewText(R.id.txtRTime, "" + stringForTime(lengthOfAudio - mediaPlayer.getCurrentPosition()));

            Intent seekNextIntentAction = new Intent(this, AudioService.class);
            seekNextIntentAction.setAction(ACTION_SEEK_NEXT);
            PendingIntent seekNextIntent = PendingIntent.getService(this, NOTIFY_ID, seekNextIntentAction, PendingIntent.FLAG_MUTABLE);
            contentView.setOnClickPendingIntent(R.id.btn_seek_next, seekNextIntent);

            Intent seekPrevIntentAction = new Intent(this, AudioService.class);
            seekPrevIntentAction.setAction(ACTION_SEEK_PREV);
            PendingIntent seekPrevIntent = PendingIntent.getService(this, NOTIFY_ID, seekPrevIntentAction, PendingIntent.FLAG_MUTABLE);
            contentView.setOnClickPendingIntent(R.id.btn_seek_prev, seekPrevIntent);

            Intent closeIntentAction = new Intent(this, AudioService.class);
            closeIntentAction.setAction(ACTION_CLOSE);
            PendingIntent closeIntent = PendingIntent.getService(this, NOTIFY_ID, closeIntentAction, PendingIntent.FLAG_MUTABLE);
            contentView.setOnClickPendingIntent(R.id.btn_close, closeIntent);

            // Progress bar maximum is the player's duration and its value the current position,
            // both in ms.
            contentView.setProgressBar(R.id.media_progress, mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition(), false);

            // The builder is created once and reused; later rebuilds replace only the title,
            // custom view and tap intent.
            if (notificationBuilder != null) {
                notificationBuilder.setContentTitle(curPage.getPageText());
                notificationBuilder.setCustomBigContentView(contentView);
                notificationBuilder.setContentIntent(contentIntent);
            } else {
                notificationBuilder = new NotificationCompat.Builder(this, id)
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true).setContentTitle(curPage.getPageText())
                        .setCustomBigContentView(contentView)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        .setContentIntent(contentIntent);
                notificationBuilder.setSmallIcon(R.drawable.ic_stat_notfications);
                notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
            }
            return notificationBuilder.build();
        } catch (Exception e) {
            Log.e(TAG, "getMyActivityNotification: " + e);
        }
        return null;
    }

    /**
     * When a page ends, moves to the next one, or flags the book finished after the last page.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // At the last index nothing new is loaded; the flag is acted on by the next updateRunTime
        // tick.
        if (currentPagePos >= bookSize) {
            isFinish = true;
        } else {
            currentPagePos = currentPagePos + 1;
            curPage = booksPagesList.get(currentPagePos);
            // The next page's audio is loaded only if playback was running; otherwise just the
            // position advances.
            if (isPlay) {
                addDataSource();
            }
        }

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        isPlay = false;
        // Returning false makes the player call onCompletion, so an error advances the page
        // position; with isPlay cleared, nothing is loaded.
        return false;
    }

    /**
     * Called once the player is prepared: starts playback, stores the duration and starts the
     * update loops.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        isPlay = true;
        isPause = false;
        mediaPlayer.start();
        // Duration in ms; becoming non-zero here enables the pause and seek controls.
        lengthOfAudio = mediaPlayer.getDuration();
        updateSeekProgress();
    }

    /**
     * Formats milliseconds as mm:ss, or h:mm:ss once an hour is reached; returns "00:00" if
     * formatting throws.
     */
    private String stringForTime(int timeMs) {
        try {
            StringBuilder mFormatBuilder = new StringBuilder();
            Formatter mFormatter = new Formatter(mFormatBuilder, Locale.ENGLISH);
            // Example: 3725000 ms gives 3725 s, so 5 s, 2 min, 1 h and "1:02:05"; 65000 ms gives
            // "01:05".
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
        } catch (Exception e) {
            return "00:00";
        }

    }

    /**
     * Lets a local client obtain this service instance after binding.
     */
    public class MyBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }
}
