/*
 * Lists the worksheets of one book in a horizontal list fetched from the server, and pulling down
 * refreshes it. onCreate applies the locale and reads the book id from the intent. findViewById
 * then sets up the views, the API client and the refresh listener before calling getWorkSheet, and
 * finally an interstitial ad may show if the stored user has ads enabled. getWorkSheet clears the
 * list, requests the worksheets for bookId and the user's id, and on a 200 response swaps in the
 * returned list and rebuilds the adapter. Tapping an item opens WorksheetDetailsActivity with that
 * WorkSheet as an extra.
 */
package com.norvora.school.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.User;
import com.norvora.school.network.model.WorkSheet;
import com.norvora.school.ui.adapter.AdapterWorkSheet;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AdsMethod;
import com.norvora.school.utils.AppLog;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.norvora.school.utils.AppUtils.isNetworkAvailable;
import static com.norvora.school.utils.AppUtils.showToast;
import static com.norvora.school.utils.Constant.isArabicLocal;
import static com.norvora.school.utils.Constant.setLocal;

public class PrintWorksheetActivity extends AppCompatActivity {
    String TAG = PrintWorksheetActivity.class.getName();

    /**
     * Extra key under which callers pass the book id, read by getIntentData.
     */
    public static final String KEY_BOOK_ID = "key_book_id";
    private PlaySound playSound;
    private ApiInterface apiInterface;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView rvWorkBooks;
    /**
     * Backs the adapter. It is replaced wholesale by the response body, so each adapter built
     * afterwards sees the new list.
     */
    private ArrayList<WorkSheet> workSheetArrayList;
    private String bookId;
    private SharedPrefer sharedPrefer;
    private User user;

    /**
     * Created here so the list exists before any adapter is built.
     */
    public PrintWorksheetActivity() {
        workSheetArrayList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocal(this);
        setContentView(R.layout.activity_print_worksheet);
        // Must come before findViewById, which starts the first request using bookId.
        getIntentData();
        findViewById();

        // The ad shows only when the stored user's flag equals "true", ignoring case; a missing
        // user or flag skips it. The close callback does nothing.
        if (sharedPrefer.getUser() != null && sharedPrefer.getUser().getAdEnabled() != null && sharedPrefer.getUser().getAdEnabled().equalsIgnoreCase("true")) {
            AdsMethod.getInstance().showInterstitialAd(PrintWorksheetActivity.this, new AdsMethod.AdCloseListener() {
                @Override
                public void onAdClosed() {

                }
            });
        }


    }

    private void findViewById() {
        playSound = new PlaySound(getActivity());
        playSound.loadClickSound();
        // Read once here. getWorkSheet and item clicks take the id from this user, so it must be
        // set before getWorkSheet runs below.
        sharedPrefer = new SharedPrefer(this);
        user = sharedPrefer.getUser();

        RelativeLayout layoutMain = findViewById(R.id.layoutMain);
        if (isArabicLocal(this)) {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TITLE));

        rvWorkBooks = findViewById(R.id.rvWorkBooks);
        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvWorkBooks.setHasFixedSize(true);
        rvWorkBooks.setLayoutManager(layoutManager);
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // Pull-to-refresh reruns the same fetch.
        mSwipeRefreshLayout.setOnRefreshListener(this::getWorkSheet);
        getWorkSheet();

        TextView txtBack = findViewById(R.id.txtBack);
        if (isArabicLocal(this)) {
            txtBack.setRotation(0f);
        } else {
            txtBack.setRotation(180f);
        }
    }

    private void getIntentData() {
        // Without extras the activity finishes, and bookId stays null.
        if (getIntent().getExtras() != null) {
            bookId = getIntent().getExtras().getString(KEY_BOOK_ID);
        } else {
            finish();
        }
    }

    private void getWorkSheet() {
        // With no network the list is left untouched, no request is sent and the pull's spinner
        // stops.
        if (!isNetworkAvailable(getActivity())) {
            showToast(getActivity(), getString(R.string.check_internet));
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Empties the list and shows it before the request, so old worksheets are not visible
        // while loading.
        workSheetArrayList.clear();
        setWorkSheetAdapter();
        // Must follow setWorkSheetAdapter, which turns the spinner off.
        mSwipeRefreshLayout.setRefreshing(true);

        // The fixed arguments go with the book id and the user id, and the response is parsed as a
        // list of WorkSheet.
        Call<ArrayList<WorkSheet>> responseCall = apiInterface.getWorksheets("read", "getWorksheets", "json", "0", bookId, user.getUserid());
        responseCall.enqueue(new Callback<ArrayList<WorkSheet>>() {
            @Override
            public void onResponse(Call<ArrayList<WorkSheet>> call, Response<ArrayList<WorkSheet>> response) {
                // A non-null body with a code other than 200 shows an error and leaves the list
                // empty; a null body does the same. Every path stops the spinner.
                if (response.body() != null) {
                    if (response.code() == 200) {
                        workSheetArrayList = response.body();
                        setWorkSheetAdapter();
                    } else {
                        showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        FirebaseCrashlytics.getInstance().log(TAG + " getWorkSheet => response.code() != 200");
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    showToast(getActivity(), getString(R.string.error_some_things_wrong));
                    mSwipeRefreshLayout.setRefreshing(false);
                    FirebaseCrashlytics.getInstance().log(TAG + " getWorkSheet => response.body() == null");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<WorkSheet>> call, Throwable t) {
                AppLog.Log("TAG", "Response Error->" + t.getMessage());
                showToast(getActivity(), getString(R.string.error_some_things_wrong));
                FirebaseCrashlytics.getInstance().log(TAG + " getWorkSheet => onFailure => " + t.getLocalizedMessage());
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setWorkSheetAdapter() {
        // A new adapter is built on each call, with onClickItem overridden to open the details of
        // the tapped position.
        AdapterWorkSheet adapterWorkSheet = new AdapterWorkSheet(getActivity(), workSheetArrayList) {
            @Override
            public void onClickItem(int position) {
                WorkSheet workSheet = workSheetArrayList.get(position);
                final String urlWithParam = safeCDNURL(workSheetArrayList.get(position).getLink() + "?uid=" + user.getUserid() + "&s=1&wsid=" + workSheetArrayList.get(position).getId());
                Log.e(TAG, "onClickItem: " + urlWithParam);
                startActivity(new Intent(getActivity(), WorksheetDetailsActivity.class)
                        .putExtra("key_worksheet", workSheet));
            }
        };
        rvWorkBooks.setAdapter(adapterWorkSheet);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public String safeCDNURL(String url) {
        if (url.contains("http")) {
            // URL already has a scheme, force HTTPS
            url = url.replace("http:", "https:");
        } else {
            // Protocol-relative URL, prepend HTTPS
            url = "https:" + url;
        }
        // Swaps one host prefix for another after the scheme is settled; the swap applies only
        // where the link contains that exact text.
        url = url.replace("//worksheets.example", "//static.worksheets.example");
        return url;
    }


    /**
     * Plays the click sound for any view, but only txtBack leads anywhere, to the default back
     * behaviour.
     */
    public void onClick(View view) {
        playSound.playSound(0);
        if (view.getId() == R.id.txtBack) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the sound pool loaded in findViewById.
        playSound.releaseSoundPool();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Reapplies the locale each time the screen comes back to the front.
        setLocal(this);
        super.onResume();
    }

    public Context getActivity() {
        return this;
    }
}
