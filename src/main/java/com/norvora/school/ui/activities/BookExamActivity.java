/*
 * Runs the multiple-choice quiz for one book as a ViewPager of question pages, then reports the
 * score to the server. The intent supplies the book, its questions, the time reading started and a
 * recommendation id. Each answer goes through selected, which marks the question at currentPos and
 * pages onward. Once every question is answered the check button appears, and pressing it counts
 * the correct answers and hands them to updateProgress, which marks the book read and opens the
 * result screen. One MediaPlayer is shared by all pages and is reset on each page change and on
 * pause, and free users see an overlay that leads to the premium screen.
 */
package com.norvora.school.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.Books;
import com.norvora.school.network.model.Question;
import com.norvora.school.network.model.ResponseData;
import com.norvora.school.network.model.User;
import com.norvora.school.ui.fragment.ExamPageFragment;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookExamActivity extends AppCompatActivity {
    public static final String KEY_BOOK = "key_book";
    public static final String RECOM_ID = "recom_id";
    public static final String KEY_START_READING_TIME = "key_start_reading_time";
    public static final String KEY_QUESTION = "key_question";
    public static final String KEY_REWARD = "key_reward";
    String TAG = ReadBookStoryActivity.class.getName();
    private Books books;
    private ArrayList<Question> questionArrayList = new ArrayList<>();
    private Button btnCheckAnswer;
    private ViewPager viewPager;
    /**
     * Number of questions marked correct, counted only when the check button is pressed and then
     * sent as the score.
     */
    private int result = 0;
    private PlaySound playSound;
    /**
     * Fragments by pager position, filled by ExamPagerAdapter.getItem so that onPageSelected can
     * reach the page that became visible.
     */
    private SparseArray<ExamPageFragment> registeredFragments = new SparseArray<>();
    /**
     * Position of the visible page, set in onPageSelected. selected uses it to decide which
     * question an answer belongs to.
     */
    private int currentPos;
    private User user;
    private ApiInterface apiInterface;
    /**
     * Both values come from the intent and are sent back to the server unchanged by
     * updateProgress.
     */
    private String startReadingTime, recomID;
    /**
     * Created lazily by playSound and then reused for every page's audio until onDestroy releases
     * it.
     */
    private MediaPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.setLocal(this);
        setContentView(R.layout.activity_read_book_exam);
        // The intent data must be read first, because findViewById reverses questionArrayList and
        // sizes the pager from it.
        getIntentData();
        findViewById();
        changeStatusBarColor();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * With no extras at all, every field keeps its default value, so the question list stays empty
     * and books stays null.
     */
    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            recomID = getIntent().getExtras().getString(RECOM_ID, "");
            startReadingTime = getIntent().getExtras().getString(KEY_START_READING_TIME);
            books = (Books) getIntent().getExtras().getSerializable(KEY_BOOK);
            // The book from the intent supplies only its id, which must parse as an int. The
            // record returned by Books.getBook replaces it, and a missing book fails at
            // requireNonNull.
            books = Books.getBook(getActivity(), Integer.parseInt(Objects.requireNonNull(books).getId()));
            // This unchecked cast gives a null list if the extra is absent.
            questionArrayList = (ArrayList<Question>) getIntent().getExtras().getSerializable(KEY_QUESTION);
        }
    }

    private void findViewById() {
        playSound = new PlaySound(getActivity());
        playSound.loadClickSound();
        user = new SharedPrefer(BookExamActivity.this).getUser();
        RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        if (Constant.isArabicLocal(this))
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        ExamPagerAdapter pagerAdapter = new ExamPagerAdapter(getSupportFragmentManager());
        btnCheckAnswer = (Button) findViewById(R.id.btnCheckAnswer);
        btnCheckAnswer.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // Questions are paged from the last page backwards
        Collections.reverse(questionArrayList);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Only pages already built by getItem are in the array, so a missing entry is
                    // skipped rather than treated as an error.
                    ExamPageFragment examPageFragment = registeredFragments.get(position);
                    if (examPageFragment != null)
                        examPageFragment.resetTextColor();
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().log(TAG + " findViewById => onPageSelected =>" + ex.getLocalizedMessage());
                    Log.e(TAG, "onPageSelected: " + position);
                }
                // Set before resetPlayer so that audio started afterwards is tied to the new page.
                currentPos = position;
                // Stops any audio from the previous page so it does not keep playing under the new
                // one.
                resetPlayer();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setAdapter(pagerAdapter);
        // The limit is set to the number of questions, which keeps every question page alive
        // instead of letting the pager drop distant ones.
        viewPager.setOffscreenPageLimit(questionArrayList.size());
        // After the reverse, the last position holds the first question. With questions A, B, C
        // the list becomes C, B, A and the pager opens at position 2 on A.
        if (questionArrayList != null)
            viewPager.setCurrentItem(questionArrayList.size() - 1);

        RelativeLayout layoutTryNow = (RelativeLayout) findViewById(R.id.layoutTryNow);
        // Free users get the try-now overlay over the quiz. Its buttons either open
        // PremiumActivity or close this screen, and both finish the quiz.
        if (user.getFree().equalsIgnoreCase("1")) {
            TextView tvTitle = ((TextView) findViewById(R.id.tvTitle));
            tvTitle.setTypeface(AppUtils.getAppFont(this, APPFONT.TITLE));
            TextView tvDescription = ((TextView) findViewById(R.id.tvDescription));
            tvDescription.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
            TextView btnTryNow = ((TextView) findViewById(R.id.btnTryNow));
            btnTryNow.setTypeface(AppUtils.getAppFont(this, APPFONT.TITLE));
            layoutTryNow.setVisibility(View.VISIBLE);
            // These calls stop the main layout from taking clicks or focus while the overlay is
            // shown.
            layoutMain.setClickable(false);
            layoutMain.setFocusableInTouchMode(false);
            layoutMain.setFocusable(false);
            findViewById(R.id.btnTryNow).setOnClickListener(view -> {
                playSound.playSound(0);
                startActivity(new Intent(BookExamActivity.this, PremiumActivity.class));
                finish();
            });
            findViewById(R.id.imgClose).setOnClickListener(view -> {
                playSound.playSound(0);
                finish();
            });
            Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.premium_shake2);
            findViewById(R.id.imgView).startAnimation(myAnim);
        } else
            layoutTryNow.setVisibility(View.GONE);
    }

    /**
     * Each click plays the click sound first. Only the check button has an action.
     */
    public void onClick(View view) {
        playSound.playSound(0);
        switch (view.getId()) {
            case R.id.btnCheckAnswer:
                result = 0;
                // The score is recounted from scratch on every press. For example, five answered
                // questions with three marked correct give result 3.
                for (int i = 0; i < questionArrayList.size(); i++) {
                    if (questionArrayList.get(i).isCorrect()) {
                        result = result + 1;
                    }
                }
                updateProgress();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        try {
            playSound.releaseSoundPool();
            // The player is stopped while it is playing, and released in any state, as onPause
            // has usually reset it already.
            if (mPlayer != null) {
                if (mPlayer.isPlaying())
                    mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: " + e);
        }
        super.onDestroy();
    }

    /**
     * Records one answer for the question at currentPos and then moves the pager one position
     * left, which is the next question in the original order.
     */
    public void selected(boolean isCorrect) {
        try {
            Question question = questionArrayList.get(currentPos);
            question.setSelected(true);
            question.setCorrect(isCorrect);
            questionArrayList.set(currentPos, question);
            boolean isFinished = true;
            // The check button shows only when every question has been selected. If any question
            // is unanswered, it stays invisible.
            for (int i = 0; i < questionArrayList.size(); i++) {
                if (!questionArrayList.get(i).isSelected()) {
                    isFinished = false;
                }
            }
            if (isFinished)
                btnCheckAnswer.setVisibility(View.VISIBLE);
            else
                btnCheckAnswer.setVisibility(View.INVISIBLE);
            // On the last question currentPos is 0, and ViewPager clamps the request for -1 to 0,
            // so the pager stays on that page.
            viewPager.setCurrentItem(currentPos - 1);
        } catch (Exception e) {
            Log.e(TAG, "selected: " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " selected =>" + e.getLocalizedMessage());
        }
    }

    /**
     * Plays audio from a URL on the shared player. prepare runs synchronously, and failures are
     * logged, not thrown. The player is returned even when preparing or starting failed.
     */
    public MediaPlayer playSound(String url) {
        if (mPlayer != null) {
            try {
                // The player is reset first, because it only accepts setDataSource in the idle
                // state, and a player that has already played is not idle.
                mPlayer.reset();
                mPlayer.setDataSource(url);
                mPlayer.prepare();
                mPlayer.start();
            } catch (Exception e) {
                Log.e(TAG, "playSound: " + e);
            }
        } else {
            // On first use the player is created on the music stream. Later calls go through the
            // reset branch above.
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mPlayer.setDataSource(url);
                mPlayer.prepare();
                mPlayer.start();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(TAG + " playSound =>" + e.getLocalizedMessage());
                Log.e(TAG, "playSound: " + e);
            }
        }
        return mPlayer;
    }

    /**
     * Stopping and then resetting returns the player to idle, so the next playSound can give it a
     * new source.
     */
    void resetPlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.reset();
        }
    }

    @Override
    protected void onResume() {
        Constant.setLocal(this);
        super.onResume();
        try {
            if (mPlayer != null)
                mPlayer.start();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG + " onResume =>" + e.getLocalizedMessage());
            Log.e(TAG, "onResume: " + e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Audio is cut when the screen leaves the foreground.
            if (mPlayer != null)
                resetPlayer();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG + " onPause =>" + e.getLocalizedMessage());
            Log.e(TAG, "onResume: " + e);
        }
    }

    /**
     * Builds one ExamPageFragment per question, indexed by the reversed list order.
     */
    private class ExamPagerAdapter extends FragmentStatePagerAdapter {
        public ExamPagerAdapter(FragmentManager fm) {
            // With this behaviour only the visible fragment reaches the resumed state. The
            // off-screen pages kept alive by setOffscreenPageLimit stay merely started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives its question, the book and its position, and is recorded in
            // registeredFragments under that position.
            ExamPageFragment examPageFragment = ExamPageFragment.newInstance(questionArrayList.get(position), books, position);
            registeredFragments.put(position, examPageFragment);
            return examPageFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // A null question list gives zero pages instead of a crash.
            try {
                return questionArrayList.size();
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            try {
                super.restoreState(state, loader);
            } catch (Exception e) {
                Log.e("TAG", "Error Restore State of Fragment : " + e.getMessage(), e);
            }
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter saves no fragment state, so the pages are rebuilt
            // from questionArrayList after recreation.
            return null;
        }
    }

    /**
     * Posts the score and the reading interval. Without a network connection it only shows a toast
     * and returns, with no dialog and no request.
     */
    private void updateProgress() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }
        AppUtils.showCustomProgressDialog(getActivity(), false);
        // The arguments are sent in this order: user id, score, book id, start time, current GMT
        // time, a fixed "0", and the recommendation id.
        apiInterface.updateProgress("user",
                "updateProgress",
                "json",
                user.getUserid(),
                String.valueOf(result),
                books.getId(),
                startReadingTime,
                getReadingTime(),
                "0",
                recomID).enqueue(new Callback<ResponseData>() {
            @Override
            public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
                // The success path needs both a body and status 200. If a body arrives with any
                // other status, the dialog is hidden and the screen stays open.
                if (response.body() != null) {
                    AppUtils.hideCustomProgressDialog();
                    if (response.code() == 200) {
                        // The reward stays "0" if reading the response fails, and the result
                        // screen still opens with that value.
                        String newReward = "0";
                        try {
                            ResponseData responseData = response.body();
                            Log.d("gems json response", responseData.toString());
                            Log.d("gems response", response.body().toString());
                            newReward = responseData.getRewardable();
                        } catch (Exception ex) {
                            Log.e("gems", ex.getLocalizedMessage());
                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        }
                        // The book is marked read in local storage before the result screen
                        // receives it.
                        books.setRead("1");
                        Books.updateBook(getActivity(), books);
                        startActivity(new Intent(getActivity(), ExamResultActivity.class)
                                .putExtra("key_result", result)
                                .putExtra(KEY_BOOK, books)
                                .putExtra(KEY_REWARD, newReward));
                        finish();
                    }
                } else {
                    // When there is no body, the user sees an error toast and stays on the quiz,
                    // so the check button can be pressed again.
                    FirebaseCrashlytics.getInstance().log(TAG + " updateProgress => onResponse => response.body()==null");
                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                    AppUtils.hideCustomProgressDialog();
                }

            }

            @Override
            public void onFailure(Call<ResponseData> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getLocalizedMessage());
                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                FirebaseCrashlytics.getInstance().log(TAG + " updateProgress => onFailure => " + t.getLocalizedMessage());
                AppUtils.hideCustomProgressDialog();
            }
        });
    }


    /**
     * Formats the current instant as yyyy-MM-dd HH:mm:ss in GMT, using Locale.US so the digits are
     * ASCII whatever the app locale.
     */
    private String getReadingTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("gmt"));
        return format.format(cal.getTime());
    }

    private void changeStatusBarColor() {
        Window window = getWindow();
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds,
        // so this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_black));
    }

    private Context getActivity() {
        return BookExamActivity.this;
    }
}
