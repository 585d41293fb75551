/*
 * Runs the goals list of the home screen under Robolectric against the AppHost test server and
 * checks it against the server's stored goal progress. `menu` opens a navigation entry by its
 * label and waits for the content list to get a new adapter. `progress` reads one goal's record
 * for user "7" from the server state. The tests check three things: a goal's start button opens
 * the web exercises page for that goal id, collect sends the reward and updates the stored
 * progress, and collect appears only when the earned share less the redeemed amount is at least
 * one.
 */
package com.norvora.school.ui.activities;

import static com.norvora.school.AppHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.network.model.AchievementsResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Job 27, goals: HomeActivity's goals list (AdapterGoal), a goal's exercises and collecting its reward. */
@RunWith(RobolectricTestRunner.class)
public class GoalsTest {

    /**
     * Rebuilt in setUp before every test, so no test sees the screen state another test left
     * behind.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        // These run before AppHost.home, so the home screen opens against this test's device,
        // server and media.
        AppHost.newDevice();
        AppHost.server();
        AppHost.media();
        // Maya's school gives her goals: 701 (8 right, 2 wrong of a 10 reward), 702 (not started), 703 (5 right, 5 of 5 collected).
        home = AppHost.home("7", "maya", "tok-maya-2f9d");
    }

    /** Taps the entry of Home's navigation menu with that name, and waits for the list it loads. */
    static RecyclerView menu(Activity home, int name) {
        RecyclerView nav = home.findViewById(R.id.rvNavigation);
        // Waits at most 3000 ms for the menu's first row to be laid out before the entries are
        // counted and read.
        AppHost.idleUntil(() -> nav.findViewHolderForAdapterPosition(0) != null, 3000);
        for (int i = 0; i < nav.getAdapter().getItemCount(); i++) {
            // Scrolling to each position lays out entries that start off screen, so every position
            // gets a view holder before its label is read.
            nav.scrollToPosition(i);
            // A copy of the loop index, because the lambda can only capture an effectively final
            // local.
            int at = i;
            AppHost.idleUntil(() -> nav.findViewHolderForAdapterPosition(at) != null, 3000);
            View item = nav.findViewHolderForAdapterPosition(i).itemView;
            // Compares with the resource string rather than a literal, so the match follows
            // whatever language the app shows.
            if (((TextView) item.findViewById(R.id.tvName)).getText().toString().equals(home.getString(name))) {
                RecyclerView content = home.findViewById(R.id.rvContent);
                // The current adapter is kept so the wait below can tell the newly loaded list
                // from the list already on screen.
                RecyclerView.Adapter<?> before = content.getAdapter();
                item.findViewById(R.id.layoutMain).performClick();
                // Both conditions must hold within 5000 ms: the content list has a different
                // adapter instance, and its first row is bound.
                AppHost.idleUntil(() -> content.getAdapter() != before && content.findViewHolderForAdapterPosition(0) != null, 5000);
                return content;
            }
        }
        // Reached only when no entry's label matches, after every position has been scrolled to.
        throw new AssertionError("no menu entry " + home.getString(name));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static JsonObject progress(String gid) throws Exception {
        // A linear scan that returns the first record with uid "7" and the given gid, or null when
        // there is none, as for a goal with no progress.
        for (JsonElement e : AppHost.server().state().getAsJsonArray("goalProgress")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("uid").getAsString().equals("7") && p.get("gid").getAsString().equals(gid)) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void startOpensTheGoalsExercisesAndCollectSendsTheRewardAndShowsTheDiamond() throws Exception {
        RecyclerView goals = menu(home, R.string.sh_goals);
        assertEquals(3, goals.getAdapter().getItemCount());

        // Each goal's start opens the goal-driven exercises of that goal.
        for (int i = 0; i < 2; i++) {
            // Only rows 0 and 1 are tapped, so i = 0 expects gid 701 and i = 1 expects gid 702.
            row(goals, i).findViewById(R.id.layoutStartNow).performClick();
            Activity web = AppHost.next(3000);
            assertEquals(VocabularyExercisesWebActivity.class, web.getClass());
            assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl()
                    .endsWith("caller.php?page=mobilexercise&task=exercises&format=html&uid=7&gid=" + (701 + i)));
        }

        View first = row(goals, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.layoutCollect).getVisibility());
        // The shown amount is right / (right + wrong) × reward − redeemed; with 8 right, 2 wrong
        // and a reward of 10 that is 8 / 10 × 10 = 8.
        assertEquals("8", text(first, R.id.txtCollectDiamond));
        first.findViewById(R.id.layoutCollect).performClick();
        Activity diamond = AppHost.next(5000);
        assertEquals(CollectDiamondActivity.class, diamond.getClass());
        // The diamond screen receives its badge as a serializable ArrayList whose first entry is
        // an AchievementsResponse.
        ArrayList<?> badge = (ArrayList<?>) diamond.getIntent().getSerializableExtra(CollectDiamondActivity.KEY_ACHIEVEMENT_LIST);
        assertEquals("diamond", ((AchievementsResponse) badge.get(0)).getIcon());
        // The server now records the 8 diamonds as redeemed, so the same share cannot be collected
        // a second time.
        assertEquals(8, progress("701").get("redeemed").getAsInt());

        // The list comes again: 8 of the 10 are collected, so the 2 left are the prize.
        AppHost.idleUntil(() -> goals.findViewHolderForAdapterPosition(0) != null
                && goals.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutCollect).getVisibility() == View.GONE, 5000);
        // The row is fetched again, because the list is bound anew after collecting and the
        // earlier view may no longer be the one shown.
        assertEquals("2", text(row(goals, 0), R.id.txtPriceDiamond));
    }

    @Test
    public void theDiamondScreenWithoutItsBadgeCloses() {
        // The screen is started with no extras and then taken through setup and destroy; the test
        // expects that it has called finish on itself.
        assertTrue(Robolectric.buildActivity(CollectDiamondActivity.class).setup().destroy().get().isFinishing());
    }

    @Test
    public void collectShowsOnlyWhenTheEarnedShareLessTheRedeemedIsAtLeastOne() throws Exception {
        RecyclerView goals = menu(home, R.string.sh_goals);
        // 703: 5/5 of 5 earned and 5 redeemed leaves 0, so the (0) prize shows instead of collect.
        View done = row(goals, 2);
        assertEquals(View.GONE, done.findViewById(R.id.layoutCollect).getVisibility());
        assertEquals("0", text(done, R.id.txtPriceDiamond));

        // 702, not started: nothing earned, the whole reward of 20 is the prize.
        View fresh = row(goals, 1);
        // A goal with no progress record counts as 0 right. The checks in the if block run only
        // while the server holds no right answers for 702.
        int right = progress("702") == null ? 0 : progress("702").get("right").getAsInt();
        if (right == 0) {
            assertEquals(View.GONE, fresh.findViewById(R.id.layoutCollect).getVisibility());
            assertEquals("20", text(fresh, R.id.txtPriceDiamond));
        }

        // One right and one wrong answer on the goal's page (Science: "Why Is the Sky Blue?") earn half of 20.
        String page = AppHost.server().baseUrl().replaceAll("/+$", "") + "/caller.php?page=mobilexercise&task=answer&format=html&uid=7&gid=702";
        ExercisesTest.get(page + "&q=0&ok=1");
        ExercisesTest.get(page + "&q=1&ok=0");
        JsonObject p = progress("702");
        // getAsFloat makes the division fractional; integer division would turn 1 / 2 into 0. With
        // 1 right, 1 wrong and nothing redeemed this gives 1 / 2 × 20 − 0 = 10.
        float earned = p.get("right").getAsFloat() / (p.get("right").getAsInt() + p.get("wrong").getAsInt()) * 20 - p.get("redeemed").getAsInt();
        // The menu is opened again so the list is reloaded with the new answers, and row 1 is
        // taken from that new list.
        goals = menu(home, R.string.sh_goals);
        fresh = row(goals, 1);
        assertTrue(earned >= 1);
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.layoutCollect).getVisibility());
        // The label shows the earned amount rounded with Math.round, so 10.0 is shown as "10".
        assertEquals(String.valueOf(Math.round(earned)), text(fresh, R.id.txtCollectDiamond));
    }
}
