/*
 * Loads the user's sensitivity options from the server into a swipe-to-refresh list, lets the user
 * change which ones are selected, and on Continue posts the ids of the selected entries. The
 * fetch, the adapter's click callback and the submit all work on the same responseArrayList field.
 * The fetch and the click callback each replace that list, and submit reads it. A successful
 * submit stores the id string on the user, saves it locally, opens ProcessingActivity and closes
 * this screen. Pulling down on the list runs the fetch again.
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
import com.norvora.school.network.model.SensitivityResponse;
import com.norvora.school.network.model.SetSensitivity;
import com.norvora.school.network.model.User;
import com.norvora.school.ui.adapter.AdapterSensitivity;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppLog;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.CustomInfoDialog;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetSensitivitiesActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = SetSensitivitiesActivity.class.getName();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ApiInterface apiInterface;
    private User user;
    private RecyclerView rvSensitivities;
    private AdapterSensitivity adapterSensitivity;
    /**
     * Holds the entries the adapter shows and that setSensitivity reads. It is replaced as a whole
     * object by the fetch response and by the adapter's click callback, not edited in place.
     */
    private ArrayList<SensitivityResponse> responseArrayList = new ArrayList<>();
    /**
     * Counts the entries the server returned as already selected. It is reset to 0 before each
     * fetch, so repeated refreshes don't add to the old total.
     */
    private int count = 0;
    private SharedPrefer sharedPrefer;
    private PlaySound playSound;
    private Button btnContinue;
    /**
     * Holds the comma-joined id string sent by setSensitivity. The success callback reads it again
     * later to store on the user, so it must hold the value that was actually sent.
     */
    private String sensitivities = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before the layout is inflated, so the views are built under it.
        Constant.setLocal(this);
        setContentView(R.layout.activity_set_sensitivities);
        findViewById();
    }

    /**
     * Despite its name, this sets up the helpers, fonts and layout direction, then starts the
     * first fetch and wires pull-to-refresh to the same fetch.
     */
    private void findViewById() {
        sharedPrefer = new SharedPrefer(this);
        // Both requests parse this user's id with Integer.parseInt, so a stored id that is not
        // numeric throws NumberFormatException there.
        user = sharedPrefer.getUser();
        playSound = new PlaySound(this);
        playSound.loadClickSound();
        RelativeLayout rlMain = findViewById(R.id.layoutMain);

        if (Constant.isArabicLocal(this)) {
            rlMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            rlMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setTypeface(AppUtils.getAppFont(this, APPFONT.TITLE));
        btnContinue.setOnClickListener(this);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(AppUtils.getAppFont(this, APPFONT.TITLE));

        TextView tvDescription = findViewById(R.id.tvDescription);
        tvDescription.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));

        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        rvSensitivities = findViewById(R.id.rvSensitivities);
        rvSensitivities.setHasFixedSize(true);


        // The Retrofit service must exist before getUserSensitivity runs just below, because that
        // method uses it straight away.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        getUserSensitivity();
        mSwipeRefreshLayout.setOnRefreshListener(this::getUserSensitivity);
    }

    /**
     * Reloads the list from the server. With no network it returns early, leaving the current list
     * as it is and stopping any refresh spinner.
     */
    private void getUserSensitivity() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            mSwipeRefreshLayout.setRefreshing(false);
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }
        // Emptying the list and pushing it to the adapter blanks the screen while the request
        // runs; on the very first call this is also what creates the adapter.
        responseArrayList.clear();
        setAdapter();
        count = 0;
        Call<ArrayList<SensitivityResponse>> call = apiInterface.getSensitivities("user", "getSensitivities",
                Integer.parseInt(user.getUserid()), "json");
        call.enqueue(new Callback<ArrayList<SensitivityResponse>>() {
            @Override
            public void onResponse(Call<ArrayList<SensitivityResponse>> call, Response<ArrayList<SensitivityResponse>> response) {
                if (response.body() != null) {
                    try {
                        // Both 200 and 201 are treated as success here, while the submit request
                        // accepts only 200.
                        if (response.code() == 200 || response.code() == 201) {
                            // The response list becomes the shared field. For example, three
                            // entries with two marked selected leave count at 2 before setAdapter
                            // shows them.
                            responseArrayList = response.body();
                            for (int i = 0; i < responseArrayList.size(); i++) {
                                SensitivityResponse sensitivityResponse = responseArrayList.get(i);
                                if (sensitivityResponse.isSelected()) {
                                    count = count + 1;
                                }
                            }
                            // setAdapter also stops the refresh spinner, so the success path needs
                            // no separate setRefreshing(false) call.
                            setAdapter();

                        } else {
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
            public void onFailure(Call<ArrayList<SensitivityResponse>> call, Throwable t) {
                // A failure hides the progress dialog, stops the swipe spinner and shows the error.
                AppUtils.hideCustomProgressDialog();
                mSwipeRefreshLayout.setRefreshing(false);
                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                AppLog.Log("TAG", "Response Error->" + t.getMessage());
                FirebaseCrashlytics.getInstance()
                        .log(TAG + " getUserInterest => onResponse => onFailure => " + t.getLocalizedMessage());

            }
        });
    }

    /**
     * The first call builds the adapter and attaches it to the RecyclerView; later calls pass the
     * current list to that same adapter. Each call ends by stopping the refresh spinner.
     */
    private void setAdapter() {
        if (adapterSensitivity != null) {
            adapterSensitivity.setSensitivityResponseList(responseArrayList);
        } else {
            adapterSensitivity = new AdapterSensitivity(getActivity(), responseArrayList) {

                @Override
                public void onClickItem(int position, ArrayList<SensitivityResponse> sensitivityResponseArrayList) {
                    playSound.playSound(0);
                    SensitivityResponse sensitivityResponse = sensitivityResponseArrayList.get(position);
                    // A selected entry shows its name and description in an info dialog. The en_US
                    // locale uses the English fields, and any other locale uses the Arabic fields.
                    if (sensitivityResponse.isSelected()) {
                        if (user.getLocale().equalsIgnoreCase("en_US")) {
                            CustomInfoDialog customInfoDialog = new CustomInfoDialog(getActivity(),
                                    false, sensitivityResponse.getNameen(), sensitivityResponse.getDescen());
                            customInfoDialog.show();
                        } else {
                            CustomInfoDialog customInfoDialog = new CustomInfoDialog(getActivity(),
                                    false, sensitivityResponse.getNamear(), sensitivityResponse.getDescar());
                            customInfoDialog.show();
                        }
                        // The entry whose English name is "music" also sets the stored background
                        // volume: 0 when it is selected and 50 when it is not.
                        if (sensitivityResponse.getNameen().equalsIgnoreCase("music")) {
                            sharedPrefer.setBgVolume(0);
                        }
                    } else {
                        if (sensitivityResponse.getNameen().equalsIgnoreCase("music")) {
                            sharedPrefer.setBgVolume(50);
                        }
                    }
                    // Adopting the adapter's list means that setSensitivity later reads the same
                    // selection state the user sees.
                    responseArrayList = sensitivityResponseArrayList;
                    for (int i = 0; i < sensitivityResponseArrayList.size(); i++) {
                    }
                }
            };
            rvSensitivities.setAdapter(adapterSensitivity);
        }
        mSwipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnContinue) {
            setSensitivity();
        }
    }

    /**
     * Builds the selection string, then posts it. For example, selected ids 3 and 7 give "3,7,"
     * and the trailing comma is then removed, leaving "3,7". With nothing selected the value sent
     * is "-1". The string is built before the network check, so it is updated even when no request
     * is sent.
     */
    private void setSensitivity() {
        // Rebuild the id list on every submit so retries don't append to the previous value
        sensitivities = "";
        for (int i = 0; i < responseArrayList.size(); i++) {
            SensitivityResponse sensitivityResponse = responseArrayList.get(i);
            if (sensitivityResponse.isSelected()) {
                sensitivities = sensitivities + sensitivityResponse.getId() + ",";
            }
        }
        if (sensitivities.length() != 0) {
            StringBuffer sb = new StringBuffer(sensitivities);
            sb.deleteCharAt(sb.length() - 1);
            sensitivities = sb.toString();
        } else {
            sensitivities = "-1";
        }

        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }
        // This progress dialog is hidden first in both onResponse and onFailure.
        AppUtils.showCustomProgressDialog(this, false);
        Call<SetSensitivity> call = apiInterface.setSensitivities("user", "setSensitivities",
                Integer.parseInt(user.getUserid()), sensitivities, "json");
        call.enqueue(new Callback<SetSensitivity>() {
            @Override
            public void onResponse(Call<SetSensitivity> call, Response<SetSensitivity> response) {
                AppUtils.hideCustomProgressDialog();
                if (response.body() != null) {
                    try {
                        if (response.code() == 200) {
                            // The new ids are written to the user object and then saved by both
                            // sharedPrefer.setUser and User.updateUser before the next screen
                            // opens.
                            user.setSensitivities(sensitivities);
                            sharedPrefer.setUser(user);
                            User.updateUser(getActivity(), user);
                            Intent intent = new Intent(getActivity(), ProcessingActivity.class);
                            startActivity(intent);
                            // Finishing removes this screen from the back stack, so Back from
                            // ProcessingActivity does not return here.
                            finish();
                        } else {
                            mSwipeRefreshLayout.setRefreshing(false);
                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                            FirebaseCrashlytics.getInstance()
                                    .log(TAG + " setSensitivities => onResponse => response.code() != 200=> ");
                        }
                    } catch (Exception e) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance()
                                .log(TAG + " setSensitivities => onResponse => Exception => " + e.getLocalizedMessage());
                    }
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    FirebaseCrashlytics.getInstance()
                            .log(TAG + " setSensitivities => onResponse => response.body() == null");
                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                }

            }

            @Override
            public void onFailure(Call<SetSensitivity> call, Throwable t) {
                AppUtils.hideCustomProgressDialog();
                AppLog.Log("TAG", "Response Error->" + t.getMessage());
                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                FirebaseCrashlytics.getInstance()
                        .log(TAG + " setSensitivities => onResponse => onFailure => " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Returns this activity as a Context, so the anonymous callbacks and adapter can reach it
     * without Outer.this.
     */
    public Context getActivity() {
        return this;
    }

    @Override
    protected void onResume() {
        // The locale is reapplied on every resume, before super.onResume runs.
        Constant.setLocal(this);
        super.onResume();
    }
}
