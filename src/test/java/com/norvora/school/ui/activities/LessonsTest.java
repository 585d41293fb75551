/*
 * Drives the lessons path under Robolectric against the test server that AppHost provides: a saved
 * account is logged in, Home's menu opens the lessons shelf, and one lesson's details screen is
 * exercised. Each action on the details screen is then confirmed either in the server's JSON state
 * or in the intent or URL it produces. The static helpers login, home, openMenu and item are meant
 * to be chained in that order, and package visibility lets other tests here call them. tearDown
 * clears the premium flag, which the first test sets before logging in.
 */
package com.norvora.school.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.google.gson.JsonElement;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import android.content.ComponentName;
import android.content.IntentSender;
import com.google.gson.Gson;
import com.norvora.school.network.model.Video;
import org.robolectric.shadows.ShadowLooper;

/** Job 23, lessons: the lessons shelf of HomeActivity → VideoDetailsActivity → VideoPlayerActivity. */
@RunWith(RobolectricTestRunner.class)
public class LessonsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
    }

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, because the premium test turns the flag on and the
        // free-account test relies on it being off.
        Purchases.setTestPremium(false);
    }

    /**
     * Logs sara in from the saved accounts, up to the next screen that the app asks for: with one
     * account saved, AccountsActivity logs it in by its token by itself.
     */
    static void login() {
        // The token saved here is the same one the password login test expects the server to
        // return for this account.
        AppHost.saveAccount("1", "sara", "tok-sara-5f1c");
        Robolectric.buildActivity(AccountsActivity.class).setup();
        // Only peeks, so the started intent stays queued for home() to follow with nextUntil; the
        // wait must succeed within ten seconds.
        assertTrue(AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
    }

    /** Logs sara in and follows the screens that the app opens up to HomeActivity. */
    static HomeActivity home() throws Exception {
        login();
        // nextUntil follows the screens the app starts, in turn, until one is a HomeActivity.
        HomeActivity home = AppHost.nextUntil(HomeActivity.class);
        assertNotNull("HomeActivity", home);
        return home;
    }

    /** Taps an entry of the home menu, by its position in HomeActivity's list. */
    static RecyclerView openMenu(HomeActivity home, int position) {
        RecyclerView nav = home.findViewById(R.id.rvNavigation);
        // A view holder exists only for rows already laid out, so position must be on screen; the
        // method returns rvContent, the list that the chosen entry fills.
        nav.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layoutMain).performClick();
        return home.findViewById(R.id.rvContent);
    }

    /** The row at position, once the list holds it, scrolled into view. */
    static View item(RecyclerView rv, int position) {
        // Waits for the data first, because scrolling to a position the adapter does not hold yet
        // does nothing.
        AppHost.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position, 10000);
        rv.scrollToPosition(position);
        // Scrolling lays the row out on a later pass, so it waits again until the row's view
        // holder exists before returning its view.
        AppHost.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position
                && rv.findViewHolderForAdapterPosition(position) != null, 10000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent nextIntent() {
        // Waits up to five seconds for a start and then consumes it; if nothing was started the
        // result is null.
        AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aLessonShowsItsCommentsTakesFavouriteReviewShareAndPlaysInBothModes() throws Exception {
        // Premium is set before login so that menu entry 2 opens the shelf instead of the offer
        // the free-account test expects.
        Purchases.setTestPremium(true);
        HomeActivity home = home();
        RecyclerView shelves = openMenu(home, 2);
        // Each shelf row holds its own horizontal list; the first lesson of the first shelf is the
        // one with id 201 that the later checks use.
        RecyclerView shelf = item(shelves, 0).findViewById(R.id.rvBook);
        item(shelf, 0).findViewById(R.id.layoutMain).performClick();
        Activity details = AppHost.next(5000);
        assertEquals(VideoDetailsActivity.class, details.getClass());

        RecyclerView comments = details.findViewById(R.id.rvComments);
        // The seeded lesson has exactly one comment, so the count must reach 1 before the text is
        // read.
        AppHost.idleUntil(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 1, 5000);
        assertEquals("Now I know where owls live.", ((android.widget.TextView) item(comments, 0).findViewById(R.id.tvComment)).getText().toString());

        details.findViewById(R.id.imgFavorite).performClick();
        // The favourite is checked on the server, not in the UI: has() looks for a favorites entry
        // with this lesson's id and the type lesson.
        assertTrue(AppHost.idleUntil(() -> has("favorites", "\"id\":\"201\",\"type\":\"lesson\""), 5000));

        details.findViewById(R.id.layoutLeaveReview).performClick();
        // The review form is a dialog, so it is reached through the latest dialog Robolectric
        // recorded and not through the activity's views.
        Dialog review = ShadowDialog.getLatestDialog();
        ((EditText) review.findViewById(R.id.edtReview)).setText("Owls live in trees");
        review.findViewById(R.id.btnSubmit).performClick();
        assertTrue(AppHost.idleUntil(() -> has("comments", "Owls live in trees"), 5000));

        details.findViewById(R.id.shareBtn).performClick();
        // Sharing goes through a system chooser, and the real share intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("page=lesson&task=view&id=201"));

        details.findViewById(R.id.layoutViewLesson).performClick();
        Activity video = AppHost.next(5000);
        assertEquals(VideoPlayerActivity.class, video.getClass());
        // Playing loads the lesson's embed address, with autoplay, into the player's WebView.
        assertEquals("https://www.youtube.com/embed/nrvAnimal01?autoplay=1",
                shadowOf((WebView) video.findViewById(R.id.webView)).getLastLoadedUrl());

        details.findViewById(R.id.layoutSolveExercises).performClick();
        Activity exercises = AppHost.next(5000);
        String url = shadowOf((WebView) exercises.findViewById(R.id.webView)).getLastLoadedUrl();
        // Exercises are a page on the test server keyed by lesson id, so the test checks the base,
        // the task and the trailing lid; the url is the failure message.
        assertTrue(url, url.startsWith(AppHost.server().baseUrl()) && url.contains("page=lesson&task=exercises") && url.endsWith("&lid=201"));
    }

    @Test
    public void aFreeAccountIsOfferedPremiumInsteadOfTheLessons() throws Exception {
        // Without the premium flag, the same menu entry starts TryPremiumActivity, tagged with the
        // type video.
        openMenu(home(), 2);
        Activity offer = AppHost.next(5000);
        assertEquals(TryPremiumActivity.class, offer.getClass());
        assertEquals("video", offer.getIntent().getStringExtra(TryPremiumActivity.KEY_TYPE));
    }

    /**
     * Matches on compact JSON text, so part must use the server's own quoting and field order; any
     * entry of the named array that contains it is enough.
     */
    private static boolean has(String list, String part) {
        try {
            for (JsonElement e : AppHost.server().state().getAsJsonArray(list)) {
                if (e.toString().contains(part)) {
                    return true;
                }
            }
            return false;
        } catch (java.io.IOException e) {
            // The checked IOException is rethrown unchecked so that has() can be called inside the
            // lambdas passed to idleUntil.
            throw new AssertionError(e);
        }
    }


    /** The chooser tells the lesson's share callback which app was picked; the callback takes it and is done. */
    @Test
    public void aPickedShareTargetReachesTheShareCallback() throws Exception {
        login();
        // Turns the first lesson in the server state into the Video model so that the details
        // screen can be opened directly, skipping Home.
        Video video = new Gson().fromJson(AppHost.server().state().getAsJsonArray("lessons").get(0), Video.class);
        Activity details = Robolectric.buildActivity(VideoDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VideoDetailsActivity.class).putExtra(VideoDetailsActivity.KEY_VIDEO, video)).setup().get();
        // Drops what login() started, so that nextIntent returns the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        details.findViewById(R.id.shareBtn).performClick();
        // The chooser carries an IntentSender for its result; firing it with
        // EXTRA_CHOSEN_COMPONENT stands in for the user picking an app.
        IntentSender sender = nextIntent().getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        sender.sendIntent(details, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("org.example.mail", "org.example.mail.Send")), null, null);
        // The result broadcast is delivered on the main looper, so the looper must run before the
        // receivers are checked.
        ShadowLooper.idleMainLooper();
        // No receiver is left for the share action, which shows that the callback unregistered
        // itself after its single delivery.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.norvora.school.action.SHARE_ACTION")).isEmpty());
    }
}
