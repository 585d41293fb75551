/*
 * Drives the navigation drawer of HomeActivity against the AppHost test server. `tap` opens the
 * drawer and clicks the entry that carries a given label. `shows` also checks the title and waits
 * until the content list holds an adapter of the expected type with at least one row. `started`
 * lets the looper run briefly and then takes the next activity intent the application started. The
 * tests check where each entry leads, the parents' gate in front of accounts, and what happens
 * when the device is offline.
 */
package com.norvora.school.ui.activities;

import static com.norvora.school.AppHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.ui.adapter.AdapterAchievement;
import com.norvora.school.ui.adapter.AdapterBooksCategory;
import com.norvora.school.ui.adapter.AdapterGoal;
import com.norvora.school.ui.adapter.AdapterLeaderboards;
import com.norvora.school.ui.adapter.AdapterNotification;
import com.norvora.school.ui.adapter.AdapterSearchCatItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 14, HomeActivity: its drawer menu shows each part in the content list or opens its screen;
 * games, lessons, assignments and premium send a free account to TryPremiumActivity, and the
 * accounts entry passes the parents' gate before it leads back to the saved accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
    }

    /** Opens the drawer and taps the entry with this name. */
    private static void tap(HomeActivity home, int name) {
        // The drawer is opened first on each call, so the entries are shown whatever state an
        // earlier tap left.
        home.findViewById(R.id.txtMenu).performClick();
        RecyclerView menu = home.findViewById(R.id.rvNavigation);
        for (int position = 0; position < menu.getAdapter().getItemCount(); position++) {
            // AppHost.row gives each position's view; the first entry whose label equals the
            // resource text is clicked on its whole row.
            View row = row(menu, position);
            if (((TextView) row.findViewById(R.id.tvName)).getText().toString().equals(home.getString(name))) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no menu entry " + home.getString(name));
    }

    /** Taps the entry and waits until the content list holds an adapter of that type. */
    private static void shows(HomeActivity home, int name, Class<?> adapter) {
        tap(home, name);
        // The title is checked right after the tap with no wait, so it must already be set when
        // the click returns.
        assertEquals(home.getString(name), ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView content = home.findViewById(R.id.rvContent);
        // The entry's name is the failure message, so a timeout says which entry failed; the list
        // must have the right adapter type and at least one row within 10000 ms.
        assertTrue(home.getString(name), AppHost.idleUntil(() -> adapter.isInstance(content.getAdapter())
                && content.getAdapter().getItemCount() > 0, 10000));
    }

    private static Intent started() {
        // The condition is never true, so this only runs the loopers for 200 ms to let pending
        // starts happen; getNextStartedActivity then takes the intent off the queue.
        AppHost.idleUntil(() -> false, 200);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eachMenuEntryOpensItsPart() throws Exception {
        HomeActivity home = AppHost.home("7", "maya", "tok-maya-2f9d");
        // Home starts on the story shelves that Processing stored.
        RecyclerView content = home.findViewById(R.id.rvContent);
        // Before any tap, the content list already holds the story shelves.
        assertTrue(content.getAdapter() instanceof AdapterBooksCategory);
        assertTrue(content.getAdapter().getItemCount() > 0);

        shows(home, R.string.sh_goals, AdapterGoal.class);
        shows(home, R.string.sh_leaderboard, AdapterLeaderboards.class);
        shows(home, R.string.sh_achievements, AdapterAchievement.class);
        shows(home, R.string.sh_notifications, AdapterNotification.class);
        shows(home, R.string.sh_stories, AdapterBooksCategory.class);
        tap(home, R.string.sh_search);
        // Search does not replace the content list; it shows the search layout and fills the
        // category chips instead.
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutSearch).getVisibility());
        RecyclerView chips = home.findViewById(R.id.rvSearchCategory);
        assertTrue(AppHost.idleUntil(() -> chips.getAdapter() instanceof AdapterSearchCatItem, 10000));

        tap(home, R.string.sh_favorites);
        assertEquals(FavoriteActivity.class, AppHost.next(10000).getClass());
        tap(home, R.string.sh_level);
        assertEquals(LeavingReason.class, AppHost.next(10000).getClass());

        // Premium content: a free account is offered the plan for that kind instead.
        int[] names = {R.string.sh_lessons, R.string.sh_games, R.string.sh_assignments, R.string.sh_premium};
        // Paired with names by index: lessons → "video", games → "game", assignments →
        // "assignment", premium → "other".
        String[] types = {"video", "game", "assignment", "other"};
        for (int i = 0; i < names.length; i++) {
            tap(home, names[i]);
            Intent intent = started();
            assertEquals(TryPremiumActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(types[i], intent.getStringExtra(TryPremiumActivity.KEY_TYPE));
        }
    }

    @Test
    public void theAccountsEntryPassesTheParentsGateBackToTheSavedAccounts() throws Exception {
        HomeActivity home = AppHost.home("7", "maya", "tok-maya-2f9d");
        tap(home, R.string.sh_accounts);
        // peek leaves the intent in the queue. It is kept so the gate's result can be handed back
        // to home against the request that started it.
        Intent gateIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ParentOnlyActivity gate = (ParentOnlyActivity) AppHost.next(10000);
        assertEquals("accounts", gate.getIntent().getStringExtra("source"));

        // The two numbers shown as words are the answer, one digit each.
        String[] words = ((TextView) gate.findViewById(R.id.tvDigit)).getText().toString().split(", ");
        int[] digits = {R.id.rlNum1, R.id.rlNum2, R.id.rlNum3, R.id.rlNum4, R.id.rlNum5};
        java.util.List<String> numbers = java.util.Arrays.asList("One", "Two", "Three", "Four", "Five");
        // Each word's index in the list picks the button, so "Three, One" taps rlNum3 and then
        // rlNum1. A word outside One to Five gives index −1 and an out-of-bounds error.
        gate.findViewById(digits[numbers.indexOf(words[0])]).performClick();
        gate.findViewById(digits[numbers.indexOf(words[1])]).performClick();
        assertTrue(gate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());

        // Robolectric does not pass a result between activities by itself, so the gate's result
        // code and intent are delivered to home by hand.
        shadowOf(home).receiveResult(gateIntent, shadowOf(gate).getResultCode(), shadowOf(gate).getResultIntent());
        assertEquals(AccountsActivity.class, AppHost.next(10000).getClass());
        // Home finishes once it moves on to the accounts screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void offlineAnEntryOnlySaysSo() throws Exception {
        HomeActivity home = AppHost.home("7", "maya", "tok-maya-2f9d");
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the connectivity check sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(home, R.string.sh_goals);
        // The looper runs for 500 ms so the toast can be posted before it is read.
        AppHost.idleUntil(() -> false, 500);
        assertEquals(home.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        // When offline, the entry leaves the content list with no adapter, and home stays open.
        assertNull(((RecyclerView) home.findViewById(R.id.rvContent)).getAdapter());
        assertFalse(home.isFinishing());
    }
}
