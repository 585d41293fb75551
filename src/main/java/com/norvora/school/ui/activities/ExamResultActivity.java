/*
 * Shows the result of a story quiz as zero to three stars, plays a chained star animation with
 * sounds, and then offers a gem-collect panel and checks the server for story achievements.
 * onCreate must read the intent extras before binding views, because view setup reads the book
 * cover and the answer count, and the star logic needs the bound star views. The fields result,
 * diamond_reward, book, user and sharedPrefer are shared across the methods. Taps go through
 * onClick to gem collection, a recording screen gated by the microphone permission, exercises,
 * like or dislike ratings and a review dialog.
 */
package com.norvora.school.ui.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.AchievementsResponse;
import com.norvora.school.network.model.BookCategory;
import com.norvora.school.network.model.Books;
import com.norvora.school.network.model.UnlockGames;
import com.norvora.school.network.model.User;
import com.norvora.school.ui.adapter.AdapterBooksCategory;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppLog;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.CustomRatingDialog;
import com.norvora.school.utils.CustomReviewDialog;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.bumptech.glide.Glide;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExamResultActivity extends AppCompatActivity implements View.OnClickListener {
   /**
    * Used as the prefix for log lines and Crashlytics breadcrumbs.
    */
   String TAG = ExamResultActivity.class.getName();
    /**
     * The caller puts an int here, the number of correct answers.
     */
    public static final String KEY_RESULT = "key_result";
    /**
     * Holds a serialized Books whose id is used to reload the book from local data.
     */
    public static final String KEY_BOOK = "key_book";
    /**
     * Read as a String and parsed to int, so the caller must send a numeric string, not an int
     * extra.
     */
    public static final String KEY_REWARD = "key_reward";
    private SharedPrefer sharedPrefer;
    private User user;
    /**
     * A value above zero makes the collect panel appear once the star animation ends.
     */
    private int diamond_reward;
    private TextView txtCollectCount;
    private RelativeLayout layoutCollect;
    private Books book;
    private TextView txtCollectTitle, txtCollectDesc;
    private TextView txtMessage;
    private int result; // number i.e, 0,1,2,3 which is number of correct answers
    private ImageView imgStar1, imgStar2, imgStar3;
    private PlaySound playSound;
    /**
     * Holds the player for the closing sound so that onDestroy can stop and release it.
     */
    private MediaPlayer mp;
    private ApiInterface apiInterface;
    private RecyclerView rvSuggestedBooks;
    /**
     * Server answer whose comma-separated catbooks ids are turned into local Books before display.
     */
    private BookCategory suggestedBooksList;
    private AdapterBooksCategory adapterSuggestedBooks;

    private ReviewInfo reviewInfo;
    private ReviewManager manager;
    /**
     * Spinner for the achievement check; replaced on each show and dismissed on every callback
     * path.
     */
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Remove Title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Full Screen Activity
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Runs before setContentView and again in onResume, so inflation and later resumes both
        // use the stored locale setting.
        Constant.setLocal(this);
        setContentView(R.layout.activity_exam_result);
        // Order matters: findViewById reads book and result, serUiData uses the star and message
        // views, and getSuggestedBooks uses sharedPrefer, which findViewById creates.
        getIntentData();
        findViewById();
        serUiData();
        changeStatusBarColor();

        checkGemReward();
        getSuggestedBooks();

    }


    /**
     * Sets up a vertical list, then asks the server for stories related to this user and book.
     * Success fills the adapter, and any error shows a generic toast. A null body or a failed call
     * is also logged to Crashlytics.
     */
    private void getSuggestedBooks() {
        rvSuggestedBooks = (RecyclerView) findViewById(R.id.suggested_books);
        rvSuggestedBooks.setNestedScrollingEnabled(false);
        rvSuggestedBooks.setHasFixedSize(true);
        rvSuggestedBooks.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(ExamResultActivity.this);
        rvSuggestedBooks.setLayoutManager(layoutManager1);
        User userVo = sharedPrefer.getUser();

        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The request sends the module "read", the action "getRelated", the user id, the book id
        // and the format "json".
        Call<BookCategory> call = apiInterface.getSuggestedStories("read", "getRelated", userVo.getUserid(),book.getId(), "json");
        call.enqueue(new Callback<BookCategory>() {
            @Override
            public void onResponse(Call<BookCategory> call, Response<BookCategory> response) {
                // The body is checked before the code, so a non-null body with a code other than
                // 200 (for example 201) still shows the error toast.
                if (response.body() != null) {
                    if (response.code() == 200) {
                        suggestedBooksList = response.body();
                        setSearchCategoryBookAdapter();
                    } else {
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                    }

                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                    FirebaseCrashlytics.getInstance().log(TAG + " getSearchCategoryByBook => onResponse => response.body() == null");
                }

            }

            @Override
            public void onFailure(Call<BookCategory> call, Throwable t) {
                AppLog.Log("TAG", "Response Error->" + t.getMessage());
                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                FirebaseCrashlytics.getInstance().log(TAG + " getSearchCategoryByBook => onFailure => " + t.getLocalizedMessage());

            }
        });
    }

    /**
     * Splits catbooks on commas and looks up the matching local books. For example, "4,9,12" gives
     * three id strings passed to Books.getAllBookByCatIDs. If catbooks is null or no local book
     * matches, the list is made INVISIBLE, which keeps its space, but the adapter is still built.
     */
    private void setSearchCategoryBookAdapter() {
        ArrayList<BookCategory> categoryArrayList = new ArrayList<>();
        if (suggestedBooksList.getCatbooks() != null) {
            String[] catbooks = suggestedBooksList.getCatbooks().split(",");
            ArrayList<Books> bookList = Books.getAllBookByCatIDs(getActivity(), catbooks, true, true);
            if (bookList.size() != 0)
                suggestedBooksList.setBooklist(bookList);
            else
                rvSuggestedBooks.setVisibility(View.INVISIBLE);

        } else
            rvSuggestedBooks.setVisibility(View.INVISIBLE);
        // The adapter always receives exactly one category, the server answer with its book list
        // replaced when matches were found.
        categoryArrayList.add(suggestedBooksList);
        adapterSuggestedBooks = new AdapterBooksCategory(getActivity(), categoryArrayList, false) {
            @Override
            public void onClickItem(int pos) {
                // Tapping a suggested book only plays sound index 1 here; any navigation is left
                // to the adapter.
                playSound.playSound(1);
            }
        };
        rvSuggestedBooks.setAdapter(adapterSuggestedBooks);

    }


    /**
     * Chooses full or empty star drawables and the message text from result. A value outside 0 to
     * 3 changes neither, so the drawables from the layout stay.
     */
    private void serUiData() {
        if (result == 0) {
            imgStar1.setImageResource(R.drawable.icon_empty_start);
            imgStar2.setImageResource(R.drawable.icon_empty_start);
            imgStar3.setImageResource(R.drawable.icon_empty_start);
            txtMessage.setText(getString(R.string.no_correct_answers));

        } else if (result == 1) {
            imgStar1.setImageResource(R.drawable.icon_star);
            imgStar2.setImageResource(R.drawable.icon_empty_start);
            imgStar3.setImageResource(R.drawable.icon_empty_start);
            txtMessage.setText(getString(R.string.maybe_read_one_more_time));

        } else if (result == 2) {
            imgStar1.setImageResource(R.drawable.icon_star);
            imgStar2.setImageResource(R.drawable.icon_star);
            imgStar3.setImageResource(R.drawable.icon_empty_start);
            txtMessage.setText(getString(R.string.good_some_questions));

        } else if (result == 3) {
            imgStar1.setImageResource(R.drawable.icon_star);
            imgStar2.setImageResource(R.drawable.icon_star);
            imgStar3.setImageResource(R.drawable.icon_star);
            txtMessage.setText(getString(R.string.excellent));

        }

        // The try only covers setting up the first animation; the nested listener callbacks run
        // later, outside it.
        try {
            // The stars fade in one after another: 500 ms for star one, then 1000 ms each for
            // stars two and three. Each end listener reveals its star and starts the next fade.
            // For example, with result 2 a chime plays after stars one and two, none after star
            // three, and then the "hey" sound plays.
            imgStar1.animate().alpha(1).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.e(TAG, "onAnimationEnd: " + result);
                    imgStar1.setVisibility(View.VISIBLE);
                    txtMessage.setVisibility(View.VISIBLE);
                    // A chime plays only when this star was earned, so the number of chimes equals
                    // the number of correct answers.
                    if (result >= 1)
                        playSound.playSound(1);
                    imgStar2.animate().alpha(1f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Log.e(TAG, "onAnimationEnd: " + result);
                            imgStar2.setVisibility(View.VISIBLE);
                            txtMessage.setVisibility(View.VISIBLE);
                            if (result >= 2)
                                playSound.playSound(1);
                            imgStar3.animate().alpha(1).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    Log.e(TAG, "onAnimationEnd: " + result);
                                    imgStar3.setVisibility(View.VISIBLE);
                                    txtMessage.setVisibility(View.VISIBLE);
                                    if (result == 3)
                                        playSound.playSound(1);
                                    // A zero delay still posts to the main thread's queue, so the
                                    // closing sound starts after this callback returns. By then
                                    // showGemsReward and checkStoryAchievements have already run.
                                    new Handler().postDelayed(() -> {
                                        switch (result) {
                                            case 0:
                                            case 1:
                                                // The sound is found by name in the raw resources;
                                                // results 0 and 1 share "ooh".
                                                playSound(getResources().getIdentifier("ooh", "raw", getPackageName()));
                                                break;
                                            case 2:
                                                   playSound(getResources().getIdentifier("hey", "raw", getPackageName()));
                                                break;
                                            case 3:
                                                  playSound(getResources().getIdentifier("clap", "raw", getPackageName()));
                                                break;
                                        }
                                    }, 0);
                                    // The collect panel and the achievement request wait for the
                                    // full star chain, about 2.5 seconds after the screen opens.
                                    showGemsReward();
                                    checkStoryAchievements();
                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "serUiData: " + e);
        }
    }

    /**
     * Does nothing when there are no extras at all. A missing or non-numeric reward string makes
     * parseInt throw NumberFormatException.
     */
    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            result = getIntent().getExtras().getInt(KEY_RESULT);
            diamond_reward=Integer.parseInt(getIntent().getExtras().getString(KEY_REWARD));
            book = (Books) getIntent().getExtras().getSerializable(KEY_BOOK);
            // The serialized book is replaced by the local record with the same id, parsed to int,
            // so later code uses the stored data.
            book = Books.getBook(getActivity(), Integer.parseInt(book.getId()));
        }
    }

    /**
     * Apart from binding views, this creates the review manager, the sound player with its result
     * sounds, the preferences, the user and the API interface. It also sets the collect panel
     * texts and fonts and the layout direction.
     */
    private void findViewById() {
        manager = ReviewManagerFactory.create(ExamResultActivity.this);
        playSound = new PlaySound(getActivity());
        playSound.loadResultSound();
        sharedPrefer = new SharedPrefer(getActivity());
        user = sharedPrefer.getUser();

        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        layoutCollect=(RelativeLayout)findViewById(R.id.layoutCollectDiamond);
        layoutCollect.setOnClickListener(this);
        txtCollectTitle = (TextView) findViewById(R.id.txtCollectTitle);
        txtCollectDesc = (TextView) findViewById(R.id.txtCollectDesc);
        txtCollectCount = (TextView) findViewById(R.id.txtCollectDiamond);
        txtCollectTitle.setText(getString(R.string.you_took_your_time));
        txtCollectTitle.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TITLE));
        txtCollectDesc.setText(getString(R.string.keep_learning_and_earning));
        txtCollectDesc.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        // The count view shows the number of correct answers, the same amount that collectReward
        // sends to the server.
        txtCollectCount.setText(String.valueOf(result));
        RelativeLayout layoutMain=(RelativeLayout)findViewById(R.id.layoutMain);

        // Arabic locale flips the main layout to right-to-left; every other locale is forced to
        // left-to-right.
        if(Constant.isArabicLocal(this)){
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }else {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        TextView txtLike = (TextView) findViewById(R.id.txtLike);
        // Both rating buttons use the solid icon font, with the icon name set as their text.
        txtLike.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.font_awesome_solid));
        txtLike.setText("thumbs-up");
        TextView txtUnLike = (TextView) findViewById(R.id.txtUnLike);
        txtUnLike.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.font_awesome_solid));
        txtUnLike.setText("thumbs-down");
        ((TextView) findViewById(R.id.tvDidYouLikeBook)).setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        ((TextView) findViewById(R.id.tvRecordReading)).setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        ((TextView) findViewById(R.id.tvSolveExercises)).setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        ((TextView) findViewById(R.id.txtWriteReview)).setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        txtMessage.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.SUBTITLE));
        imgStar1 = (ImageView) findViewById(R.id.imgStar1);
        imgStar2 = (ImageView) findViewById(R.id.imgStar2);
        imgStar3 = (ImageView) findViewById(R.id.imgStar3);
        ImageView imgBackground = (ImageView)findViewById(R.id.imgBackground);
        // Glide loads the book cover into the full-screen background image view.
        Glide.with(getActivity()).load(book.getCover()).into(imgBackground);
    }


    /**
     * Dispatches on the tapped view's id. A tap on an id with no case here does nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            case R.id.layoutCollectBtn:
                // The button is disabled before the request so that repeated taps cannot send a
                // second collect. Failure paths enable it again; on success the whole panel is
                // hidden.
                v.setEnabled(false);
                collectReward(v);
                break;
            case R.id.imgBack:
                playSound.playSound(0);
                intent = new Intent(getActivity(), HomeActivity.class);
                // These flags clear the task, so Home becomes the only activity and back does not
                // return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case R.id.layoutRecording:
                // Request code 1 asks for the microphone. onRequestPermissionsResult opens the
                // same recording screen once it is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                } else {
                    Intent intentRecording = new Intent(getActivity(), ReadBookStoryActivity.class);
                    intentRecording.putExtra("key_book", book);
                    intentRecording.putExtra("key_mode", "record");
                    startActivity(intentRecording);
                    // Finishing removes this result screen, so back from recording does not return
                    // to it.
                    finish();
                }
                break;
            case R.id.layoutSolveExercises:
                Intent intentSolveEx = new Intent(getActivity(), BookExercisesActivity.class)
                        .putExtra("key_book", book);
                startActivity(intentSolveEx);
                finish();
                break;
            case R.id.txtLike:
                // Opens the rating dialog with "like" and the book id; the listener is an empty
                // lambda.
                CustomRatingDialog likeDialog = new CustomRatingDialog(ExamResultActivity.this, false, "like", book.getId());
                // The dialog calls this after a successful rating and shows its own success panel.
                likeDialog.ratingSubmittedListener = () -> { };
                likeDialog.show();
                break;
            case R.id.txtUnLike:
                CustomRatingDialog dislikeDialog = new CustomRatingDialog(ExamResultActivity.this, false, "dislike", book.getId());
                // The dialog calls this after a successful rating and shows its own success panel.
                dislikeDialog.ratingSubmittedListener = () -> { };
                dislikeDialog.show();
                break;
            case R.id.txtWriteReview:
                shoReviewDialog();
                break;
        }
    }


    /**
     * Sends "0" and the correct-answer count as strings, along with the user id. On a 200 reply it
     * shows the returned balance and hides the panel, whichever message is shown.
     */
    private void collectReward(View v) {
        Call<UnlockGames> call = apiInterface.collectGem("user", "collectGem", "json", "0", user.getUserid(),String.valueOf(result));
        call.enqueue(new Callback<UnlockGames>() {
            @Override
            public void onResponse(Call<UnlockGames> call, Response<UnlockGames> response) {
                if (response.body() != null) {
                    try {
                        if (response.code() == 200) {
                            hideIOSLoader();
                            UnlockGames unlockGames = response.body();
                            // Any result other than "failed" (ignoring case) counts as success. A
                            // null result string throws inside the try, and the catch then enables
                            // the button again.
                            if (unlockGames != null && !unlockGames.getResult().equalsIgnoreCase("failed")) {
                                AppUtils.showToast(getActivity(), String.format(getString(R.string.collected_successfully),unlockGames.getBalance()));
                                layoutCollect.setVisibility(View.GONE);
                            }else {
                                AppUtils.showToast(getActivity(), String.format(getString(R.string.issue_collecting),unlockGames.getBalance()));
                                layoutCollect.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        hideIOSLoader();
                        e.printStackTrace();
                        v.setEnabled(true);
                        FirebaseCrashlytics.getInstance().log(TAG + " collectDiamond => onResponse => Exception => " + e.getLocalizedMessage());
                        AppLog.Log("TAG", "collectDiamond Error->" + e.getMessage());
                    }

                }else {
                    hideIOSLoader();
                    v.setEnabled(true);
                    FirebaseCrashlytics.getInstance().log(TAG + " collectDiamond => onResponse => response.body() == null");
                }
            }

            @Override
            public void onFailure(Call<UnlockGames> call, Throwable t) {
                hideIOSLoader();
                v.setEnabled(true);
                AppLog.Log("TAG", "Response Error->" + t.getMessage());
                FirebaseCrashlytics.getInstance().log(TAG + " collectDiamond => onFailure => " + t.getLocalizedMessage());
            }
        });
    }


    /**
     * The review dialog gets the book id, the Play review manager, the type "story" and the action
     * "submitreview".
     */
    private void shoReviewDialog() {
        new CustomReviewDialog(getActivity(), false, book.getId(), manager, "story", "submitreview").show();
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect; the status
     * bar is painted black.
     */
    private void changeStatusBarColor() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_black));
    }

    /**
     * Requests Play in-app review info and launches the review flow. Every failure falls back to
     * the custom review dialog. The completion listener fires whether the flow succeeds or fails,
     * and isComplete holds whenever it runs, so the custom dialog also follows a finished flow.
     */
    private void review() {
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(ExamResultActivity.this, reviewInfo);
                flow.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        shoReviewDialog();
                    }
                });
                flow.addOnCompleteListener(task1 -> {
                    if (task1.isComplete()) {
                        shoReviewDialog();
                    }
                });

            } else {
                shoReviewDialog();
            }
        }).addOnFailureListener(e -> shoReviewDialog());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because the request asks for one permission;
        // requestCode is not compared.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intentRecording = new Intent(getActivity(), ReadBookStoryActivity.class);
            intentRecording.putExtra("key_book", book);
            intentRecording.putExtra("key_mode", "record");
            startActivity(intentRecording);
            finish();

        } else {
            // A denial shows a long toast and the user stays on this screen.
            Toast.makeText(getApplicationContext(), getString(R.string.you_cannot_proceed_without_permission_mic), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates a new MediaPlayer for the raw resource id and starts it at once. The shown code
     * calls it once per screen, from the end of the animation chain.
     */
    private void playSound(int res) {
        mp = MediaPlayer.create(getActivity(), res);
        mp.start();
    }

    @Override
    protected void onResume() {
        // The locale is applied again before super.onResume, so the screen picks up a language
        // change made elsewhere.
        Constant.setLocal(this);
        super.onResume();
    }


    /**
     * The positive button saves today's date in the preferences as day, unpadded month and
     * four-digit year in a US locale, then opens the app rating page. "Later" only dismisses the
     * dialog.
     */
    public void showRateUsDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setTitle(getString(R.string.menu_rate_app));
        alertDialogBuilder.setMessage(R.string.thanks_for_your_support);
        alertDialogBuilder.setPositiveButton(getString(R.string.menu_rate_app), (dialogInterface, i) -> {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy", Locale.US);
            final Calendar c = Calendar.getInstance();
            String currentDate = sdf.format(c.getTime());
            sharedPrefer.setPreRateDate(currentDate);
            AppUtils.rateApp(getActivity());
        });
        alertDialogBuilder.setNegativeButton(R.string.later, (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * The try makes sure super.onDestroy is still reached if releasing the sound pool or the
     * player throws.
     */
    @Override
    protected void onDestroy() {
        try{
            playSound.releaseSoundPool();
            if (mp != null) {
                mp.stop();
                mp.release();
                mp = null;
            }
        }catch (Exception e){
            Log.e(TAG, "onDestroy: "+e );
        }
        super.onDestroy();
    }

    private void checkGemReward() {
    }

    /**
     * Reveals the collect panel only for a positive reward; zero or a negative value leaves the
     * visibility it was inflated with.
     */
    private void showGemsReward() {

        if(diamond_reward>0){
            layoutCollect.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Offline, it shows a toast and returns before showing the loader. Otherwise it shows the
     * loader and sends the user id and book id as ints, today's GMT date and a language code. A
     * reply of 200 or 201 with a non-empty list opens the achievements screen.
     */
    private void checkStoryAchievements() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }
        showIOSLoader(ExamResultActivity.this);
        String language = "en";
        // The language is "ar" only when the stored preference contains "ar_AE"; every other value
        // sends "en".
        String preLang = sharedPrefer.getPreLang();
        if (preLang.contains("ar_AE"))
            language = "ar";

        // Both ids go through Integer.parseInt, so a non-numeric id throws before the request is
        // sent.
        Call<ArrayList<AchievementsResponse>> call = apiInterface.checkStoryAchievements("user", "checkStoryAchievements", Integer.parseInt(user.getUserid()),
                Integer.parseInt(book.getId()),
                getDate(),
                language,
                "json");
        call.enqueue(new Callback<ArrayList<AchievementsResponse>>() {
            @Override
            public void onResponse(Call<ArrayList<AchievementsResponse>> call, Response<ArrayList<AchievementsResponse>> response) {
                if (response.body() != null) {
                    try {
                        if (response.code() == 200||response.code() == 201) {
                            ArrayList<AchievementsResponse> achievementsList = response.body();
                            Log.e(TAG, "onResponse: " + new Gson().toJson(achievementsList));
                            if (!achievementsList.isEmpty()) {
                                // The list is passed as a single extra under
                                // "key_achievement_list"; this screen stays open underneath.
                                Intent intent = new Intent(getActivity(), ShowAchievementsActivity.class);
                                intent.putExtra("key_achievement_list", achievementsList);
                                startActivity(intent);


                            }

                        } else {
                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                            FirebaseCrashlytics.getInstance().log(TAG + " checkStoryAchievements => onResponse => response.code() != 200");
                        }
                    } catch (Exception e) {
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log(TAG + " checkStoryAchievements => onResponse => Exception => " + e.getLocalizedMessage());
                    }
                    // Placed after the try/catch, so the loader is dismissed whether the list was
                    // handled or an exception was caught.
                    hideIOSLoader();

                } else {
                    hideIOSLoader();
                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                    FirebaseCrashlytics.getInstance().log(TAG + " checkStoryAchievements => onResponse => response.body() == null");
                }

            }

            @Override
            public void onFailure(Call<ArrayList<AchievementsResponse>> call, Throwable t) {
                hideIOSLoader();
                AppLog.Log("TAG", "Response Error->" + t.getMessage());
                FirebaseCrashlytics.getInstance().log(TAG + " checkStoryAchievements => onResponse => onFailure => " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Formats the date as yyyy-MM-dd in GMT, so close to midnight it can differ from the device's
     * local calendar date.
     */
    private String getDate() {
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
        return sdf.format(c.getTime());
    }

    /**
     * Shows a non-cancellable spinner with the background dimmed by half. Any error while showing
     * it is only logged, and hud may then still hold the previous instance.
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
     * The null check covers paths that run before any loader was created, such as collectReward.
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
     * Lets code inside anonymous callbacks pass this activity wherever a Context is needed.
     */
    private Context getActivity(){
        return ExamResultActivity.this;
    }
}
