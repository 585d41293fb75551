/*
 * Opens the leaderboard and achievements entries of HomeActivity through `GoalsTest.menu` and
 * checks what they show against the AppHost server state. The expected row counts are worked out
 * from the same state the server uses: enabled accounts with a first name for the leaderboard, and
 * earned entries for uid "7" for the achievements. Further tests check that an achievement row
 * opens its page and that the back button closes it. They also check that in Arabic the page
 * layout is mirrored while its texts are turned back, and that the page started without extras
 * closes.
 */
package com.norvora.school.ui.activities;

import static com.norvora.school.AppHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvora.school.AppHost;
import com.norvora.school.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 28: HomeActivity's leaderboard (AdapterLeaderboards) and achievements (AdapterAchievement → ShowAchievementsActivity). */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardAchievementsTest {

    /**
     * Rebuilt in setUp before every test.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
        AppHost.media();
        home = AppHost.home("7", "maya", "tok-maya-2f9d");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theLeaderboardListsTheChildrenByScoreWithMedalsForTheFirstThree() throws Exception {
        int children = 0;
        JsonObject maya = null;
        for (JsonElement e : AppHost.server().state().getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            // An account counts as a leaderboard row only when enabled is "1" and its first name
            // is not empty.
            children += a.get("enabled").getAsString().equals("1") && !a.get("firstname").getAsString().isEmpty() ? 1 : 0;
            // Keeps the last account whose username matches, so its score can be compared with the
            // top row.
            maya = a.get("username").getAsString().equals("maya") ? a : maya;
        }
        RecyclerView board = GoalsTest.menu(home, R.string.sh_leaderboard);
        assertEquals(children, board.getAdapter().getItemCount());

        // The top row is expected to be the test user, with both scores shown and the medal icon
        // visible.
        View top = row(board, 0);
        assertEquals("Maya", text(top, R.id.txtName));
        assertEquals(maya.get("score").getAsString(), text(top, R.id.txtScore));
        assertEquals(maya.get("pscore").getAsString(), text(top, R.id.txtPscore));
        assertEquals(View.VISIBLE, top.findViewById(R.id.iconType).getVisibility());
        assertEquals("Sara", text(row(board, 1), R.id.txtName));
        View fourth = row(board, 3);
        // From the fourth row on there is no medal, and the index is counted from 1, so the fourth
        // row shows "4".
        assertEquals(View.GONE, fourth.findViewById(R.id.iconType).getVisibility());
        assertEquals("4", text(fourth, R.id.txtIndex));
    }

    @Test
    public void theAchievementsListTheEarnedOnesAndATapOpensItsPage() throws Exception {
        RecyclerView achievements = GoalsTest.menu(home, R.string.sh_achievements);
        int earned = 0;
        for (JsonElement e : AppHost.server().state().getAsJsonArray("earned")) {
            // Counts only the earned records of uid "7", the user logged in at setup.
            earned += e.getAsJsonObject().get("uid").getAsString().equals("7") ? 1 : 0;
        }
        assertEquals(earned, achievements.getAdapter().getItemCount());
        View first = row(achievements, 0);
        assertEquals("First Story", text(first, R.id.tvName));

        first.findViewById(R.id.layoutMain).performClick();
        Activity page = AppHost.next(3000);
        assertEquals(ShowAchievementsActivity.class, page.getClass());
        // The title view may not exist until the page has loaded its content, so the test waits
        // for it before reading.
        AppHost.idleUntil(() -> page.findViewById(R.id.txtTitle) != null, 3000);
        assertEquals("First Story", text(page.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals("You finished your first story quiz.", text(page.getWindow().getDecorView(), R.id.txtDescription));

        page.findViewById(R.id.imgBack).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void inArabicTheAchievementPageIsMirroredButItsTextsAreNot() throws Exception {
        com.norvora.school.utils.SharedPrefer prefs = new com.norvora.school.utils.SharedPrefer(home);
        com.norvora.school.network.model.User user = prefs.getUser();
        user.setLocale("ar_AE");
        // The locale is saved before the page is opened, so the page picks it up when it is
        // created.
        prefs.setUser(user);
        row(GoalsTest.menu(home, R.string.sh_achievements), 0).findViewById(R.id.layoutMain).performClick();
        Activity page = AppHost.next(3000);
        AppHost.idleUntil(() -> page.findViewById(R.id.txtTitle) != null, 3000);
        View layout = page.findViewById(R.id.pageLayout);
        assertEquals(180f, layout.getRotationY(), 0);
        for (int id : new int[]{R.id.txtTitle, R.id.txtDescription}) {
            // Each text's rotation added to the layout's must be a multiple of 360: 180 + 180 =
            // 360, and 360 % 360 = 0, so the text is turned back and reads normally.
            assertEquals(0f, (layout.getRotationY() + page.findViewById(id).getRotationY()) % 360, 0);
        }
    }

    @Test
    public void theAchievementScreenWithoutItsListCloses() {
        // Started with no extras and taken through setup and destroy, the page is expected to have
        // called finish on itself.
        assertTrue(Robolectric.buildActivity(ShowAchievementsActivity.class).setup().destroy().get().isFinishing());
    }
}
