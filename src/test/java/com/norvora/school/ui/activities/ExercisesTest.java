/*
 * Opens a stored book's exercises menu and checks that each entry starts the expected screen with
 * the expected server URL. The vocabulary and interactive modes load pages into a WebView; the
 * tests read the last loaded URL from the WebView shadow and fetch those pages over HTTP
 * themselves. solve follows the "ok=1" links of a served page to answer it rightly, so the server
 * records achievements without any taps in the WebView. The last test fills the WebView history by
 * hand to check how the back key walks it.
 */
package com.norvora.school.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.network.model.AchievementsResponse;
import com.norvora.school.network.model.Books;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.view.KeyEvent;
import static org.junit.Assert.assertFalse;

/** Job 19, a book's exercises: BookExercisesActivity, the vocabulary modes and the interactive web exercises. */
@RunWith(RobolectricTestRunner.class)
public class ExercisesTest {

    /**
     * Each test starts from a fresh device and the local server with user id 1 signed in; media is
     * set up, but the premium flag is not.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
        AppHost.media();
        AppHost.home("1", "sara", "tok-sara-5f1c");
    }

    /** The exercises menu of a stored book, as the result screen and the story player open it. */
    private static BookExercisesActivity exercises(int bookId) {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), BookExercisesActivity.class.getName())
                .putExtra(BookExercisesActivity.KEY_BOOK, Books.getBook(RuntimeEnvironment.getApplication(), bookId));
        return Robolectric.buildActivity(BookExercisesActivity.class, intent).setup().get();
    }

    /**
     * Taken from the WebView shadow, so it is the URL the screen asked to load, with nothing
     * rendered.
     */
    private static String loaded(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** What the web view would show for url. */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Taps, page after page, the links of the served exercise page that mark a right answer, until its end. */
    static void solve(String url) throws Exception {
        // Trailing slashes are stripped and a single one is added, so joining with a relative href
        // never yields "//".
        String base = AppHost.server().baseUrl().replaceAll("/+$", "") + "/";
        Matcher right = Pattern.compile("href=\"([^\"]*ok=1)\"").matcher(get(url));
        while (right.find()) {
            right = Pattern.compile("href=\"([^\"]*ok=1)\"").matcher(get(base + right.group(1).replace("&amp;", "&")));
        }
    }

    @Test
    public void eachModeOpensItsPageForTheBookAndTheInteractiveOneChecksAchievementsOnLeaving() throws Exception {
        BookExercisesActivity menu = exercises(101);
        menu.findViewById(R.id.layoutVocabulary).performClick();
        Activity vocabulary = AppHost.next(3000);
        assertEquals(VocabularyExercisesActivity.class, vocabulary.getClass());
        // modes[i] and rows[i] are paired by index, so both arrays must keep the same order.
        String[] modes = {"flashcards", "learn", "play", "spell", "test"};
        int[] rows = {R.id.layoutFlashcards, R.id.layoutLearn, R.id.layoutPlay, R.id.layoutSpell, R.id.layoutTest};
        String[] urls = new String[modes.length];
        // Each row opens its own web screen; the URL must name the mode as task, with uid=1,
        // sid=101 and v=m. urls[i] is filled inside the assertion for the page check below.
        for (int i = 0; i < modes.length; i++) {
            vocabulary.findViewById(rows[i]).performClick();
            Activity web = AppHost.next(3000);
            assertEquals(VocabularyExercisesWebActivity.class, web.getClass());
            assertEquals(AppHost.server().baseUrl().replaceAll("/+$", "") + "/caller.php?page=exercise&task=" + modes[i]
                    + "&format=html&uid=1&sid=101&v=m", urls[i] = loaded(web));
        }
        // The page is the server's, with the book's questions.
        assertTrue(get(urls[0]).contains("Where did Tala live?"));

        menu.findViewById(R.id.layoutInterActive).performClick();
        Activity interactive = AppHost.next(3000);
        // The interactive page has no v=m and uses page=mobilexercise, so only the URL's end is
        // compared.
        assertTrue(loaded(interactive).endsWith("caller.php?page=mobilexercise&task=exercises&format=html&uid=1&sid=101"));
        interactive.findViewById(R.id.txtInteractiveBack).performClick();
        // Finishing may happen after an asynchronous step, so the test waits up to 5000 ms for it.
        AppHost.idleUntil(interactive::isFinishing, 5000);
        assertTrue(interactive.isFinishing());

        menu.findViewById(R.id.layoutPrintable).performClick();
        Activity worksheets = AppHost.next(5000);
        assertEquals(PrintWorksheetActivity.class, worksheets.getClass());
        // The worksheet screen receives the book id as the string "101", not as a Books object.
        assertEquals("101", worksheets.getIntent().getStringExtra(PrintWorksheetActivity.KEY_BOOK_ID));
    }

    @Test
    public void leavingTheInteractiveExercisesOpensTheAchievementsTheAnswersEarned() throws Exception {
        // Records whether user 1 already held achievement 604 before this test; |= keeps the flag
        // true once any entry matches.
        boolean had = false;
        for (JsonElement e : AppHost.server().state().getAsJsonArray("earned")) {
            had |= e.getAsJsonObject().get("uid").getAsString().equals("1") && e.getAsJsonObject().get("aid").getAsString().equals("604");
        }
        BookExercisesActivity menu = exercises(102);
        menu.findViewById(R.id.layoutInterActive).performClick();
        Activity interactive = AppHost.next(3000);
        // Answers are sent over HTTP for user 1; the WebView is used only for its URL.
        solve(loaded(interactive));
        // Three right answers here and three in another book's exercises make "Word Explorer" (five).
        solve(loaded(interactive).replace("sid=102", "sid=104"));

        interactive.findViewById(R.id.txtInteractiveBack).performClick();
        // The achievement screen, if any, opens after leaving, so the test waits up to 5000 ms for
        // it.
        Activity shown = AppHost.next(5000);
        assertTrue(interactive.isFinishing());
        // An achievement that was already held is not shown again, so the opened screen is checked
        // only when it was new.
        if (!had) {
            assertEquals(ShowAchievementsActivity.class, shown.getClass());
            ArrayList<?> list = (ArrayList<?>) shown.getIntent().getSerializableExtra(ShowAchievementsActivity.KEY_ACHIEVEMENT_LIST);
            assertEquals("Word Explorer", ((AchievementsResponse) list.get(0)).getTitle());
        }
    }


    /** Back with pages in the exercise's history goes back one page and stays on the screen. */
    @Test
    public void backWalksTheExerciseHistoryWithoutLeaving() throws Exception {
        // Built directly with a book id string and the "interactive" mode, without going through
        // the menu.
        Activity web = Robolectric.buildActivity(VocabularyExercisesWebActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VocabularyExercisesWebActivity.class).putExtra(BookExercisesActivity.KEY_BOOK_ID, "101").putExtra("key_mode", "interactive")).setup().get();
        // Two history entries give the WebView a page to go back to.
        shadowOf((WebView) web.findViewById(R.id.webView)).pushEntryToHistory(loaded(web));
        shadowOf((WebView) web.findViewById(R.id.webView)).pushEntryToHistory(loaded(web) + "&q=2");
        // Both the down and the up event are sent, as a real key press would send them.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Exactly one goBack call shows that one press moves back a single page.
        assertEquals(1, shadowOf((WebView) web.findViewById(R.id.webView)).getGoBackInvocations());
        assertFalse(web.isFinishing());
    }
}
