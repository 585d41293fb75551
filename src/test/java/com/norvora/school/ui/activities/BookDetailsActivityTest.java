/*
 * Robolectric tests of the story details screen for a signed-in child. A shared helper opens the
 * screen for a stored book. One test reads the title, the comment list and the series row, then
 * taps read, listen and exercises and checks each started intent in turn. The other toggles the
 * favourite icon twice and polls both the fake server's "favorites" array and the device's
 * SharedPrefer list until each reflects the add and then the removal.
 */
package com.norvora.school.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.network.model.Books;
import com.norvora.school.utils.SharedPrefer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: BookDetailsActivity shows a story, its comments and favourite, and leads on. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
    }

    /**
     * Package-private and static so other test classes can reuse it. It looks up the Books entry
     * by id through the given activity and passes it under KEY_BOOK. It then always idles the full
     * 1500 ms (the condition is never true), so the screen's asynchronous loads have run before
     * any assertion.
     */
    static Activity details(Activity home, int bookId) {
        Intent intent = new Intent(home, BookDetailsActivity.class).putExtra(BookDetailsActivity.KEY_BOOK, Books.getBook(home, bookId));
        Activity details = Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get();
        AppHost.idleUntil(() -> false, 1500);
        return details;
    }

    private static Intent started() {
        // Each call takes the next queued intent, so calling it right after every click pairs each
        // click with the activity it started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theDetailsShowTheStoryAndItsCommentsAndLeadOn() throws Exception {
        // The signed-in home activity from StoryShelvesTest serves as the context for looking up
        // the book.
        Activity details = details(StoryShelvesTest.signIn("sara"), 101);
        assertEquals("The Brave Little Turtle", ((TextView) details.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView comments = details.findViewById(R.id.rvComments);
        // The English comments only, in an English app.
        assertEquals(2, comments.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, details.findViewById(R.id.tvCommentTitle).getVisibility());
        // Book 101 is in no series.
        assertEquals(View.GONE, details.findViewById(R.id.layoutSeries).getVisibility());

        details.findViewById(R.id.layoutRead).performClick();
        assertEquals(ReadBookStoryActivity.class.getName(), started().getComponent().getClassName());
        details.findViewById(R.id.layoutListen).performClick();
        Intent listen = started();
        assertEquals(PlayBookStoryActivity.class.getName(), listen.getComponent().getClassName());
        // The extra is read under the literal "key_book", and the book id comes back as the string
        // "101".
        assertEquals("101", ((Books) listen.getSerializableExtra("key_book")).getId());
        details.findViewById(R.id.layoutSolveExercises).performClick();
        assertEquals(BookExercisesActivity.class.getName(), started().getComponent().getClassName());
    }

    /**
     * A match needs the uid, the id and the type "story" to agree. An entry without one of these
     * fields makes getAsString throw, and the callers' lambdas catch that and count it as not yet
     * there.
     */
    private static boolean favourite(String uid, String id) throws Exception {
        for (JsonElement f : AppHost.server().state().getAsJsonArray("favorites")) {
            if (f.getAsJsonObject().get("uid").getAsString().equals(uid) && f.getAsJsonObject().get("id").getAsString().equals(id)
                    && f.getAsJsonObject().get("type").getAsString().equals("story")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aFavouriteIsAddedThenRemoved() throws Exception {
        Activity details = details(StoryShelvesTest.signIn("sara"), 104);
        View like = details.findViewById(R.id.imgFavorite);
        like.performClick();
        // The tap saves through an asynchronous request, so this polls up to 5000 ms until both
        // the server (uid "1" being the signed-in account) and the device list hold book 104.
        assertTrue(AppHost.idleUntil(() -> {
            try {
                return favourite("1", "104") && new SharedPrefer(details).getFavoriteList().contains("104");
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        // A second tap on the same icon toggles the favourite off, and both stores must lose the
        // entry.
        like.performClick();
        assertTrue(AppHost.idleUntil(() -> {
            try {
                return !favourite("1", "104") && !new SharedPrefer(details).getFavoriteList().contains("104");
            } catch (Exception e) {
                return false;
            }
        }, 5000));
    }
}
