/*
 * Covers the games menu of HomeActivity through GameDetailsActivity to play and the leaderboard,
 * using LessonsTest's home, openMenu and item helpers. The first test spends gems to unlock one
 * game, sees a costlier unlock refused, then favourites, reviews, shares, ranks and plays an
 * unlocked game, checking the server's state after each step. The second feeds one game with three
 * values of "unlocked" to both an AdapterGames list and GameDetailsActivity and asserts that they
 * agree on whether it is locked. The third checks the package of the share chooser broadcast.
 */
package com.norvora.school.ui.activities;

import static com.norvora.school.ui.activities.LessonsTest.home;
import static com.norvora.school.ui.activities.LessonsTest.item;
import static com.norvora.school.ui.activities.LessonsTest.openMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.network.model.Games;
import com.norvora.school.ui.adapter.AdapterGames;
import com.google.gson.Gson;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** Job 24, games: the games list of HomeActivity (unlock by gems) → GameDetailsActivity → play, leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    /**
     * No sign-in here; tests sign in through LessonsTest.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
    }

    /**
     * Only the first test sets the premium flag, but it is reset after every test so that it never
     * carries over.
     */
    @After
    public void tearDown() {
        Purchases.setTestPremium(false);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void gemsUnlockAGameAndAnUnlockedOneShowsItsDetailsPlaysAndRanks() throws Exception {
        // Set before home() so the games screen starts with premium.
        Purchases.setTestPremium(true);
        HomeActivity home = home();
        // Menu position 3 is the games list; the account starts with 40 gems.
        RecyclerView games = openMenu(home, 3);
        TextView gems = home.findViewById(R.id.tvGems);
        AppHost.idleUntil(() -> gems.getText().toString().contains("40"), 5000);
        assertEquals("Gems: 40", gems.getText().toString());

        // Word Builder (10 gems) is locked: its card refuses, its unlock button spends the gems.
        View wordBuilder = item(games, 1);
        // The unlock overlay shows on a locked card, and tapping the card only shows a toast.
        assertEquals(View.VISIBLE, wordBuilder.findViewById(R.id.layoutUnlock).getVisibility());
        wordBuilder.findViewById(R.id.layoutMain).performClick();
        assertEquals(home.getString(R.string.you_need_to_unlock_game_first), ShadowToast.getTextOfLatestToast());
        // 40 − 10 = 30: the toast, the account and its "_games" list (which now holds id 302) must
        // all agree.
        wordBuilder.findViewById(R.id.layoutConvetGems).performClick();
        AppHost.idleUntil(() -> gems.getText().toString().contains("30"), 5000);
        assertEquals("Game unlocked. Gems left: 30", ShadowToast.getTextOfLatestToast());
        assertEquals(30, AppHost.account("sara").get("_gems").getAsInt());
        assertTrue(AppHost.account("sara").getAsJsonArray("_games").toString().contains("302"));
        // The card is fetched again on each check because the list rebinds after the unlock.
        AppHost.idleUntil(() -> item(games, 1).findViewById(R.id.layoutUnlock).getVisibility() == View.GONE, 5000);

        // Space Race costs 50: the server refuses, and its reason is shown.
        item(games, 2).findViewById(R.id.layoutConvetGems).performClick();
        // 50 is more than the 30 held, so the server refuses, its reason text becomes the toast
        // and the gems stay at 30.
        AppHost.idleUntil(() -> "needs 50 gems, has 30".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("needs 50 gems, has 30", ShadowToast.getTextOfLatestToast());
        assertEquals(30, AppHost.account("sara").get("_gems").getAsInt());

        // Memory Match: top score 80, comments, favourite, review, share, leaderboard, play.
        item(games, 0).findViewById(R.id.layoutMain).performClick();
        Activity details = AppHost.next(5000);
        assertEquals(GameDetailsActivity.class, details.getClass());
        // The top score is read from the whole window, wherever the layout places it.
        assertEquals("80", text(details.getWindow().getDecorView(), R.id.tvScore));
        RecyclerView comments = details.findViewById(R.id.rvComments);
        assertEquals("I found all the pairs!", text(item(comments, 0), R.id.tvComment));

        details.findViewById(R.id.imgFavorite).performClick();
        // Matches the favourite's exact JSON text, so the check depends on the field order uid,
        // id, type in the server's state.
        assertTrue(AppHost.idleUntil(() -> state().contains("{\"uid\":\"1\",\"id\":\"301\",\"type\":\"game\"}"), 5000));
        details.findViewById(R.id.layoutLeaveReview).performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        ((EditText) review.findViewById(R.id.edtReview)).setText("So many pairs");
        review.findViewById(R.id.btnSubmit).performClick();
        // The review is stored with the game id as "_item" and the language "en".
        assertTrue(AppHost.idleUntil(() -> state().contains("\"_item\":\"301\",\"_lang\":\"en\",\"comment\":\"So many pairs\""), 5000));
        details.findViewById(R.id.shareBtn).performClick();
        AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        // Sharing starts a chooser intent.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        details.findViewById(R.id.layoutLeaderboard).performClick();
        Activity board = AppHost.next(5000);
        assertEquals(GameLeaderboardsActivity.class, board.getClass());
        RecyclerView ranks = board.findViewById(R.id.rvLeaderboards);
        // Ranks are listed from the highest score down: 80, then 50.
        assertEquals("80", text(item(ranks, 0), R.id.txtEscore));
        assertEquals("50", text(item(ranks, 1), R.id.txtEscore));

        details.findViewById(R.id.layoutPlayGame).performClick();
        Activity play = AppHost.next(5000);
        assertEquals(GameWebActivity.class, play.getClass());
        String url = shadowOf((WebView) play.findViewById(R.id.webView)).getLastLoadedUrl();
        // The game URL is built from the server's base URL and ends with the game's id.
        assertTrue(url, url.startsWith(AppHost.server().baseUrl()) && url.contains("page=play&task=getGame") && url.endsWith("&id=301"));
        // The details screen closes when the game starts.
        assertTrue(details.isFinishing());
    }

    /**
     * The list's rule (locked unless "1") against the details' rule (locked when null or "0"), for
     * what the server sends ("1", "0") and a game without the field: both screens agree.
     */
    @Test
    public void theListAndTheDetailsAgreeOnWhichGamesAreLocked() throws Exception {
        LessonsTest.login();
        // Inserted raw into the JSON: the string "1", the string "0" and a JSON null for the
        // field.
        for (String unlocked : new String[]{"\"1\"", "\"0\"", "null"}) {
            Games game = new Gson().fromJson("{\"id\":\"302\",\"title\":\"Word Builder\",\"cover\":\"//games.example/302.png\",\"price\":\"10\",\"maxscore\":\"30\",\"unlocked\":" + unlocked + "}", Games.class);

            // A plain activity hosts a lone list, so only AdapterGames decides the lock.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            RecyclerView list = new RecyclerView(host);
            list.setLayoutManager(new LinearLayoutManager(host));
            ArrayList<Games> opened = new ArrayList<>();
            // The override records a click only if the adapter lets it through, so an empty list
            // means locked.
            list.setAdapter(new AdapterGames(host, new ArrayList<>(Collections.singletonList(game))) {
                @Override
                public void onClickItem(int position, Games g) {
                    opened.add(g);
                }
            });
            host.setContentView(list, new LinearLayout.LayoutParams(-1, -1));
            View card = item(list, 0);
            card.findViewById(R.id.layoutMain).performClick();
            boolean listLocked = opened.isEmpty();
            // The overlay must match the click rule.
            assertEquals(listLocked, card.findViewById(R.id.layoutUnlock).getVisibility() == View.VISIBLE);

            Activity details = Robolectric.buildActivity(GameDetailsActivity.class,
                    new Intent(host, GameDetailsActivity.class).putExtra(GameDetailsActivity.KEY_GAME, game)).setup().get();
            // Cleared so that only an intent from the play tap can be read below.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            details.findViewById(R.id.layoutPlayGame).performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            boolean detailsLocked = started == null;
            // The message names the input and the started intent when the two screens disagree.
            assertEquals(unlocked + " " + started, listLocked, detailsLocked);
            if (detailsLocked) {
                assertEquals(details.getString(R.string.you_need_to_unlock_game_first), ShadowToast.getTextOfLatestToast());
                // A locked game's play label is grey, and tapping it shows the unlock toast.
                assertEquals(details.getColor(R.color.gray), ((TextView) details.findViewById(R.id.tvPlayGame)).getCurrentTextColor());
            } else {
                assertEquals(GameWebActivity.class.getName(), started.getComponent().getClassName());
            }
        }
    }

    /**
     * Turns state()'s IOException into an AssertionError so the call can be used inside the
     * idleUntil conditions.
     */
    private static String state() {
        try {
            return AppHost.server().state().toString();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }


    /** The share chooser, with the sender of the share callback, goes to no other app. */
    @Test
    public void theShareChooserIsNotBroadcastToOtherApps() throws Exception {
        LessonsTest.login();
        // An unlocked game is enough for the share button to run.
        Games game = new Gson().fromJson("{\"id\":\"302\",\"title\":\"Word Builder\",\"cover\":\"//games.example/302.png\",\"price\":\"10\",\"maxscore\":\"30\",\"unlocked\":\"1\"}", Games.class);
        Activity details = Robolectric.buildActivity(GameDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GameDetailsActivity.class).putExtra(GameDetailsActivity.KEY_GAME, game)).setup().get();
        details.findViewById(R.id.shareBtn).performClick();
        // Any ACTION_CHOOSER broadcast must name the app's own package.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_CHOOSER.equals(sent.getAction())) {
                assertEquals(details.getPackageName(), sent.getPackage());
            }
        }
    }
}
