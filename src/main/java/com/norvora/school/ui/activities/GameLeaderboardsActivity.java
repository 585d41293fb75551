/*
 * Shows the ranked players of one game. onCreate reads the Games object from the extras, binds the
 * title and the list, then makes one leaderboard request whose answer becomes the RecyclerView's
 * adapter. A progress dialog is shown for the request and hidden first in both the answer callback
 * and the failure callback. The only tap handled is back, and the click sound pool lives from
 * findViewById until onDestroy.
 */
package com.norvora.school.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.Games;
import com.norvora.school.network.model.LeaderResponse;
import com.norvora.school.network.model.User;
import com.norvora.school.ui.adapter.AdapterGameLeaderboards;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppLog;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Leaderboard of one game. It expects KEY_ID holding the Games object (not only its id, unlike
 * GameWebActivity's extra of the same name); the server returns the players already ranked.
 */
public class GameLeaderboardsActivity extends AppCompatActivity {

    /**
     * The extra holds a Serializable Games object. findViewById reads its title right away, so the
     * extra has to be present.
     */
    public static final String KEY_ID = "key_id";
    String TAG = GameLeaderboardsActivity.class.getName();
    private Games games;
    private User user;
    private SharedPrefer sharedPrefer;
    private PlaySound playSound;
    private RecyclerView rvLeaderboards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever Constant.setLocal applies is in place when the
        // layout inflates; onResume applies it again.
        Constant.setLocal(this);
        setContentView(R.layout.activity_game_leaderboards);
        if (getIntent().getExtras() != null) {
            games = (Games) getIntent().getExtras().getSerializable(KEY_ID);
        }
        // findViewById must run first, because the request uses the sharedPrefer, user and
        // rvLeaderboards fields it creates.
        findViewById();
        getGameLeaderboard();
    }

    private void findViewById() {
        sharedPrefer = new SharedPrefer(this);
        user = sharedPrefer.getUser();
        playSound = new PlaySound(getActivity());
        playSound.loadClickSound();

        RelativeLayout layoutMain = findViewById(R.id.layoutMain);
        // The layout is mirrored for Arabic and forced left-to-right otherwise.
        if (Constant.isArabicLocal(this))
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(AppUtils.getAppFont(this, APPFONT.TITLE));
        tvTitle.setText(games.getTitle());
        ((TextView) findViewById(R.id.txtBack)).setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));

        rvLeaderboards = findViewById(R.id.rvLeaderboards);
        // A vertical list, so the ranking reads from top to bottom.
        rvLeaderboards.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Loads the game's ranking, in Arabic or English names by the app language.
     */
    private void getGameLeaderboard() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }
        // Same language rule as elsewhere: a stored value containing "ar_AE" sends "ar", and
        // anything else sends "en".
        String lang = sharedPrefer.getPreLang().contains("ar_AE") ? "ar" : "en";
        // The dialog is shown only after the connectivity check has passed, so the early offline
        // return never leaves it open.
        AppUtils.showCustomProgressDialog(getActivity(), false);
        // The user id and the game id are strings parsed to int here, so both must be numeric
        // text. The parsing runs before enqueue, outside the callbacks' try block.
        ApiClient.getClient().create(ApiInterface.class).getGameLeaderboard("play", "getGameLeaderboard", Integer.parseInt(user.getUserid()),
                lang, "json", 0, Integer.parseInt(games.getId())).enqueue(new Callback<ArrayList<LeaderResponse>>() {
            @Override
            public void onResponse(Call<ArrayList<LeaderResponse>> call, Response<ArrayList<LeaderResponse>> response) {
                AppUtils.hideCustomProgressDialog();
                // A null body and a status other than 200 are handled the same way for the user,
                // with a generic toast, but they log different lines.
                if (response.body() != null) {
                    try {
                        if (response.code() == 200) {
                            // A new adapter is built for each answer and shows the list in the
                            // server's order. The current user's id is handed to the adapter along
                            // with the list, and a tap on a row only plays a sound.
                            rvLeaderboards.setAdapter(new AdapterGameLeaderboards(getActivity(), response.body(), user.getUserid()) {
                                @Override
                                public void onClickItem(int position, ArrayList<LeaderResponse> leaderboardResponseArrayList) {
                                    playSound.playSound(1);
                                }
                            });
                        } else {
                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                            FirebaseCrashlytics.getInstance().log(TAG + " getGameLeaderboard => onResponse => response.code() != 200");
                        }
                    } catch (Exception e) {
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log(TAG + " getGameLeaderboard => onResponse => Exception => " + e.getLocalizedMessage());
                    }
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                    FirebaseCrashlytics.getInstance().log(TAG + " getGameLeaderboard => onResponse => response.body() == null");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<LeaderResponse>> call, Throwable t) {
                AppUtils.hideCustomProgressDialog();
                // The error goes both to the app log and to Crashlytics, and the user gets a
                // generic toast.
                AppLog.Log("TAG", "Response Error->" + t.getMessage());
                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                FirebaseCrashlytics.getInstance().log(TAG + " getGameLeaderboard => onFailure => " + t.getLocalizedMessage());
            }
        });
    }

    public void onClick(View view) {
        // The click sound plays on every tap, even if the view is not the back button.
        playSound.playSound(0);
        if (view.getId() == R.id.txtBack) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // playSound needs no null check here, because findViewById always runs in onCreate.
        playSound.releaseSoundPool();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Constant.setLocal(this);
        super.onResume();
    }

    /**
     * Inside the anonymous callbacks, getActivity() still resolves to this outer method and so
     * returns the activity.
     */
    private Context getActivity() {
        return this;
    }
}
