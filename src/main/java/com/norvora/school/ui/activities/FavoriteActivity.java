/*
 * Shows the signed-in user's favorites, grouped by item type. On every resume and on every
 * pull-to-refresh, it shows a blocking HUD and fetches the favorites with Retrofit. A successful
 * response replaces favoriteArrayList, and setFavoriteAdapter regroups that list into categories
 * and pushes them into one adapter that is created on first use. The hud field is shared by
 * showIOSLoader and hideIOSLoader, and every callback path ends by hiding it.
 */
package com.norvora.school.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.Favorite;
import com.norvora.school.network.model.FavoriteCategory;
import com.norvora.school.network.model.User;
import com.norvora.school.ui.adapter.AdapterFavoriteCategory;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.MySwipeRefreshLayout;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteActivity extends AppCompatActivity {

    /**
     * The fully qualified class name, put in front of every Crashlytics log line written in
     * getFavorite's callbacks.
     */
    private final String TAG = FavoriteActivity.class.getName();
    private TextView tvTitle;
    private RecyclerView rvFavorite;
    private AdapterFavoriteCategory adapterFavoriteCategory;
    private ApiInterface apiInterface;
    private User user;
    private SharedPrefer sharedPrefer;
    /**
     * Holds the raw favorites from the latest response. getFavorite clears it before each request
     * and then replaces the reference with the response body, so the adapter always regroups from
     * whichever list is current.
     */
    private ArrayList<Favorite> favoriteArrayList = new ArrayList<>();
    private MySwipeRefreshLayout swipeRefreshLayoutFavorite;
    /**
     * The progress HUD shared by showIOSLoader and hideIOSLoader. It is null until the first show
     * and keeps its dismissed instance afterwards.
     */
    private KProgressHUD hud;
    private PlaySound playSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so whatever it configures is already in place when the
        // layout is inflated.
        Constant.setLocal(this);
        setContentView(R.layout.activity_favorite);
        findViewById();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive-sticky flags are reapplied each time the window regains focus. This keeps
        // the status and navigation bars hidden after focus comes back from another window.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Despite its name, this does all the one-time setup: it reads the stored user whose id
     * getFavorite sends, loads sounds, builds the Retrofit interface, applies the font and layout
     * direction, and wires pull-to-refresh.
     */
    private void findViewById() {
        sharedPrefer = new SharedPrefer(this);
        user = sharedPrefer.getUser();
        playSound = new PlaySound(getActivity());
        playSound.loadHomeScreenSound();
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(AppUtils.getAppFont(FavoriteActivity.this, APPFONT.TITLE));
        LinearLayout layoutsMain = findViewById(R.id.layoutsMain);
        if (Constant.isArabicLocal(FavoriteActivity.this)) {
            layoutsMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            layoutsMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        swipeRefreshLayoutFavorite = findViewById(R.id.swipeRefreshLayoutFavorite);
        rvFavorite = findViewById(R.id.rvFavorite);
        rvFavorite.setLayoutManager(new LinearLayoutManager(FavoriteActivity.this));
        // The spinner starts on, and the first getFavorite call (from onResume) turns it off.
        swipeRefreshLayoutFavorite.setRefreshing(true);
        // A pull shows the HUD and fetches again, the same sequence that onResume runs.
        swipeRefreshLayoutFavorite.setOnRefreshListener(() -> {
            showIOSLoader(getActivity());
            getFavorite();
        });
    }

    /**
     * Public and taking a View, which is the shape a layout onClick attribute needs. Only the back
     * control does anything beyond playing the sound.
     */
    public void onClick(View view) {
        int id = view.getId();
        playSound.playSound(0);
        if (id == R.id.txtBack) {
            finish();
        }
    }

    private void getFavorite() {
        // When offline, both indicators are stopped and the method returns, so whatever list is
        // already shown stays on screen.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            swipeRefreshLayoutFavorite.setRefreshing(false);
            hideIOSLoader();
            return;
        }
        // Emptying the list and rebinding before the request clears stale rows. If the request
        // then fails, the screen stays empty.
        favoriteArrayList.clear();
        swipeRefreshLayoutFavorite.setRefreshing(false);
        setFavoriteAdapter();
        apiInterface.getFavorite("user", "getFavorites", user.getUserid(), "json", "mobile")
                .enqueue(new Callback<ArrayList<Favorite>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Favorite>> call, Response<ArrayList<Favorite>> response) {
                        if (response.body() != null) {
                            try {
                                if (response.code() == 200) {
                                    // This replaces the list reference rather than copying into
                                    // it, and setFavoriteAdapter rebuilds the categories from the
                                    // new list.
                                    favoriteArrayList = response.body();
                                    setFavoriteAdapter();
                                } else {
                                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                                }
                                // Every path in both callbacks ends by hiding the HUD, so it is
                                // never left spinning once the call completes.
                                hideIOSLoader();
                            } catch (Exception e) {
                                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().log(TAG + " getUserVideo => onResponse => Exception=> " + e.getLocalizedMessage());
                                hideIOSLoader();
                            }
                        } else {
                            FirebaseCrashlytics.getInstance().log(TAG + " getUserVideo => onResponse => response.body() == null");
                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                            hideIOSLoader();
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Favorite>> call, Throwable t) {
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        hideIOSLoader();
                        FirebaseCrashlytics.getInstance().log(TAG + " getUserVideo => onFailure => " + t.getLocalizedMessage());
                    }
                });
    }


    /**
     * The first call creates the adapter and attaches it to the RecyclerView. Later calls only
     * swap its category list and redraw every row.
     */
    private void setFavoriteAdapter() {
        ArrayList<FavoriteCategory> favoriteCategoriesList = getAllUniqueCategory(favoriteArrayList);
        if (adapterFavoriteCategory != null){
            adapterFavoriteCategory.setCategoryList(favoriteCategoriesList);
            adapterFavoriteCategory.notifyDataSetChanged();
        }else {
            adapterFavoriteCategory = new AdapterFavoriteCategory(getActivity(), favoriteCategoriesList) {
                @Override
                public void onClickItem(int pos) {
                    // Tapping an item only plays a sound here.
                    playSound.playSound(1);
                }
            };
            rvFavorite.setAdapter(adapterFavoriteCategory);
        }
    }

    /**
     * Groups favorites by item type, keeping the order in which each type first appears. For
     * example, types [video, game, video] give two categories: video holds items 1 and 3, and game
     * holds item 2. Each new type triggers a full rescan of the list, so the cost grows with items
     * times types.
     */
    private ArrayList<FavoriteCategory> getAllUniqueCategory(ArrayList<Favorite> arrayList) {
        ArrayList<String> uniqueCategoryList = new ArrayList<>();
        ArrayList<FavoriteCategory> categories = new ArrayList<>();
        for(Favorite element : arrayList) {
            if (!uniqueCategoryList.contains(element.getItemtype())) {
                uniqueCategoryList.add(element.getItemtype());
                categories.add(new FavoriteCategory(element.getItemtype(), getAllVideosByCategory(element.getItemtype(), arrayList)));
            }
        }
        return categories;
    }
    /**
     * Returns the items whose type equals category exactly (case-sensitive), in their original
     * order. It returns an empty list when none match.
     */
    public ArrayList<Favorite> getAllVideosByCategory(String category, ArrayList<Favorite> arrayList) {
        ArrayList<Favorite> videos = new ArrayList<>();
        for(Favorite element : arrayList) {
            if (element.getItemtype().equals(category)) {
                videos.add(element);
            }
        }
        return videos;
    }


    /**
     * Returns this activity as a Context, used for toasts, the HUD and the adapter.
     */
    private Context getActivity() {
        return FavoriteActivity.this;
    }


    /**
     * Each call dismisses a HUD left showing by an earlier call, then makes a new one in the field.
     */
    public void showIOSLoader(Context context) {
        hideIOSLoader();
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
     * Dismiss errors are only logged. hud is not cleared afterwards, so calling this again
     * dismisses the same HUD again.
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

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including right after onCreate, so the list is fetched again each
        // time the screen comes back into view.
        showIOSLoader(getActivity());
        getFavorite();
    }
}
