/*
 * Lets the user choose interest groups and saves the choice before onboarding goes on. onCreate
 * binds the views and loads the groups through getUserInterest, and a swipe reloads them.
 * setAdapter puts the list on screen, and card clicks hand the adapter's list back into
 * responseArrayList. Continue calls setInterest, which reads the selected flags from that list
 * into a comma-separated string. On success the string is saved on the user in both SharedPrefer
 * and the local user store, and the next screen opens.
 */
package com.norvora.school.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.InterestResponse;
import com.norvora.school.network.model.SetInterest;
import com.norvora.school.network.model.User;
import com.norvora.school.ui.adapter.AdapterUserInterest;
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
 * Screen where the user picks interests; the selected ids are sent to the server and then the
 * flow moves on to SetSensitivitiesActivity, or to ProcessingActivity when sensitivities are
 * already set.
 */
public class SetInterestActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Prefix for the crash-log lines written by the callbacks.
     */
    private String TAG = SetInterestActivity.class.getName();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ApiInterface apiInterface;
    private User user;
    private RecyclerView rvInterests;
    private AdapterUserInterest adapterUserInterest;
    /**
     * The current interest list; a load replaces it, and every card click replaces it again with
     * the adapter's list.
     */
    private ArrayList<InterestResponse> responseArrayList = new ArrayList<>();
    private SharedPrefer sharedPrefer;
    private PlaySound playSound;
    /**
     * Built in setInterest and read again in its response callback to store on the user.
     */
    private String interests = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.setLocal(this);
        setContentView(R.layout.activity_set_interest);
        findViewById();
    }

    private void findViewById() {
        // Kept as a field so the updated user can be saved after a successful submit.
        sharedPrefer = new SharedPrefer(this);
        user = sharedPrefer.getUser();
        playSound = new PlaySound(this);
        playSound.loadClickSound();
        RelativeLayout rlMain = findViewById(R.id.layoutMain);

        if (Constant.isArabicLocal(this)) {
            rlMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            rlMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        Button btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setTypeface(AppUtils.getAppFont(this, APPFONT.TITLE));
        btnContinue.setOnClickListener(this);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(AppUtils.getAppFont(this, APPFONT.TITLE));

        TextView tvDescription = findViewById(R.id.tvDescription);
        tvDescription.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));

        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        rvInterests = findViewById(R.id.rvInterests);
        // Item changes never resize the RecyclerView itself, so layout passes can skip measuring
        // it again.
        rvInterests.setHasFixedSize(true);

        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        getUserInterest();
        // A pull-to-refresh runs the same load again.
        mSwipeRefreshLayout.setOnRefreshListener(this::getUserInterest);
    }

    /**
     * Reloads the interest groups from the server; the server marks the ones the user already has
     * as selected. With no network it returns early and leaves the current list as it is.
     */
    private void getUserInterest() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            // The refresh spinner is stopped on this early return too, so it does not keep
            // spinning.
            mSwipeRefreshLayout.setRefreshing(false);
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }
        // Past the network check the old list is emptied and shown empty, so a failed request
        // leaves the screen empty until the next refresh.
        responseArrayList.clear();
        setAdapter();
        // The stored user id is text and is sent as an int, so it must be numeric or parseInt
        // throws.
        Call<ArrayList<InterestResponse>> call = apiInterface.getInterestsGroup("user", "getInterestsGroup",
                Integer.parseInt(user.getUserid()), "json");
        call.enqueue(new Callback<ArrayList<InterestResponse>>() {
            @Override
            public void onResponse(Call<ArrayList<InterestResponse>> call, Response<ArrayList<InterestResponse>> response) {
                if (response.body() != null) {
                    // Exceptions thrown while handing the new list to the adapter are caught here
                    // and end in the error toast.
                    try {
                        if (response.code() == 200) {
                            // The server's list replaces the old one, keeping the selected flags
                            // the server set.
                            responseArrayList = response.body();
                            setAdapter();
                        } else {
                            // Each failure branch stops the spinner itself, because setAdapter is
                            // not reached on these paths.
                            mSwipeRefreshLayout.setRefreshing(false);
                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                            FirebaseCrashlytics.getInstance()
                                    .log(TAG + " getUserInterest => onResponse => response.code() != 200");
                        }
                    } catch (Exception e) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance()
                                .log(TAG + " getUserInterest => onResponse => Exception => " + e.getLocalizedMessage());
                    }
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                    FirebaseCrashlytics.getInstance()
                            .log(TAG + " getUserInterest => onResponse => response.body() == null");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<InterestResponse>> call, Throwable t) {
                mSwipeRefreshLayout.setRefreshing(false);
                AppLog.Log("TAG", "Response Error->" + t.getMessage());
                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                FirebaseCrashlytics.getInstance()
                        .log(TAG + " getUserInterest => onResponse => onFailure => " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * The adapter is created once; later calls only hand it the current list. The adapter changes
     * the selection on the items themselves, so setInterest reads it from the same list.
     */
    private void setAdapter() {
        if (adapterUserInterest != null) {
            adapterUserInterest.setInterestResponseList(responseArrayList);
        } else {
            adapterUserInterest = new AdapterUserInterest(getActivity(), responseArrayList) {
                @Override
                public void onClickItem(int position, ArrayList<InterestResponse> interestResponseList) {
                    playSound.playSound(0);
                    // The adapter's list is taken as the current one, so setInterest sees the
                    // selection the user just changed.
                    responseArrayList = interestResponseList;
                }
            };
            // Only the first call attaches the adapter; later loads reuse it.
            rvInterests.setAdapter(adapterUserInterest);
        }
        // Stops the spinner on both branches, ending a pull-to-refresh or the first load.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnContinue) {
            setInterest();
        }
    }

    /**
     * Sends the selected ids as a comma-separated string, for example ids 2, 5 and 9 give "2,5,9".
     * With nothing selected nothing is sent: the cards pulse to show that one must be picked.
     */
    private void setInterest() {
        // Reset on every press, so ids from an earlier attempt are not carried over.
        interests = "";
        for (int i = 0; i < responseArrayList.size(); i++) {
            if (responseArrayList.get(i).isSelected()) {
                // Each selected id is followed by a comma: ids 2, 5 and 9 build "2,5,9,".
                interests = interests + responseArrayList.get(i).getId() + ",";
            }
        }
        if (interests.length() == 0) {
            AppUtils.showToast(getActivity(), getString(R.string.ss_select_interest));
            for (int i = 0; i < responseArrayList.size(); i++) {
                // Cards scrolled off screen have no view holder and come back null, so only the
                // visible cards pulse.
                RecyclerView.ViewHolder holder = rvInterests.findViewHolderForAdapterPosition(i);
                if (holder instanceof AdapterUserInterest.ViewHolder) {
                    ((AdapterUserInterest.ViewHolder) holder).pulsate();
                }
            }
            return;
        }
        // Drops the trailing comma: "2,5,9," becomes "2,5,9". The empty case has already returned,
        // so length - 1 is never negative.
        interests = interests.substring(0, interests.length() - 1);

        // The network is checked only after the selection, so an empty choice gets its own message
        // first.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }
        AppUtils.showCustomProgressDialog(this, false);
        Call<SetInterest> call = apiInterface.setInterestsGroup("user", "setInterestsGroup",
                Integer.parseInt(user.getUserid()), interests, "json");
        call.enqueue(new Callback<SetInterest>() {
            @Override
            public void onResponse(Call<SetInterest> call, Response<SetInterest> response) {
                AppUtils.hideCustomProgressDialog();
                if (response.body() != null) {
                    try {
                        if (response.code() == 200) {
                            // The user is saved in SharedPrefer and in the local user store, so
                            // both copies hold the new interests.
                            user.setInterests(interests);
                            sharedPrefer.setUser(user);
                            User.updateUser(getActivity(), user);
                            // The same order as the login chain: sensitivities come next while
                            // they are unset.
                            if (user.getSensitivities() == null || user.getSensitivities().equalsIgnoreCase("")) {
                                startActivity(new Intent(getActivity(), SetSensitivitiesActivity.class));
                            } else {
                                startActivity(new Intent(getActivity(), ProcessingActivity.class));
                            }
                            // finish keeps Back from returning to this screen after a successful
                            // submit.
                            finish();
                        } else {
                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                            FirebaseCrashlytics.getInstance()
                                    .log(TAG + " setInterestsGroup => onResponse => response.code() != 200");
                        }
                    } catch (Exception e) {
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance()
                                .log(TAG + " setInterestsGroup => onResponse => Exception => " + e.getLocalizedMessage());
                    }
                } else {
                    FirebaseCrashlytics.getInstance()
                            .log(TAG + " setInterestsGroup => onResponse => response.body() == null");
                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                }
            }

            @Override
            public void onFailure(Call<SetInterest> call, Throwable t) {
                // A failed request hides the dialog and keeps the selection on screen, so Continue
                // can be pressed again.
                AppUtils.hideCustomProgressDialog();
                AppLog.Log("TAG", "Response Error->" + t.getMessage());
                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                FirebaseCrashlytics.getInstance()
                        .log(TAG + " setInterestsGroup => onResponse => onFailure => " + t.getLocalizedMessage());
            }
        });
    }

    public Context getActivity() {
        // Gives the anonymous callbacks a short way to reach this screen as a Context.
        return this;
    }

    @Override
    protected void onDestroy() {
        // Frees the sound pool loaded in findViewById.
        playSound.releaseSoundPool();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The app locale is reapplied each time the screen returns to the front.
        Constant.setLocal(this);
        super.onResume();
    }
}
