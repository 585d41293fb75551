/*
 * Shows one book's details screen and sends the user on from it. onCreate reads the Books object
 * and the optional recommendation id from the extras, then binds the views, fills them from the
 * book and starts three separate network calls: comments, series lookup and the recommendation
 * log. Each call checks connectivity first and updates the views from its Retrofit callback, so
 * the screen can be used before any answer arrives. Taps go to onClick, which opens the reader,
 * player, exercises, recording or series screen and hands the book on. The favourite heart is
 * synced first with the server and then with the stored favourite list.
 */
package com.norvora.school.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.BookCategory;
import com.norvora.school.network.model.Books;
import com.norvora.school.network.model.Comments;
import com.norvora.school.network.model.Favorite;
import com.norvora.school.network.model.ResponseData;
import com.norvora.school.network.model.User;
import com.norvora.school.ui.adapter.AdapterComments;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppLog;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Details of one story (KEY_BOOK): cover, data, comments and favourite, and the ways on: read,
 * listen, exercises, record a reading, and the other parts of its series. RECOM_ID is set when the
 * book was opened from a recommendation; it is logged and handed on to the reader and player.
 */
public class BookDetailsActivity extends AppCompatActivity {

    /**
     * Extra key for the Serializable Books object; the same key is reused when the book is handed
     * to the reader, player, exercises and recording screens.
     */
    public static final String KEY_BOOK = "key_book";
    /**
     * Extra key for the recommendation id; when it is absent, recomID stays "" and no click is
     * logged.
     */
    public static final String RECOM_ID = "recom_id";
    /**
     * The open details screen, so that RecordsReviewActivity can close it once a recording is
     * sent. Null while no details screen is open.
     */
    public static BookDetailsActivity instanceBookDetailsActivity;
    /**
     * Prefix that marks this screen's lines in the Crashlytics log.
     */
    String TAG = BookDetailsActivity.class.getName();
    private SharedPrefer sharedPrefer;
    private User user;
    private ApiInterface apiInterface;
    private Books book;
    /**
     * Stays "" unless the launching Intent carries RECOM_ID; logRecommendationClick makes no call
     * while Constant.isValidString rejects it.
     */
    private String recomID = "";
    /**
     * Holds the comma-separated part ids from checkSeries; it stays "" until a valid answer sets
     * it, and it is passed as is to SeriesPartsActivity.
     */
    private String seriesParts = "";
    private PlaySound playSound;
    private LikeButton imgFavorite;
    private TextView tvCommentTitle;
    private RecyclerView rvComments;
    private LinearLayout layoutSeries;
    private AdapterComments adapterComments;
    /**
     * Bound to the comments adapter; getComments replaces this reference with the server's list
     * instead of filling it.
     */
    ArrayList<Comments> commentsArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever Constant.setLocal applies is already in place
        // when the layout inflates; onResume applies it again.
        Constant.setLocal(this);
        // requestWindowFeature has to come before setContentView, because Android throws once
        // content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_book_details);
        changeStatusBarColor();
        // Set before the null check, so even a screen that finishes at once stays the registered
        // instance until its onDestroy clears it.
        instanceBookDetailsActivity = this;
        getIntentData();
        // A favourite whose book is not stored on the device arrives as null.
        if (book == null) {
            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
            finish();
            return;
        }
        // The order matters: findViewById creates apiInterface, sharedPrefer, user, playSound and
        // the view fields, and setUIData and all three network calls use them.
        findViewById();
        setUIData();
        getComments();
        checkSeries();
        logRecommendationClick();
    }

    private void changeStatusBarColor() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_black));
    }

    private void getIntentData() {
        // Without extras, book stays null and onCreate finishes the screen. getString with a
        // default gives "" when RECOM_ID is missing.
        if (getIntent().getExtras() != null) {
            book = (Books) getIntent().getExtras().getSerializable(KEY_BOOK);
            recomID = getIntent().getExtras().getString(RECOM_ID, "");
        }
    }

    private void findViewById() {
        // The API client, preferences, user and click sounds are created here and not in onCreate,
        // so nothing that runs before this method may use them.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        sharedPrefer = new SharedPrefer(this);
        user = sharedPrefer.getUser();
        playSound = new PlaySound(getActivity());
        playSound.loadClickSound();

        RelativeLayout layoutMain = findViewById(R.id.layoutMain);
        // The whole layout is mirrored for Arabic; otherwise it is forced left-to-right, whatever
        // the device's direction setting.
        if (Constant.isArabicLocal(this)) {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        tvCommentTitle = findViewById(R.id.tvCommentTitle);
        tvCommentTitle.setTypeface(AppUtils.getAppFont(this, APPFONT.TITLE));
        rvComments = findViewById(R.id.rvComments);
        // Comments scroll sideways in a single row.
        rvComments.setLayoutManager(new LinearLayoutManager(rvComments.getContext(), LinearLayoutManager.HORIZONTAL, false));
        layoutSeries = findViewById(R.id.layoutSeries);
        imgFavorite = findViewById(R.id.imgFavorite);

        ((TextView) findViewById(R.id.tvTitle)).setTypeface(AppUtils.getAppFont(this, APPFONT.TITLE));
        ((TextView) findViewById(R.id.tvAuthor)).setTypeface(AppUtils.getAppFont(this, APPFONT.SUBTITLE));
        ((TextView) findViewById(R.id.tvNarrator)).setTypeface(AppUtils.getAppFont(this, APPFONT.SUBTITLE));
        ((TextView) findViewById(R.id.tvDescription)).setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        ((TextView) findViewById(R.id.txtBack)).setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        ((TextView) findViewById(R.id.tvRead)).setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        ((TextView) findViewById(R.id.tvListen)).setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        ((TextView) findViewById(R.id.tvSolveExercises)).setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        ((TextView) findViewById(R.id.tvRecord)).setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        ((TextView) findViewById(R.id.tvSeries)).setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));

        // Both callbacks toggle against the stored favourite state, as on the lesson and game
        // details screens.
        imgFavorite.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // liked and unLiked ignore the button's new state and pass the opposite of the
                // stored state. For example, if the book is stored as a favourite, isFavorite
                // gives true and the call is addRemoveFavorite(false), which removes it.
                addRemoveFavorite(!sharedPrefer.isFavorite(new Favorite(book.getId(), null, null, null)));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                addRemoveFavorite(!sharedPrefer.isFavorite(new Favorite(book.getId(), null, null, null)));
            }
        });
    }

    private void setUIData() {
        // The heart's starting state comes from the local favourite list, not from the server. The
        // lookup Favorite is built with the book id and nulls in its other fields.
        imgFavorite.setLiked(sharedPrefer.isFavorite(new Favorite(book.getId(), null, null, null)));
        // Glide shows icon_placeholder while the cover loads and the same icon if loading fails.
        Glide.with(getActivity())
                .load(book.getCover())
                .placeholder(R.drawable.icon_placeholder)
                .error(R.drawable.icon_placeholder)
                .into((ImageView) findViewById(R.id.imgCover));
        ((TextView) findViewById(R.id.tvTitle)).setText(book.getTitle());
        ((TextView) findViewById(R.id.tvAuthor)).setText(getString(R.string.ss_author, Constant.checkString(book.getAuthor())));
        ((TextView) findViewById(R.id.tvNarrator)).setText(getString(R.string.ss_narrator, Constant.checkString(book.getNarrator())));
        ((TextView) findViewById(R.id.tvDescription)).setText(book.getDescription());
    }

    public void onClick(View view) {
        // Every tap plays the click sound first, including taps on views that match no case.
        playSound.playSound(0);
        switch (view.getId()) {
            case R.id.txtBack:
                onBackPressed();
                break;
            case R.id.layoutRead:
                // The reader and the player get the recommendation id to carry on; the exercises
                // screen receives only the book.
                startActivity(new Intent(getActivity(), ReadBookStoryActivity.class)
                        .putExtra(KEY_BOOK, book)
                        .putExtra(RECOM_ID, recomID));
                break;
            case R.id.layoutListen:
                startActivity(new Intent(getActivity(), PlayBookStoryActivity.class)
                        .putExtra(KEY_BOOK, book)
                        .putExtra(RECOM_ID, recomID));
                break;
            case R.id.layoutSolveExercises:
                startActivity(new Intent(getActivity(), BookExercisesActivity.class)
                        .putExtra(KEY_BOOK, book));
                break;
            case R.id.layoutRecord:
                // Without the microphone permission, recording opens only from
                // onRequestPermissionsResult once access is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 is the only code used here, and onRequestPermissionsResult
                    // does not check it.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                } else {
                    startRecording();
                }
                break;
            case R.id.layoutSeries:
                // An empty mode makes a tapped part open its own details screen.
                startActivity(new Intent(getActivity(), SeriesPartsActivity.class)
                        .putExtra(SeriesPartsActivity.KEY_PARTS, seriesParts)
                        .putExtra(SeriesPartsActivity.KEY_MODE, ""));
                break;
        }
    }

    /**
     * This screen stays open under the recording; RecordsReviewActivity closes it once the
     * recording is sent.
     */
    private void startRecording() {
        // The recording runs on the reader screen, switched by the literal "record" mode under the
        // "key_mode" key; no recommendation id is passed.
        startActivity(new Intent(getActivity(), ReadBookStoryActivity.class)
                .putExtra(KEY_BOOK, book)
                .putExtra("key_mode", "record"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is cancelled, counts as a denial and shows
        // the toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.you_cannot_proceed_without_permission_mic), Toast.LENGTH_LONG).show();
        }
    }

    private void addRemoveFavorite(final boolean isAdd) {
        // When offline nothing happens: there is no request and no message, and the stored list is
        // left untouched.
        if (!AppUtils.isNetworkAvailable(getActivity())) return;

        // The task name picks add or remove on the server; "story" is the item type sent with the
        // book id.
        String task = isAdd ? "favoriteItem" : "unfavoriteItem";
        apiInterface.addFavorite("user", task, "json", user.getUserid(), book.getId(), "story").enqueue(new Callback<ResponseData>() {
            @Override
            public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
                if (response.body() != null) {
                    try {
                        // Only a 200 status whose result equals "success", ignoring case, changes
                        // the local list. A null result throws inside the try and is only logged.
                        if (response.code() == 200 && response.body().getResult().equalsIgnoreCase("success")) {
                            // The local list changes only after the server confirms. It is then
                            // saved, and the heart is redrawn from the saved list so that the
                            // button and the store agree.
                            ArrayList<String> favoriteList = sharedPrefer.getFavoriteList();
                            if (isAdd) {
                                favoriteList.add(book.getId());
                            } else {
                                favoriteList.remove(book.getId());
                            }
                            sharedPrefer.addFavorite(favoriteList);
                            imgFavorite.setLiked(sharedPrefer.isFavorite(new Favorite(book.getId(), null, null, null)));
                        }
                    } catch (Exception e) {
                        // Any failure here is only logged; the user sees no message.
                        FirebaseCrashlytics.getInstance().log(TAG + " addRemoveFavorite => Exception => " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                } else {
                    FirebaseCrashlytics.getInstance().log(TAG + " addRemoveFavorite => onResponse => response.body() == null");
                }
            }

            @Override
            public void onFailure(Call<ResponseData> call, Throwable t) {
                FirebaseCrashlytics.getInstance().log(TAG + " addRemoveFavorite => onFailure => " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Loads the book's comments in the app language; the section title is hidden when there are
     * none.
     */
    private void getComments() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }
        // Clearing and binding the empty list before the request removes earlier comments and
        // makes sure the adapter exists, even if the call then fails.
        commentsArrayList.clear();
        setCommentsAdapter();
        // The language comes from the stored preference: a value containing "ar_AE" sends "ar",
        // and any other value, such as "en_US", sends "en".
        String lang = sharedPrefer.getPreLang().contains("ar_AE") ? "ar" : "en";
        apiInterface.getCommentsBook("read", "getComments", "json", lang, book.getId()).enqueue(new Callback<ArrayList<Comments>>() {
            @Override
            public void onResponse(Call<ArrayList<Comments>> call, Response<ArrayList<Comments>> response) {
                if (response.body() != null) {
                    try {
                        if (response.code() == 200) {
                            commentsArrayList = response.body();
                            // The title's visibility changes only on a successful answer; on every
                            // error path it keeps its current state.
                            tvCommentTitle.setVisibility(commentsArrayList.isEmpty() ? View.GONE : View.VISIBLE);
                            setCommentsAdapter();
                        } else {
                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        }
                    } catch (Exception e) {
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log(TAG + " getComments => onResponse => Exception=> " + e.getLocalizedMessage());
                    }
                } else {
                    FirebaseCrashlytics.getInstance().log(TAG + " getComments => onResponse => response.body() == null");
                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Comments>> call, Throwable t) {
                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                FirebaseCrashlytics.getInstance().log(TAG + " getComments => onFailure => " + t.getLocalizedMessage());
            }
        });
    }

    private void setCommentsAdapter() {
        // The adapter is created once; later calls hand it the new list, so the RecyclerView keeps
        // the same adapter.
        if (adapterComments != null) {
            adapterComments.setCommentsList(commentsArrayList);
        } else {
            adapterComments = new AdapterComments(getActivity(), commentsArrayList) {
                @Override
                public void onClickItem(int position) {
                    // Tapping a comment only plays a sound.
                    playSound.playSound(1);
                }
            };
            rvComments.setAdapter(adapterComments);
        }
    }

    /**
     * Asks whether the book belongs to a series. The answer's catbooks holds the parts' ids as a
     * comma-separated list; the series button shows only when there is one.
     */
    private void checkSeries() {
        if (!AppUtils.isNetworkAvailable(getActivity())) return;

        // Unlike getComments, this shows no message when offline and sends no language.
        apiInterface.checkSeries("read", "checkSeries", user.getUserid(), book.getId(), "json").enqueue(new Callback<BookCategory>() {
            @Override
            public void onResponse(Call<BookCategory> call, Response<BookCategory> response) {
                if (response.body() != null) {
                    // A present body, status 200 and catbooks accepted by Constant.isValidString
                    // are all needed; otherwise seriesParts and the button stay unchanged.
                    if (response.code() == 200 && Constant.isValidString(response.body().getCatbooks())) {
                        seriesParts = response.body().getCatbooks();
                        layoutSeries.setVisibility(View.VISIBLE);
                    }
                } else {
                    FirebaseCrashlytics.getInstance().log(TAG + " checkSeries => onResponse => response.body() == null");
                }
            }

            @Override
            public void onFailure(Call<BookCategory> call, Throwable t) {
                AppLog.Log("TAG", "Response Error->" + t.getMessage());
                FirebaseCrashlytics.getInstance().log(TAG + " checkSeries => onFailure => " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Tells the server that a recommended book was opened. Fire-and-forget; only books opened from
     * a recommendation carry an id.
     */
    private void logRecommendationClick() {
        // The call needs both a valid recommendation id and a network; if either is missing, the
        // method returns silently.
        if (!Constant.isValidString(recomID) || !AppUtils.isNetworkAvailable(getActivity())) return;

        apiInterface.logRecommendationClick("read", "logRecommendationClick", "json", user.getUserid(), book.getId(), recomID).enqueue(new Callback<ResponseData>() {
            // The answer is ignored; only failures are logged.
            @Override
            public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
            }

            @Override
            public void onFailure(Call<ResponseData> call, Throwable t) {
                FirebaseCrashlytics.getInstance().log(TAG + " logRecommendationClick => onFailure => " + t.getLocalizedMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only while it still points here: if a newer details screen has
        // set itself since, destroying this one must leave that reference alone.
        if (instanceBookDetailsActivity == this) {
            instanceBookDetailsActivity = null;
        }
        // playSound is null when onCreate finished early for a missing book, because findViewById
        // never ran.
        if (playSound != null) {
            playSound.releaseSoundPool();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The locale is applied again each time the screen comes back, before super.onResume.
        Constant.setLocal(this);
        super.onResume();
    }

    /**
     * Inside the anonymous callbacks this helper still returns the outer activity, not the
     * callback object.
     */
    private Context getActivity() {
        return BookDetailsActivity.this;
    }
}
