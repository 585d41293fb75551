/*
 * Shows one lesson video's details. It reads a serialized Video from the launching intent, fills
 * in the cover, title, topic and grade, and loads the lesson's comments into a horizontal list.
 * From there the user can favorite, review or share the lesson, or open it in VideoPlayerActivity
 * in video or exercises mode. onCreate fixes the order: the Video must be read before
 * findViewById, which already requests comments by its id, and views must be bound before
 * setUIData fills them. Within this activity, favorites in SharedPrefer change only after the
 * server confirms.
 */
package com.norvora.school.ui.activities;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.norvora.school.network.model.ResponseData;
import com.norvora.school.network.model.User;
import com.norvora.school.network.model.Video;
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

public class VideoDetailsActivity extends AppCompatActivity {

    /**
     * Extra key under which the caller passes the Video as a Serializable; getIntentData reads it
     * and every later step dereferences the result.
     */
    public static final String KEY_VIDEO = "key_video";
    /**
     * Extra key for the lesson title, sent to VideoPlayerActivity only in exercises mode.
     */
    public static final String KEY_VIDEO_TITLE = "key_video_title";
    String TAG = VideoDetailsActivity.class.getName();
    private SharedPrefer sharedPrefer;
    /**
     * Grade labels indexed by grade id minus one, so the 14 entries cover grade ids 1 through 14;
     * setUIData falls back to level_not_set outside that range.
     */
    private String[] ageLevel = {"حضانة ١", "حضانة ٢","الصف الأول", "الصف الثاني", "الصف الثالث", "الصف الرابع", "الصف الخامس",
            "الصف السادس", "الصف السابع", "الصف الثامن", "الصف التاسع",
            "الصف العاشر", "الصف الحادي عشر", "الصف الثاني عشر"};
    private User user;
    private ApiInterface apiInterface;
    private ImageView imgCover;
    private TextView tvTitle, txtTopic, tvGrade, tvCommentTitle;
    private LikeButton imgFavorite;
    private RecyclerView rvComments;
    private Video video;
    private PlaySound playSound;

    private ReviewManager manager;
    FirebaseAnalytics mAnalytics;
    private AdapterComments adapterComments;
    /**
     * Shared between getComments, which replaces this reference with the server list, and
     * setCommentsAdapter, which hands the current reference to the adapter.
     */
    ArrayList<Comments> commentsArrayList = new ArrayList<>();
    /**
     * Milliseconds the lesson and exercise rows stay unclickable after a launch, so repeated taps
     * within three seconds do not open the player twice.
     */
    private int CLICK_DELAY = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.setLocal(this);
        // requestWindowFeature has to come before setContentView, since Android throws if a window
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAnalytics=FirebaseAnalytics.getInstance(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_details);
        changeStatusBarColor();
        // getIntentData must set video before findViewById, which calls getComments with
        // video.getId(), and views plus sharedPrefer must exist before setUIData reads them.
        getIntentData();
        findViewById();
        setUIData();
    }

    private void setUIData() {

        // Only the video id is filled in, and the button's starting state mirrors whatever
        // SharedPrefer reports for that id.
        final Favorite favorite = new Favorite(video.getId(), null, null, null);
        if (sharedPrefer.isFavorite(favorite))
            imgFavorite.setLiked(true);
        else
            imgFavorite.setLiked(false);

        Glide.with(getActivity())
                .load(video.getCover())
                .placeholder(R.drawable.icon_placeholder)
                .error(R.drawable.icon_placeholder)
                .into(imgCover);

        // Grade ids are one-based strings: for "3" the index is 2 and the third label is shown,
        // while "0" gives -1 and "15" gives 14, both showing level_not_set.
        int gradeid = Integer.parseInt(video.getGradeid()) - 1;

        if (gradeid >= 0 && gradeid < ageLevel.length) {
            tvGrade.setText(ageLevel[gradeid]);
        } else {
            tvGrade.setText(R.string.level_not_set);
        }

        tvTitle.setText(video.getTitle());
        txtTopic.setText(video.getTopic());
    }

    private void changeStatusBarColor() {
        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws system bar backgrounds, so
        // this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_black));
    }

    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            video = (Video) getIntent().getExtras().getSerializable(KEY_VIDEO);
        }
    }

    private void findViewById() {
        // Besides looking up views, this method creates the API client, preferences, current user,
        // click sounds and review manager that the later handlers depend on.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        sharedPrefer = new SharedPrefer(this);
        user = sharedPrefer.getUser();

        playSound = new PlaySound(getActivity());
        // The click sounds are loaded once here; onClick plays sound 0, comment items play sound
        // 1, and onDestroy releases the pool.
        playSound.loadClickSound();

        manager = ReviewManagerFactory.create(this);

        RelativeLayout layoutMain = findViewById(R.id.layoutMain);

        // Mirrors the main layout for the Arabic locale and forces left-to-right otherwise.
        if (Constant.isArabicLocal(this)) {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        tvCommentTitle = findViewById(R.id.tvCommentTitle);

        tvCommentTitle.setTypeface(AppUtils.getAppFont(this, APPFONT.TITLE));


        rvComments = findViewById(R.id.rvComments);

        LinearLayoutManager layoutManager = new LinearLayoutManager(rvComments.getContext(),
                LinearLayoutManager.HORIZONTAL, false);

        rvComments.setLayoutManager(layoutManager);
        // This needs only tvCommentTitle, rvComments and video, all set by this point; the
        // response is handled later in a callback.
        getComments();

        imgCover = findViewById(R.id.imgCover);
        imgFavorite = findViewById(R.id.imgFavorite);

        tvGrade = findViewById(R.id.tvGrade);
        tvGrade.setTypeface(ResourcesCompat.getFont(this, R.font.asafeertitlear));

        txtTopic = findViewById(R.id.txtTopic);
        txtTopic.setTypeface(ResourcesCompat.getFont(this, R.font.asafeertitlear));

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(ResourcesCompat.getFont(this, R.font.asafeertitlear));


        ((TextView) findViewById(R.id.tvSolveExercises)).setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        ((TextView) findViewById(R.id.tvViewLesson)).setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        ((TextView) findViewById(R.id.tvLeaveReview)).setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));

        CardView layoutCardView = findViewById(R.id.layoutCardView);
        LinearLayout layoutDetails = findViewById(R.id.layoutDetails);
        // Card and details sizes scale with device width: on a 1080 px wide screen the card
        // becomes 432 by 356 px and the details block 324 px high. The params are edited in place
        // before the first layout pass.
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) layoutCardView.getLayoutParams();
        if (imageParams != null) {
            imageParams.width = (AppUtils.getDeviceWidth(getActivity()) * 40) / 100;
            imageParams.height = (AppUtils.getDeviceWidth(getActivity()) * 33) / 100;
        }

        LinearLayout.LayoutParams descParams = (LinearLayout.LayoutParams) layoutDetails.getLayoutParams();
        if (descParams != null) {
            descParams.height = (AppUtils.getDeviceWidth(getActivity()) * 30) / 100;
        }


        // Both callbacks do the same thing: they ignore the button's new state and toggle from the
        // stored one, sending add when SharedPrefer does not list the id and remove when it does.
        imgFavorite.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                final Favorite favorite = new Favorite(video.getId(), null, null, null);
                addRemoveFavorite(!sharedPrefer.isFavorite(favorite), video);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                final Favorite favorite = new Favorite(video.getId(), null, null, null);
                addRemoveFavorite(!sharedPrefer.isFavorite(favorite), video);
            }
        });
    }

    public void onClick(View view) {

        // Every click, including back, first plays click sound 0.
        playSound.playSound(0);

        switch (view.getId()) {

            case R.id.imgBack:
                onBackPressed();
                break;

            case R.id.imgFavorite:
                final Favorite favorite = new Favorite(video.getId(), null, null, null);
                addRemoveFavorite(!sharedPrefer.isFavorite(favorite), video);
                break;

            case R.id.layoutSolveExercises:
                // Disabling the row before launching blocks a second tap until the delayed
                // runnable in onClickSolve or onClickViewLesson restores it.
                view.setClickable(false);
                onClickSolve(view);
                break;

            case R.id.layoutViewLesson:
                view.setClickable(false);

                onClickViewLesson(view);
                break;

            case R.id.layoutLeaveReview:
                // The dialog receives the lesson id, the review manager created in findViewById
                // and two fixed request strings.
                CustomReviewDialog customReviewDialog = new CustomReviewDialog(getActivity(),
                        false, video.getId(), manager,"lesson","submitreview");
                customReviewDialog.show();
                break;

            case R.id.shareBtn:

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                // The shared text is a fixed Arabic line plus a lesson link ending in this video's
                // id.
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,video.getTitle());
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                    "\nلقد شاهدت هذا الدرس الرائع على نوارس"+
                        "\n\nhttps://lessons.example/index?page=lesson&task=view&id="+video.getId()+"\n\n");

                // The chooser reports the chosen target through this PendingIntent's sender, which
                // fires the SHARE_ACTION broadcast within this package. It is mutable so that the
                // chooser can fill in the chosen component.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.norvora.school.action.SHARE_ACTION").setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);


                // Only the API 22+ branch attaches the IntentSender; older versions open a plain
                // chooser, so no share callback arrives and no analytics event is logged there.
                Intent chooser = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    chooser = Intent.createChooser(shareIntent, null, pendingIntent.getIntentSender());
                    // The receiver is registered before the chooser opens so the callback cannot
                    // be missed. It unregisters itself on the first broadcast, or onDestroy does.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        registerReceiver(mShareReceiver, new IntentFilter("com.norvora.school.action.SHARE_ACTION"), RECEIVER_NOT_EXPORTED);
                    else
                        registerReceiver(mShareReceiver, new IntentFilter("com.norvora.school.action.SHARE_ACTION"));
                    // Only this package gets the chooser and its sender.
                   this.sendBroadcast(new Intent(chooser).setPackage(getPackageName()));
                }
                else {
                    chooser = Intent.createChooser(shareIntent, null);
                }

                // chooser is never null here because both branches assign it.
                this.startActivity(chooser);
                break;


        }

    }

    private void onClickViewLesson(View view) {
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);

        // The player id is the part of the public URL after the first '=': "page?id=abc" gives
        // "abc", and a URL with no '=' yields the whole string because indexOf returns -1.
        intent.putExtra("key_video_id", video.getPuburl().substring(video.getPuburl().indexOf('=') + 1));
        intent.putExtra("key_video", video.getId());
        // The two launch methods differ only in the mode extra and in the title extra that
        // exercises mode adds.
        intent.putExtra("key_mode", "video");
        startActivity(intent);
        // Re-enables the row after CLICK_DELAY; posting on the view runs the runnable on the UI
        // thread.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);

            }
        }, CLICK_DELAY);
    }

    private void onClickSolve(View view) {
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);

        intent.putExtra("key_video_id", video.getPuburl().substring(video.getPuburl().indexOf('=') + 1));
        intent.putExtra("key_video", video.getId());
        intent.putExtra(KEY_VIDEO_TITLE, video.getTitle());
        intent.putExtra("key_mode", "exercises");
        startActivity(intent);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, CLICK_DELAY);
    }

    /**
     * isAdd picks the server action. Local state and the button change only on HTTP 200 with a
     * "success" result. When offline the method returns silently, leaving the button as the tap
     * left it.
     */
    private void addRemoveFavorite(final boolean isAdd, final Video video) {

        if (!AppUtils.isNetworkAvailable(getActivity())) {
            return;
        }

        String type = "";
        if (isAdd)
            type = "favoriteItem";
        else
            type = "unfavoriteItem";

        Call<ResponseData> call = apiInterface.addFavorite("user", type, "json",
                user.getUserid(), video.getId(), "lesson");

        call.enqueue(new Callback<ResponseData>() {
            @Override
            public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {

                if (response.body() != null) {
                    try {


                        if (response.code() == 200 && response.body().getResult().equalsIgnoreCase("success")) {
                            if (isAdd) {
                                // For both adding and removing, the whole stored list is read,
                                // edited and written back through addFavorite.
                                final ArrayList<String> favoriteList = sharedPrefer.getFavoriteList();
                                favoriteList.add(video.getId());
                                sharedPrefer.addFavorite(favoriteList);
                            } else {
                                final ArrayList<String> favoriteList = sharedPrefer.getFavoriteList();
                                // remove(Object) drops only the first matching id.
                                favoriteList.remove(video.getId());
                                sharedPrefer.addFavorite(favoriteList);
                            }

                            final Favorite favorite = new Favorite(video.getId(), null, null, null);
                            // The button is re-synced from stored state so it reflects what was
                            // actually saved.
                            if (sharedPrefer.isFavorite(favorite))
                                imgFavorite.setLiked(true);
                            else
                                imgFavorite.setLiked(false);
                        }

                    } catch (Exception e) {
                        // Exceptions while applying the result are logged to Crashlytics and
                        // swallowed.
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

    @Override
    protected void onDestroy() {
        // Releases the sound pool loaded in findViewById.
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
        // The locale is reapplied on every resume, not only at creation.
        Constant.setLocal(this);
        FirebaseCrashlytics.getInstance().log("Entered Lesson Details Page");

        super.onResume();
    }

    private void getComments() {

        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }

        // Clearing and binding the adapter first shows an empty list while the request is in
        // flight; when offline, only a toast is shown and no adapter is set.
        commentsArrayList.clear();
        setCommentsAdapter();
        String language;
        // Any stored preference containing "ar_AE" requests Arabic comments; every other value
        // requests English.
        if (sharedPrefer.getPreLang().contains("ar_AE")) {
            language = "ar";
        } else {
            language = "en";
        }

        Call<ArrayList<Comments>> call =
                apiInterface.getCommentsVideo("lesson", "getComments", "json", language, video.getId());

        call.enqueue(new Callback<ArrayList<Comments>>() {
            @Override

            public void onResponse(Call<ArrayList<Comments>> call, Response<ArrayList<Comments>> response) {
                if (response.body() != null) {
                    try {

                        if (response.code() == 200) {

                            // The response list replaces the field's reference, and
                            // setCommentsAdapter then passes that new list on to the adapter.
                            commentsArrayList = response.body();
                            if ( commentsArrayList.isEmpty()){
                                // The comments title is hidden when the lesson has no comments.
                                tvCommentTitle.setVisibility(View.GONE);
                            }else{
                                tvCommentTitle.setVisibility(View.VISIBLE);
                            }
                            setCommentsAdapter();

                        } else {
                            // A body with a non-200 code shows the same generic error toast as a
                            // failure.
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

    private void setCommentsAdapter() {
        // The adapter is created once; later calls hand it the current list instead of building a
        // new adapter.
        if (adapterComments != null) {
            adapterComments.setCommentsList(commentsArrayList);
        } else {
            adapterComments = new AdapterComments(getActivity(), commentsArrayList) {
                @Override
                public void onClickItem(int position) {

                    // Tapping a comment only plays click sound 1.
                    playSound.playSound(1);
                }
            };
            rvComments.setAdapter(adapterComments);

        }
    }

    /**
     * A single instance is registered in onClick for each API 22+ share and unregistered either by
     * its own onReceive or by onDestroy.
     */
    ShareBroadcastReceiver mShareReceiver = new ShareBroadcastReceiver();
    public class ShareBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first means later broadcasts of the same action no longer reach this
            // receiver, so one share is counted once.
            context.unregisterReceiver(this);
            Log.d("share intent" , intent.toString());
            // Extras are logged key by key under the "share intent" tag.
            for (String key: intent.getExtras().keySet())
            {
                Log.d("share intent"," " +intent.getExtras().get(key));
            }

            Bundle bundle = new Bundle();
            // The same id, title and "Lesson" content type go to both the Firebase SHARE event and
            // the Singular sngShare event.
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, video.getId());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, video.getTitle());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Lesson");
            mAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);

            Singular.event(Events.sngShare.toString(),
                    Attributes.sngAttrContentId.toString(),video.getId(),
                    Attributes.sngAttrContent.toString(),video.getTitle(),
                    Attributes.sngAttrContentType.toString(),"Lesson");



        }
    }

    /**
     * Returns the activity itself as a Context, so anonymous callbacks and listeners in this class
     * can use it without a qualified this.
     */
    private Context getActivity() {
        return VideoDetailsActivity.this;
    }
}
