/*
 * Main screen built around a navigation drawer and one content list. addMenu fills two parallel
 * lists, the drawer entries and their string ids, so a tapped position turns into a string id for
 * openMenu. openMenu either sends a free account to the premium offer, starts another screen, or
 * resets the header and swaps the content adapter once a request answers. Every request goes
 * through enqueue, which checks the network, delivers a 200 body to a callback and turns failures
 * into a toast and a Crashlytics log. The search chips and the keyboard search share the last
 * chosen category in searchCategory.
 */
package com.norvora.school.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Consumer;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.AchievementsResponse;
import com.norvora.school.network.model.BookCategory;
import com.norvora.school.network.model.Books;
import com.norvora.school.network.model.Games;
import com.norvora.school.network.model.Goal;
import com.norvora.school.network.model.LeaderResponse;
import com.norvora.school.network.model.MenuItem;
import com.norvora.school.network.model.Notification;
import com.norvora.school.network.model.Notify;
import com.norvora.school.network.model.SearchCategory;
import com.norvora.school.network.model.User;
import com.norvora.school.network.model.Video;
import com.norvora.school.network.model.VideoCategory;
import com.norvora.school.ui.adapter.AdapterAchievement;
import com.norvora.school.ui.adapter.AdapterAssignment;
import com.norvora.school.ui.adapter.AdapterBooksCategory;
import com.norvora.school.ui.adapter.AdapterGames;
import com.norvora.school.ui.adapter.AdapterGoal;
import com.norvora.school.ui.adapter.AdapterLeaderboards;
import com.norvora.school.ui.adapter.AdapterNavigation;
import com.norvora.school.ui.adapter.AdapterNotification;
import com.norvora.school.ui.adapter.AdapterSearchCatItem;
import com.norvora.school.ui.adapter.AdapterVideoCategory;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.CustomCheckYosDialog;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The main screen after Processing: a navigation drawer (AdapterNavigation) whose entries swap the
 * adapter of the one content list, or open the screens that only this menu reaches. It starts on
 * the story shelves that ProcessingActivity stored, and hands a launching notification (KEY_NOTIFY)
 * to the screen it is for.
 */
public class HomeActivity extends AppCompatActivity {
    private final String TAG = HomeActivity.class.getName();
    public static final String KEY_NOTIFY = "key_notify";
    /**
     * Request code for the parents' gate; onActivityResult matches on it before opening the
     * accounts screen.
     */
    private static final int REQUEST_PARENT_ONLY = 1;
    private SharedPrefer sharedPrefer;
    private User user;
    private PlaySound playSound;
    private ApiInterface apiInterface;
    private DrawerLayout layoutDrawer;
    private TextView tvTitle, tvGems;
    private LinearLayout layoutSearch;
    private EditText etSearch;
    private RecyclerView rvContent, rvSearchCategory;
    /**
     * The string ids of the menu entries, in the order of the MenuItems given to AdapterNavigation,
     * so a tapped position gives its entry.
     */
    private final ArrayList<Integer> menuNames = new ArrayList<>();
    /**
     * The category searched last. It stays null until the first search, so the keyboard action
     * does nothing before the chips have loaded.
     */
    private SearchCategory searchCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.setLocal(this);
        setContentView(R.layout.activity_home);
        // Must run first: showStories and the requests use tvTitle, rvContent, sharedPrefer and
        // user, which are set here.
        findViewById();
        showStories();
        checkYos();
        // Runs last, so a notification that opens the notification list replaces the story shelves
        // that were just shown.
        getIntentData();
    }

    private void findViewById() {
        sharedPrefer = new SharedPrefer(getActivity());
        user = sharedPrefer.getUser();
        playSound = new PlaySound(getActivity());
        playSound.loadHomeScreenSound();
        // A single Retrofit service serves every request on this screen.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        layoutDrawer = findViewById(R.id.layoutDrawer);
        if (Constant.isArabicLocal(this)) {
            layoutDrawer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            layoutDrawer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        TextView txtMenu = findViewById(R.id.txtMenu);
        txtMenu.setTypeface(AppUtils.getAppFont(this, APPFONT.TITLE));
        txtMenu.setOnClickListener(v -> {
            playSound.playSound(0);
            layoutDrawer.openDrawer(GravityCompat.START);
        });
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(AppUtils.getAppFont(this, APPFONT.TITLE));
        tvGems = findViewById(R.id.tvGems);
        tvGems.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        layoutSearch = findViewById(R.id.layoutSearch);
        etSearch = findViewById(R.id.etSearch);
        etSearch.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        // The keyboard's search action runs the keyword on the selected category again.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Any other action, or a search before a category exists, returns false so the default
            // handling still applies.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && searchCategory != null) {
                search(searchCategory);
                return true;
            }
            return false;
        });
        rvSearchCategory = findViewById(R.id.rvSearchCategory);
        rvSearchCategory.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvContent = findViewById(R.id.rvContent);
        rvContent.setLayoutManager(new LinearLayoutManager(this));

        // The order of these calls fixes both the drawer order and each position's entry, for
        // example position 2 gives sh_lessons. The premium entry is appended last, so positions 0
        // to 11 mean the same entry for free and paid accounts.
        ArrayList<MenuItem> menuItems = new ArrayList<>();
        addMenu(menuItems, R.string.sh_stories, R.drawable.stories);
        addMenu(menuItems, R.string.sh_search, R.drawable.icon_read);
        addMenu(menuItems, R.string.sh_lessons, R.drawable.lessons);
        addMenu(menuItems, R.string.sh_games, R.drawable.games);
        addMenu(menuItems, R.string.sh_assignments, R.drawable.exercises);
        addMenu(menuItems, R.string.sh_goals, R.drawable.done);
        addMenu(menuItems, R.string.sh_leaderboard, R.drawable.gold);
        addMenu(menuItems, R.string.sh_achievements, R.drawable.icon_star);
        addMenu(menuItems, R.string.sh_notifications, R.drawable.icon_placeholder);
        addMenu(menuItems, R.string.sh_favorites, R.drawable.icon_solve);
        addMenu(menuItems, R.string.sh_level, R.drawable.icon_record);
        addMenu(menuItems, R.string.sh_accounts, R.drawable.ic_user_def);
        // Only a free account is offered the premium plan.
        if (user.getFree().equalsIgnoreCase("1"))
            addMenu(menuItems, R.string.sh_premium, R.drawable.ic_premium_page1);
        RecyclerView rvNavigation = findViewById(R.id.rvNavigation);
        rvNavigation.setLayoutManager(new LinearLayoutManager(this));
        rvNavigation.setAdapter(new AdapterNavigation(getActivity(), menuItems) {
            @Override
            public void onClickItem(int position) {
                // NO_POSITION comes from a row that is no longer bound, so it maps to no entry.
                if (position == RecyclerView.NO_POSITION)
                    return;
                playSound.playSound(0);
                layoutDrawer.closeDrawer(GravityCompat.START);
                openMenu(menuNames.get(position));
            }
        });
    }

    /**
     * Both lists grow together, so index i in menuNames always names the MenuItem at index i.
     */
    private void addMenu(ArrayList<MenuItem> menuItems, int name, int icon) {
        menuNames.add(name);
        menuItems.add(new MenuItem(getString(name), icon));
    }

    /**
     * A notification for an exercise goes to BookExercisesActivity, which reads it for the book;
     * any other (a teacher message or class) opens the notification list where it is shown.
     */
    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            Notify notify = (Notify) getIntent().getExtras().getSerializable(KEY_NOTIFY);
            // A launch without this extra, or with a value that casts to null, leaves the stories
            // showing.
            if (notify == null)
                return;
            if (notify.getObject() != null && notify.getObject().getExercise() != null) {
                // The notification is passed on under the same key, so the exercise screen reads
                // it as-is.
                startActivity(new Intent(getActivity(), BookExercisesActivity.class).putExtra(KEY_NOTIFY, notify));
            } else {
                openMenu(R.string.sh_notifications);
            }
        }
    }

    /**
     * Entries that show a list set the title and swap the content adapter; the others start their
     * screen. Games, lessons and assignments are premium content: a free account gets
     * TryPremiumActivity for that type instead.
     */
    private void openMenu(int name) {
        // Maps each premium entry to the type TryPremiumActivity expects, for example sh_lessons
        // gives "video" and sh_premium gives "other". Every other entry gives null and is never
        // gated.
        String premiumType = name == R.string.sh_games ? "game" : name == R.string.sh_lessons ? "video"
                : name == R.string.sh_assignments ? "assignment" : name == R.string.sh_premium ? "other" : null;
        if (premiumType != null && user.getFree().equalsIgnoreCase("1")) {
            startActivity(new Intent(getActivity(), TryPremiumActivity.class).putExtra(TryPremiumActivity.KEY_TYPE, premiumType));
            return;
        }
        // Entries that leave this screen return here, before the title or the list is touched.
        switch (name) {
            case R.string.sh_favorites:
                startActivity(new Intent(getActivity(), FavoriteActivity.class));
                return;
            case R.string.sh_level:
                startActivity(new Intent(getActivity(), LeavingReason.class));
                return;
            case R.string.sh_accounts:
                // The parents' gate comes first; its RESULT_OK leads on to the accounts.
                startActivityForResult(new Intent(getActivity(), ParentOnlyActivity.class)
                        .putExtra("source", "accounts"), REQUEST_PARENT_ONLY);
                return;
        }
        // The header and list are reset before any request is sent, so the old list is gone while
        // the new one loads and stays empty if the request fails. Only the games and search cases
        // show the gems and the search bar again.
        tvTitle.setText(name);
        tvGems.setVisibility(View.GONE);
        layoutSearch.setVisibility(View.GONE);
        rvContent.setAdapter(null);
        switch (name) {
            case R.string.sh_stories:
                showStories();
                break;
            case R.string.sh_search:
                layoutSearch.setVisibility(View.VISIBLE);
                getSearchCategory();
                break;
            case R.string.sh_lessons:
                getLessons();
                break;
            case R.string.sh_games:
                tvGems.setVisibility(View.VISIBLE);
                getGames();
                break;
            case R.string.sh_assignments:
                // The "current" filter goes both to the request and to the adapter, so the list is
                // labelled by the same filter it was fetched with.
                enqueue(apiInterface.getAssignment("user", "getAssignments", "json", "current", user.getUserid(),
                        getString(R.string.version_name)), "getAssignment", list ->
                        rvContent.setAdapter(new AdapterAssignment(getActivity(), list, "current", playSound)));
                break;
            case R.string.sh_goals:
                getGoals();
                break;
            case R.string.sh_leaderboard:
                // The user id is sent as an int and the language as "ar" or "en" from getLanguage.
                // The empty click handler leaves leaderboard rows inert.
                enqueue(apiInterface.getLeaderboard("user", "getLeaderboard", Integer.parseInt(user.getUserid()), getLanguage(), "json"),
                        "getLeaderboard", list -> rvContent.setAdapter(new AdapterLeaderboards(getActivity(), list) {
                            @Override
                            public void onClickItem(int pos, ArrayList<LeaderResponse> phraseList) {
                            }
                        }));
                break;
            case R.string.sh_achievements:
                getAchievements();
                break;
            case R.string.sh_notifications:
                getNotifications();
                break;
        }
    }

    /**
     * The shelves are the categories that ProcessingActivity stored, each already holding its
     * books; a tapped book opens BookDetailsActivity.
     */
    private void showStories() {
        tvTitle.setText(R.string.sh_stories);
        // The shelves are read from SharedPrefer, not from the network, so this list needs no
        // request.
        rvContent.setAdapter(new AdapterBooksCategory(getActivity(), sharedPrefer.getBooksStoryList()) {
            @Override
            public void onClickItem(int position) {
                playSound.playSound(1);
            }
        });
    }

    /**
     * The lessons come as one list and are grouped into one shelf per category id, in the order the
     * categories first appear.
     */
    private void getLessons() {
        enqueue(apiInterface.getUserVideo("lesson", "getUserVideos", user.getUserid(), "json"), "getUserVideo", list -> {
            // A LinkedHashMap keeps the order in which categories first appear. For cids A, B, A
            // the result is shelf A with two videos, then shelf B with one. Each shelf's label
            // comes from the first video seen in it, in the current locale.
            LinkedHashMap<String, VideoCategory> categories = new LinkedHashMap<>();
            for (Video video : list) {
                if (!categories.containsKey(video.getCid()))
                    categories.put(video.getCid(), new VideoCategory(Constant.isArabicLocal(getActivity())
                            ? video.getLabelar() : video.getLabelen(), new ArrayList<>()));
                categories.get(video.getCid()).getVideoArrayList().add(video);
            }
            showVideos(new ArrayList<>(categories.values()));
        });
    }

    /**
     * Shared by the lessons entry and the lesson search, so both show the same shelf list.
     */
    private void showVideos(ArrayList<VideoCategory> categories) {
        rvContent.setAdapter(new AdapterVideoCategory(getActivity(), categories) {
            @Override
            public void onClickItem(int position) {
                playSound.playSound(1);
            }
        });
    }

    /**
     * The gem balance is fetched with the games. A tap on an unlocked game opens its details; the
     * unlock button of a locked one spends the gems and reloads both.
     */
    private void getGames() {
        // The gems and the games are separate requests that may answer in either order, and each
        // fills its own view.
        enqueue(apiInterface.getGems("user", "getGems", "json", "0", user.getUserid()), "getGems",
                gems -> tvGems.setText(String.format(getString(R.string.sh_gems), gems.getGems())));
        enqueue(apiInterface.getGames("play", "getGames", "json", "0", user.getUserid(), "mobile"), "getGames",
                list -> rvContent.setAdapter(new AdapterGames(getActivity(), list) {
                    @Override
                    public void onClickItem(int position, Games game) {
                        playSound.playSound(1);
                        // A null unlocked flag, or any value other than "1", counts as locked, so
                        // the tap tries to unlock the game.
                        if (game.getUnlocked() != null && game.getUnlocked().equalsIgnoreCase("1")) {
                            startActivity(new Intent(getActivity(), GameDetailsActivity.class)
                                    .putExtra(GameDetailsActivity.KEY_GAME, game));
                        } else {
                            unlockGame(game);
                        }
                    }
                }));
    }

    private void unlockGame(Games game) {
        enqueue(apiInterface.unlockGames("user", "unlockGames", "json", "0", user.getUserid(), game.getId()), "unlockGames", unlockGames -> {
            // Any result other than "failed", in any case, counts as success. The toast shows the
            // new balance, and getGames reloads both the gem count and the list so the game shows
            // as unlocked.
            if (!unlockGames.getResult().equalsIgnoreCase("failed")) {
                AppUtils.showToast(getActivity(), String.format(getString(R.string.sh_game_unlocked), unlockGames.getBalance()));
                getGames();
            } else {
                // A refusal shows the reason that the server gives.
                String reason = Constant.checkString(unlockGames.getReason());
                // The generic message is used when the server's reason is empty after
                // Constant.checkString.
                AppUtils.showToast(getActivity(), reason.isEmpty() ? getString(R.string.sh_unlock_failed) : reason);
            }
        });
    }

    /**
     * Collecting sends the goal's earned share of its reward that is not redeemed yet (the amount
     * AdapterGoal shows on the collect button), then shows the diamond badge and reloads the goals.
     */
    private void getGoals() {
        enqueue(apiInterface.getGoal("user", "getGoals", "json", user.getUserid()), "getGoal",
                list -> rvContent.setAdapter(new AdapterGoal(getActivity(), list) {
                    @Override
                    public void onClickCollect(int pos, Goal goal) {
                        playSound.playSound(1);
                        // Earned points are right / (right + wrong) * reward - redeemed, rounded.
                        // For example, right 3, wrong 1, reward 100 and redeemed 50 give 0.75 *
                        // 100 - 50 = 25. With right and wrong both 0 the ratio is NaN and
                        // Math.round gives 0.
                        float right = Float.parseFloat(goal.getRight());
                        long points = Math.round(right / (right + Float.parseFloat(goal.getWrong()))
                                * Float.parseFloat(goal.getReward()) - Float.parseFloat(goal.getRedeemed()));
                        enqueue(apiInterface.collectDiamond("user", "collectDiamond", "json", "0", user.getUserid(),
                                goal.getId(), String.valueOf(points)), "collectDiamond", unlockGames -> {
                            if (!unlockGames.getResult().equalsIgnoreCase("failed")) {
                                // The badge is parsed from JSON that sets only the icon to
                                // "diamond", so every other field keeps Gson's default. It goes to
                                // CollectDiamondActivity as a list of one.
                                ArrayList<AchievementsResponse> badge = new ArrayList<>(Collections.singletonList(
                                        new Gson().fromJson("{\"icon\":\"diamond\"}", AchievementsResponse.class)));
                                startActivity(new Intent(getActivity(), CollectDiamondActivity.class)
                                        .putExtra(CollectDiamondActivity.KEY_ACHIEVEMENT_LIST, badge));
                                // Reloads the goals so the collect button shows what is left after
                                // this collection.
                                getGoals();
                            } else {
                                AppUtils.showToast(getActivity(), String.format(getString(R.string.issue_collecting), unlockGames.getBalance()));
                            }
                        });
                    }
                }));
    }

    private void getAchievements() {
        enqueue(apiInterface.getAchievementsList("user", "getAchievements", Integer.parseInt(user.getUserid()), "json"),
                "getAchievementsList", list -> rvContent.setAdapter(new AdapterAchievement(getActivity(), list) {
                    @Override
                    public void onClickItem(int pos, ArrayList<AchievementsResponse> achievements) {
                        if (pos == RecyclerView.NO_POSITION)
                            return;
                        playSound.playSound(1);
                        // Only the tapped achievement is passed, wrapped in a list of one, because
                        // the screen takes a list.
                        startActivity(new Intent(getActivity(), ShowAchievementsActivity.class)
                                .putExtra(ShowAchievementsActivity.KEY_ACHIEVEMENT_LIST,
                                        new ArrayList<>(Collections.singletonList(achievements.get(pos)))));
                    }
                }));
    }

    /**
     * A teacher message opens ReadMessageActivity; a class or an assessment is a link that
     * RemoteClassWebActivity opens.
     */
    private void getNotifications() {
        enqueue(apiInterface.getNotification("user", "getNotifications", "json", "0", user.getUserid(), "all"),
                "getNotification", list -> rvContent.setAdapter(new AdapterNotification(getActivity(), list, playSound) {
                    @Override
                    public void onClickItem(int pos) {
                        if (pos == RecyclerView.NO_POSITION)
                            return;
                        playSound.playSound(1);
                        Notification notification = list.get(pos);
                        // The type is compared ignoring case. Anything that is not "message" goes
                        // to the web screen.
                        if (notification.getType().equalsIgnoreCase("message")) {
                            startActivity(new Intent(getActivity(), ReadMessageActivity.class)
                                    .putExtra(ReadMessageActivity.KEY_NOTIFICATION, notification));
                        } else {
                            startActivity(new Intent(getActivity(), RemoteClassWebActivity.class)
                                    .putExtra(RemoteClassWebActivity.KEY_NOTIFICATION, notification));
                        }
                    }
                }));
    }

    /**
     * The category chips come first and the first one is searched straight away with the keyword
     * field as it is.
     */
    private void getSearchCategory() {
        enqueue(apiInterface.getSearchCategory("search", "getCategories", "json", 0, "all"), "getSearchCategory", list -> {
            // The adapter is told the first key as the selected chip, or null when the list is
            // empty.
            rvSearchCategory.setAdapter(new AdapterSearchCatItem(getActivity(), list, list.isEmpty() ? null : list.get(0).getKey()) {
                @Override
                public void onClickItem(int position) {
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    playSound.playSound(0);
                    // The tapped key is passed to the adapter so that chip becomes the selected
                    // one before its search runs.
                    notifyDataSetChanged(list.get(position).getKey());
                    search(list.get(position));
                }
            });
            // An empty category list leaves no chips and runs no search.
            if (!list.isEmpty())
                search(list.get(0));
        });
    }

    /**
     * A "lesson" category is searched among the lessons and shown as one lesson shelf; any other
     * among the stories, whose shelves are filled from the books stored on the device.
     */
    private void search(SearchCategory category) {
        // Stored so the keyboard's search action can rerun this category with a new keyword.
        searchCategory = category;
        // The keyword is trimmed, and an empty keyword is still sent.
        String keyword = etSearch.getText().toString().trim();
        // A null type fails this comparison and so is searched among the stories.
        if ("lesson".equalsIgnoreCase(category.getType())) {
            enqueue(apiInterface.getSearchCategoryByVideo("search", "lessons", category.getKey(), user.getUserid(), "json", keyword),
                    "getSearchCategoryByVideo", list -> showVideos(new ArrayList<>(Collections.singletonList(new VideoCategory(
                            Constant.isArabicLocal(getActivity()) ? category.getLabelar() : category.getLabelen(), list)))));
        } else {
            enqueue(apiInterface.getSearchCategoryByBook("search", "stories", category.getKey(), "json", keyword),
                    "getSearchCategoryByBook", list -> {
                        for (BookCategory bookCategory : list) {
                            // catbooks holds comma-separated category ids, and their books are
                            // loaded from the device. A null value leaves that shelf's book list
                            // as the server sent it.
                            if (bookCategory.getCatbooks() != null)
                                bookCategory.setBooklist(Books.getAllBookByCatIDs(getActivity(), bookCategory.getCatbooks().split(","), true, true));
                        }
                        rvContent.setAdapter(new AdapterBooksCategory(getActivity(), list) {
                            @Override
                            public void onClickItem(int position) {
                                playSound.playSound(1);
                            }
                        });
                    });
        }
    }

    /**
     * The years-of-study dialog is shown only when the server answers that no value is set.
     */
    private void checkYos() {
        enqueue(apiInterface.checkyos("user", "checkyos", user.getUserid(), "json"), "checkyos", responseData -> {
            // Constant.checkString is applied first, so the dialog opens only when the value comes
            // back empty.
            if (Constant.checkString(responseData.getYos()).isEmpty())
                new CustomCheckYosDialog(getActivity(), false, user).show();
        });
    }

    /**
     * Same rule as the other screens: "ar" when the stored language contains "ar_AE", else "en".
     */
    private String getLanguage() {
        return sharedPrefer.getPreLang().contains("ar_AE") ? "ar" : "en";
    }

    /**
     * Sends one request of this screen. A body with code 200 goes to onBody; anything else shows
     * the error toast and is logged under the call's name.
     */
    private <T> void enqueue(Call<T> call, String name, Consumer<T> onBody) {
        // Without a network the request is never sent and onBody is never called, so the list
        // stays as openMenu left it.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Only a 200 with a body reaches onBody. A 204 or a 404, for example, shows the
                // error toast instead.
                if (response.body() != null && response.code() == 200) {
                    // An exception thrown inside onBody is caught here, shown as the error toast
                    // and logged with the call's name.
                    try {
                        onBody.accept(response.body());
                    } catch (Exception e) {
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log(TAG + " " + name + " => onResponse => Exception => " + e.getLocalizedMessage());
                    }
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                    FirebaseCrashlytics.getInstance().log(TAG + " " + name + " => onResponse => response.body() == null");
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                FirebaseCrashlytics.getInstance().log(TAG + " " + name + " => onFailure => " + t.getLocalizedMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The accounts screen opens only when the gate returns RESULT_OK. This screen then
        // finishes, so it is no longer behind the accounts screen.
        if (requestCode == REQUEST_PARENT_ONLY && resultCode == RESULT_OK) {
            startActivity(new Intent(getActivity(), AccountsActivity.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first, so back closes the menu before it leaves the
        // screen.
        if (layoutDrawer.isDrawerOpen(GravityCompat.START))
            layoutDrawer.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        Constant.setLocal(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the home screen sounds loaded in findViewById.
        playSound.releaseSoundPool();
        super.onDestroy();
    }

    private Context getActivity() {
        // Used as the Context for intents, toasts and adapters, including from inside the
        // anonymous callbacks.
        return HomeActivity.this;
    }
}
