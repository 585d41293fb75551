/*
 * Shows one game passed in through the launching intent: its cover, title, description, top score,
 * favorite state and a sideways list of comments fetched from the server. onCreate reads the game
 * extra, binds the views and starts the comment request, then fills the views from the game, so
 * the game must be set before any view work begins. Taps arrive in onClick, which opens the
 * leaderboard, the web player or a review dialog, or builds a share chooser whose result comes
 * back through an inner receiver that logs analytics. Favorite toggles go to the server first, and
 * the stored favorite list and the like button change only after a success reply.
 */
package com.norvora.school.ui.activities;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.Comments;
import com.norvora.school.network.model.Favorite;
import com.norvora.school.network.model.Games;
import com.norvora.school.network.model.ResponseData;
import com.norvora.school.network.model.User;
import com.norvora.school.ui.adapter.AdapterComments;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.CustomReviewDialog;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.bumptech.glide.Glide;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.singular.sdk.Attributes;
import com.singular.sdk.Events;
import com.singular.sdk.Singular;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GameDetailsActivity extends AppCompatActivity {


    public static final String KEY_TITLE = "key_title";
    /**
     * Extra key under which the launching intent passes the Serializable Games object;
     * getIntentData reads it.
     */
    public static final String KEY_GAME = "key_game";

    /*
     --------------------------------------------------------------------
     |  WIDGETS DECLARATION
     --------------------------------------------------------------------
     */
    private TextView tvTitle, tvDescription,tvScore,tvCommentTitle;
    private ImageView imgCover;
    private LikeButton imgFavorite;
    private RecyclerView rvComments;
    /*
     --------------------------------------------------------------------
     |  RETROFIT
     --------------------------------------------------------------------
    */
    private ApiInterface apiInterface;
    /*
     --------------------------------------------------------------------
     |  LOCAL OBJECT DECLARATION
     --------------------------------------------------------------------
    */
    private Games games;
    String TAG = GameDetailsActivity.class.getName();
    private SharedPrefer sharedPrefer;
    private User user;
    /**
     * Each successful comment response replaces this reference rather than filling the list in
     * place, so setCommentsAdapter must hand the new list to the adapter.
     */
    ArrayList<Comments> commentsArrayList = new ArrayList<>();
    private AdapterComments adapterComments;
    private PlaySound playSound;
    /**
     * Milliseconds a tapped button stays unclickable after starting an action, so a quick double
     * tap cannot open the same screen or dialog twice.
     */
    private int CLICK_DELAY = 3000;
    private ReviewManager manager;
    private FirebaseAnalytics mAnalytics;
    /**
     * One receiver instance is reused for every share, so registerReceiver, its own
     * unregisterReceiver and onDestroy all refer to the same object.
     */
    ShareBroadcastReceiver mShareReceiver = new ShareBroadcastReceiver();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.setLocal(this);

        // Must run before setContentView, since Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAnalytics = FirebaseAnalytics.getInstance(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_game_details);
        changeStatusBarColor();

        // Order matters: getIntentData sets games before findViewById, which already starts the
        // comment request with the game id, and setUIData needs the views that findViewById binds.
        getIntentData();
        findViewById();

        setUIData();
    }

    private void setUIData() {
        // Only the id is filled in; the other fields stay null.
        Favorite favorite = new Favorite(games.getId(),null,null,null);
        if (sharedPrefer.isFavorite(favorite)){
            imgFavorite.setLiked(true);
        }else {
            imgFavorite.setLiked(false);
        }
        Glide.with(getActivity())
                .load(AppUtils.safeCDNURL(games.getCover()))
                .placeholder(R.drawable.icon_placeholder)
                .error(R.drawable.icon_placeholder)
                .into(imgCover);

        // A game counts as unlocked when its unlocked value is non-null and not "0" (case
        // ignored); onClick uses the same test to allow play. For a locked game only the play icon
        // and label are grayed out here.
        if (games != null && games.getUnlocked() != null && !games.getUnlocked().equalsIgnoreCase("0")) {

        }else{
            TextView tvPlayIcon =  findViewById(R.id.tvPlayIcon);
            TextView tvPlayGame = findViewById(R.id.tvPlayGame);

            tvPlayIcon.setTextColor(ContextCompat.getColor(this, R.color.gray));
            tvPlayGame.setTextColor(ContextCompat.getColor(this, R.color.gray));
        }
        tvTitle.setText(games.getTitle());

        tvDescription.setText(games.getDesc());
        tvScore.setText(games.getMaxScore());

    }

    private void changeStatusBarColor() {
        Window window = getWindow();
        // The window must draw system bar backgrounds for setStatusBarColor to have any effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_black));
    }

    private void getIntentData() {
        // With no extras, games stays null.
        if (getIntent().getExtras() != null) {
            games =
                    (Games) getIntent().getExtras().getSerializable(KEY_GAME);

        }
    }

    private void findViewById() {

        // Besides the views, this sets up the network client, click sounds, stored user and review
        // manager, so everything later click handlers and callbacks use is ready once it returns.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        playSound = new PlaySound(getActivity());
        playSound.loadClickSound();

        sharedPrefer = new SharedPrefer(this);
        user = sharedPrefer.getUser();
        /*  manager initialize  */

        manager = ReviewManagerFactory.create(this);

        RelativeLayout layoutMain = findViewById(R.id.layoutMain);
        // Direction is set explicitly either way, so the layout follows the app's chosen language
        // rather than only the system default.
        if (Constant.isArabicLocal(this)){
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }else {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // rvComments must be bound before getComments runs, because getComments attaches the
        // adapter to it right away.
        rvComments = findViewById(R.id.rvComments);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(rvComments.getContext(), LinearLayoutManager.HORIZONTAL, false);
        getComments();
        rvComments.setLayoutManager(linearLayoutManager);

        tvCommentTitle =  findViewById(R.id.tvCommentTitle);

        tvCommentTitle.setTypeface(AppUtils.getAppFont(this, APPFONT.TITLE));

        imgFavorite = findViewById(R.id.imgFavorite);

        TextView tvLeaveReview = findViewById(R.id.tvLeaveReview);
        tvLeaveReview.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));

        TextView tvPlayGame = findViewById(R.id.tvPlayGame);
        tvPlayGame.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));

        tvScore =  findViewById(R.id.tvScore);

        tvScore.setTypeface(ResourcesCompat.getFont(getActivity(),R.font.poppins_extra_bold));

        TextView txtTopScore = findViewById(R.id.txtTopScore);
        txtTopScore.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(ResourcesCompat.getFont(getActivity(),R.font.asafeertitlear));


        tvDescription = findViewById(R.id.tvDescription);
        tvDescription.setTypeface(ResourcesCompat.getFont(getActivity(),R.font.asafeerar));

        imgCover = findViewById(R.id.imgCover);

        TextView tvLeaderboard = findViewById(R.id.tvLeaderboard);
        tvLeaderboard.setTypeface(AppUtils.getAppFont(this, APPFONT.TITLE));

        CardView layoutCardView = findViewById(R.id.layoutCardView);
        LinearLayout layoutDetails = findViewById(R.id.layoutDetails);
        // Sizes scale with device width, multiplying before dividing to keep integer precision: on
        // a 1080 px wide screen the card becomes 40*1080/100 = 432 px wide and 33*1080/100 =
        // 35640/100 = 356 px high.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutCardView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = 40 * AppUtils.getDeviceWidth(getActivity()) / 100;
            layoutParams.height = 33 * AppUtils.getDeviceWidth(getActivity()) / 100;
        }

        LinearLayout.LayoutParams layoutParamsDetails = (LinearLayout.LayoutParams) layoutDetails.getLayoutParams();
        if (layoutParamsDetails != null) {
            // The details block is 30% of the device width high, for example 324 px on a 1080 px
            // screen.
            layoutParamsDetails.height = 30 * AppUtils.getDeviceWidth(getActivity()) / 100;
        }

        // Both callbacks ask for the opposite of the stored state, not of the button's new state,
        // so each tap toggles the stored favorite; the button is set again from storage once the
        // server replies with success.
        imgFavorite.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                Favorite favorite = new Favorite(games.getId(),null,null,null);
                addRemoveFavorite(!sharedPrefer.isFavorite(favorite),games);
            }
            @Override
            public void unLiked(LikeButton likeButton) {

                Favorite favorite = new Favorite(games.getId(),null,null,null);
                addRemoveFavorite(!sharedPrefer.isFavorite(favorite),games);


            }
        });
    }

    /**
     * Plays click sound 0 for every tap, even on ids not handled below, then branches on the view
     * id.
     */
    public void onClick(final View view) {
        playSound.playSound(0);
        switch (view.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.layoutLeaderboard:
                // The view stays unclickable for CLICK_DELAY ms so repeat taps cannot start the
                // next screen twice; the other cases use the same pattern.
                view.setClickable(false);

                // The leaderboard gets the whole Games object under "key_id", while the web player
                // below gets only the id string under the same key.
                startActivity(new Intent(GameDetailsActivity.this, GameLeaderboardsActivity.class)
                        .putExtra("key_id",
                                games));

                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                },CLICK_DELAY);
                break;

            case R.id.layoutPlayGame:
                if (games.getUnlocked() != null && !games.getUnlocked().equalsIgnoreCase("0")) {
                    view.setClickable(false);

                    Intent intent = new Intent(getActivity(),GameWebActivity.class);
                    intent.putExtra("key_id",games.getId());
                    intent.putExtra("key_title",games.getTitle());
                    startActivity(intent);
                    // Finishing here means going back from the game does not return to this
                    // screen.
                    finish();
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setClickable(true);
                        }
                    },CLICK_DELAY);
                }else {
                    // A locked game shows a toast and starts nothing.
                    AppUtils.showToast(getActivity(),getActivity().getString(R.string.you_need_to_unlock_game_first));
                }
                break;

            case R.id.layoutLeaveReview:
                view.setClickable(false);
                // The review dialog gets this game's id and the review manager created in
                // findViewById.
                new CustomReviewDialog(getActivity(),false,games.getId(),manager,"play","submitreview").show();
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                },CLICK_DELAY);
                break;
                /**            share btn            */
            case R.id.shareBtn:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, games.getTitle());
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "\nلقد لعبت هذه اللعبة الرائعة على عصافير"
                                +"\n\n"+"https://games.example/index?page=play&task=getGame&id="+ games.getId()+"\n\n");


                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across taps;
                // its broadcast is limited to this package and reaches mShareReceiver after the
                // user picks a share target.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                        new Intent("com.norvora.school.action.SHARE_ACTION").setPackage(getPackageName()),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                Intent chooser = null;
                // The chooser overload that reports the chosen target needs API 22; on older
                // devices the share still opens, but no receiver is registered and no share
                // analytics are logged.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // On API 33 and up the receiver is registered as not exported, so only
                    // broadcasts from inside the app reach it.
                    chooser = Intent.createChooser(shareIntent, null, pendingIntent.getIntentSender());
                    // The receiver unregisters itself in onReceive, or onDestroy does. It is
                    // registered again here on each share tap.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
                        registerReceiver(mShareReceiver, new IntentFilter("com.norvora.school.action.SHARE_ACTION"), RECEIVER_NOT_EXPORTED);
                    else
                        registerReceiver(mShareReceiver, new IntentFilter("com.norvora.school.action.SHARE_ACTION"));
                    // Only this package gets the chooser and its sender.
                    sendBroadcast(new Intent(chooser).setPackage(getPackageName()));
                } else {

                    chooser = Intent.createChooser(shareIntent, null);
                }
                startActivity(chooser);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // The sound pool is released before super.onDestroy, and the receiver is unregistered in
        // case the user never finished a share.
        playSound.releaseSoundPool();
        try {
            unregisterReceiver(mShareReceiver);
        } catch (IllegalArgumentException e) {
            // Not registered, or already unregistered by its own broadcast.
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The locale is applied again on every resume, so returning from another screen keeps the
        // chosen language.
        Constant.setLocal(this);
        FirebaseCrashlytics.getInstance().log("Entered Game Details Page");
        super.onResume();
    }

    /*
    --------------------------------------------------------------------------
       ADD REMOVE FAVORITE
    --------------------------------------------------------------------------
     */
    private void addRemoveFavorite(final boolean isAdd, final Games games) {

        // Without network the request is skipped silently and storage stays unchanged.
        if (!AppUtils.isNetworkAvailable(getActivity())) return;

        // isAdd picks the server task: true adds the game, false removes it.
        String task = isAdd ? "favoriteItem" : "unfavoriteItem";
        Log.e(TAG, "getUserid: " + user.getUserid());
        Log.e(TAG, "getId: " + games.getId());
        Log.e(TAG, "task: " + task);


        apiInterface.addFavorite("user", task,
                "json",  user.getUserid() ,  games.getId(),
                "game").enqueue(new Callback<ResponseData>() {
            @Override
            public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
                if (response.body() != null) {
                    try {
                        // Only a 200 reply whose result equals "success" (case ignored) changes
                        // storage; any other reply leaves the list as it was, and exceptions
                        // inside, such as a null result, are caught and logged.
                        if (response.code() == 200 && response.body().getResult().equalsIgnoreCase("success")) {

                            if (isAdd) {
                                ArrayList<String> arrayList = sharedPrefer.getFavoriteList();
                                arrayList.add(games.getId());
                                sharedPrefer.addFavorite(arrayList);
                            } else {
                                ArrayList<String> arrayList = sharedPrefer.getFavoriteList();
                                // A String argument selects ArrayList.remove(Object), which drops
                                // the first equal entry rather than an index.
                                arrayList.remove(games.getId());
                                sharedPrefer.addFavorite(arrayList);

                            }
                            Favorite favorite = new Favorite(games.getId(),null,null,null);
                            // The button state is read back from storage, so it matches what was
                            // actually saved.
                            if (sharedPrefer.isFavorite(favorite)){
                                imgFavorite.setLiked(true);
                            }else {
                                imgFavorite.setLiked(false);
                            }
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(TAG + " getFavorite => Exception => response.body() == null");
                        e.printStackTrace();
                    }

                } else {
                    FirebaseCrashlytics.getInstance().log(TAG + " getFavorite => onResponse => response.body() == null");

                }
            }

            @Override
            public void onFailure(Call<ResponseData> call, Throwable t) {
                FirebaseCrashlytics.getInstance().log(TAG + " getFavorite => onFailure => " + t.getLocalizedMessage());

            }
        });
    }


    /*
   -------------------------------------------------------------------------------------------
      GET COMMENTS
   -------------------------------------------------------------------------------------------
    */
    private void getComments() {
        // Without network a toast is shown and the current comment list is left as it is.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }
        // Clearing and rebinding first empties the list on screen while the new request is in
        // flight.
        commentsArrayList.clear();

        setCommentsAdapter();

        // Any stored language containing "ar_AE" asks for Arabic comments, anything else for
        // English; for example "ar_AE" gives "ar" and "en_US" gives "en".
        String lang = sharedPrefer.getPreLang().contains("ar_AE") ? "ar" : "en";
        apiInterface.getComments("play", "getComments", "json",
                lang, games.getId()).enqueue(new Callback<ArrayList<Comments>>() {
            @Override
            public void onResponse(Call<ArrayList<Comments>> call, Response<ArrayList<Comments>> response) {

                if (response.body() != null) {
                    try {
                        if (response.code() == 200) {
                            // The response list replaces the field's reference, and the heading is
                            // hidden when that list is empty.
                            commentsArrayList = response.body();
                            if (commentsArrayList.isEmpty()){
                                tvCommentTitle.setVisibility(View.GONE);
                            }else {
                                tvCommentTitle.setVisibility(View.VISIBLE);
                            }

                            setCommentsAdapter();

                        } else {
                            // A body that comes with a non-200 code shows a generic error toast.
                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        }
                    } catch (Exception e) {
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log(TAG + " getUserVideo => onResponse => Exception=> " + e.getLocalizedMessage());

                    }

                } else {
                    FirebaseCrashlytics.getInstance().log(TAG + " getUserVideo => onResponse => response.body() == null");
                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));

                }
            }

            @Override
            public void onFailure(Call<ArrayList<Comments>> call, Throwable t) {
                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                FirebaseCrashlytics.getInstance().log(TAG + " getUserVideo => onFailure => " + t.getLocalizedMessage());

            }
        });
    }

    /**
     * Returns the activity itself; anonymous callbacks call this instead of this, which inside
     * them would mean the callback.
     */
    private Context getActivity() {
        return this;
    }
    private void setCommentsAdapter() {
        // The first call creates the adapter and attaches it to rvComments; later calls pass the
        // current list to the existing adapter, which matters because commentsArrayList may now
        // point to a new list.
        if (adapterComments != null) {
            adapterComments.setCommentsList(commentsArrayList);
        } else {
            adapterComments = new AdapterComments(getActivity(), commentsArrayList) {
                @Override
                public void onClickItem(int adapterPos) {
                    // Tapping a comment only plays click sound 1.
                    playSound.playSound(1);
                }
            };

            rvComments.setAdapter(adapterComments);
        }
    }

    /**
     * Inner rather than static, so it can read the activity's games and mAnalytics when a share
     * target is chosen.
     */
    public class ShareBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters first so one registration handles one share; onDestroy's unregister then
            // finds nothing, and its exception is caught.
            context.unregisterReceiver(this);
            Log.d("share intent", intent.toString());

            for (String key :intent.getExtras().keySet()){
                Log.d("share intent"," "+intent.getExtras().get(key));
            }

            // Logs a "share" event to Firebase Analytics with the game's id, title and content
            // type Game, then sends the same details as a Singular share event.
            Bundle params = new Bundle();
            params.putString("item_id", games.getId());
            params.putString("item_name", games.getTitle());
            params.putString("content_type", "Game");
            mAnalytics.logEvent("share", params);

            Singular.event(Events.sngShare.toString(),Attributes.sngAttrContentId.toString(), games.getId(),Attributes.sngAttrContent.toString(), games.getTitle(),Attributes.sngAttrContentType.toString(), "Game");
        }
    }
}
