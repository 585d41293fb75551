/*
 * Drives the story player under Robolectric against the stub server from AppHost, and stands in
 * for the system's side of AudioService. open() builds a fresh service, resets its static play
 * flags and registers its binder so the activity's bind reaches that instance. run() idles the
 * looper, passing each queued start aimed at AudioService to onStartCommand before it checks a
 * condition. Tests click the player's controls, then wait through playing() or run() for the
 * service fields, dialogs, stored pages or server bookmarks to match. The service and audio fields
 * are replaced on each open(), so the helpers act on the service of the latest player.
 */
package com.norvora.school.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.network.model.Books;
import com.norvora.school.network.model.Page;
import com.norvora.school.service.AudioService;
import com.norvora.school.utils.SharedPrefer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import com.norvora.school.network.model.User;

/**
 * Job 17: PlayBookStoryActivity downloads and stores a story and plays it through AudioService.
 * The test plays the system's part for the service: it binds the activity to it and hands it each
 * start that the app or its notification asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayBookStoryActivityTest {

    /**
     * The application whose shadow records started services and activities and whose files
     * directory holds the stored pages.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by every open(), so a test that opens a second player drives the new service from
     * then on.
     */
    private ServiceController<AudioService> service;
    private AudioService audio;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a new device state, and the stub server and media helpers are
        // ready before any screen opens.
        AppHost.newDevice();
        AppHost.server();
        AppHost.media();
    }

    private PlayBookStoryActivity open(Activity home, int bookId) {
        // These fields are static, so they outlive an earlier player; without the reset a true
        // left over from a previous open could satisfy playing() before the new player has started
        // anything.
        AudioService.temp_book_id = 0;
        AudioService.isPlay = false;
        AudioService.isPause = false;
        service = Robolectric.buildService(AudioService.class).create();
        audio = service.get();
        // Binds AudioService's component name to the binder from this instance's onBind, so the
        // activity's bindService connects to the same object that run() feeds starts to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
        // The book is looked up by id from what is stored for the signed-in account and passed
        // whole under KEY_BOOK.
        Intent intent = new Intent(home, PlayBookStoryActivity.class).putExtra(PlayBookStoryActivity.KEY_BOOK, Books.getBook(home, bookId));
        return Robolectric.buildActivity(PlayBookStoryActivity.class, intent).setup().get();
    }

    /** Runs the looper, handing each start of AudioService to the service, until the condition holds. */
    private boolean run(BooleanSupplier until) {
        return AppHost.idleUntil(() -> {
            Intent start;
            while ((start = shadowOf(app).getNextStartedService()) != null) {
                if (start.getComponent() != null && start.getComponent().getClassName().equals(AudioService.class.getName())) {
                    // Flags 0 and start id 1 are passed for every start; the loop drains the
                    // queue, so starts for other components are taken off and dropped.
                    audio.onStartCommand(start, 0, 1);
                }
            }
            return until.getAsBoolean();
        }, 15000);
    }

    private boolean playing(int position) {
        // Four things must hold: the static flag, a loaded length above zero, a MediaPlayer that
        // is really playing, and the service's page index, which counts from 0 while page numbers
        // count from 1.
        return run(() -> AudioService.isPlay && audio.lengthOfAudio > 0 && audio.mediaPlayer.isPlaying() && audio.currentPagePos == position);
    }

    @Test
    public void theStoryDownloadsIsStoredAndPlaysPageAfterPageToTheQuiz() throws Exception {
        PlayBookStoryActivity player = open(StoryShelvesTest.signIn("sara"), 101);
        // Playing page index 0 means the download, unpacking and storing all finished within
        // run()'s 15000 ms.
        assertTrue(playing(0));
        // The zip's folder is flattened into the files, under the names that the stored pages give.
        ArrayList<Page> pages = Page.getBookPages(app, 101);
        assertEquals(3, pages.size());
        for (int n = 1; n <= 3; n++) {
            Page page = pages.get(n - 1);
            assertEquals(n, page.getPageNumber());
            // For page 2 of book 101 this expects "i101_p2.png" and "a101_p2.wav": plain names
            // with no folder part.
            assertEquals("i101_p" + n + ".png", page.getPageImageURI());
            assertEquals("a101_p" + n + ".wav", page.getPageAudioURI());
            assertTrue(new File(app.getFilesDir(), page.getPageImageURI()).isFile());
            assertTrue(new File(app.getFilesDir(), page.getPageAudioURI()).isFile());
        }
        // The label counts from 1, so page index 0 of three pages reads "1/3".
        assertTrue(run(() -> ((TextView) player.findViewById(R.id.txtPageIndex)).getText().toString().equals("1/3")));
        // Notification id 10 is the player's ongoing notification, and the same number is the
        // request code of the play PendingIntent below.
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10));

        player.findViewById(R.id.txtPlayNext).performClick();
        assertTrue(playing(1));
        player.findViewById(R.id.txtPlayPrev).performClick();
        assertTrue(playing(0));
        // 15 s on from a 2 s page ends it, so the next page plays.
        player.findViewById(R.id.relSeekNext).performClick();
        assertTrue(playing(1));
        player.findViewById(R.id.txtPlayPrev).performClick();
        assertTrue(playing(0));

        player.findViewById(R.id.imgPlayPause).performClick();
        // Both the static flag and the MediaPlayer must stop; the flag alone would pass if only
        // the state changed.
        assertTrue(run(() -> !AudioService.isPlay && !audio.mediaPlayer.isPlaying()));
        // The notification's play button.
        PendingIntent.getService(app, 10, new Intent(app, AudioService.class).setAction(AudioService.ACTION_PLAY),
                PendingIntent.FLAG_MUTABLE).send();
        // run() hands the PendingIntent's ACTION_PLAY start to the service, which resumes on the
        // page it paused on.
        assertTrue(playing(0));

        player.findViewById(R.id.txtSpeed).performClick();
        // The result is not asserted here; the next line fails if no dialog has appeared.
        run(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.seventyfive).performClick();
        // The choice is saved under "pref_speed" and compared with a 0.001 tolerance, since it is
        // a float.
        assertEquals(0.75f, new SharedPrefer(app).getFloat("pref_speed"), 0.001f);
        assertEquals("0.75X\nSpeed", ((TextView) player.findViewById(R.id.txtSpeed)).getText().toString());

        // Page after page to the end, then the quiz.
        assertTrue(run(() -> shadowOf(app).peekNextStartedActivity() != null));
        // peekNextStartedActivity only looked; this call takes the intent off the queue.
        Intent quiz = shadowOf(app).getNextStartedActivity();
        assertEquals(BookExamActivity.class.getName(), quiz.getComponent().getClassName());
        // The quiz screen receives its questions as a serializable list under "key_question".
        assertFalse(((ArrayList<?>) quiz.getSerializableExtra("key_question")).isEmpty());
    }

    /**
     * Scans the server's current "bookmarks" array for account id "1" and this story id, comparing
     * both as strings, and returns null when none matches.
     */
    private static JsonObject bookmark(String book) throws Exception {
        for (JsonElement b : AppHost.server().state().getAsJsonArray("bookmarks")) {
            if (b.getAsJsonObject().get("userid").getAsString().equals("1") && b.getAsJsonObject().get("storyid").getAsString().equals(book)) {
                return b.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Wraps the checked exception so the lookup can be used in the BooleanSupplier lambdas that
     * run() takes.
     */
    private static JsonObject bookmarkOrNull(String book) {
        try {
            return bookmark(book);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theBookmarkAndTheLeaveDialogsChoicesBehaveAsWritten() throws Exception {
        Activity home = StoryShelvesTest.signIn("sara");
        // Sara's bookmark on story 102: go back to start.
        PlayBookStoryActivity player = open(home, 102);
        assertTrue(run(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // Item 1 of the bookmark list dialog starts the story over, so page index 0 plays and the
        // bookmark is kept.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(playing(0));

        // The bookmark button deletes the bookmark, then adds one on the open page.
        player.findViewById(R.id.txtBookmark).performClick();
        // The first click finds the bookmark from the server and removes it.
        assertTrue(run(() -> bookmarkOrNull("102") == null));
        player.findViewById(R.id.txtPlayNext).performClick();
        assertTrue(playing(1));
        player.findViewById(R.id.txtBookmark).performClick();
        assertTrue(run(() -> bookmarkOrNull("102") != null));
        // The bookmark stores the page number counting from 1, so page index 1 is saved as 2.
        assertEquals(2, bookmark("102").get("bmpage").getAsInt());
        // The result is not asserted; this only lets the player stop before item 0 of the latest
        // list dialog is chosen, which plays page index 1 again.
        run(() -> !AudioService.isPlay);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(playing(1));

        // Leave dialog: continue plays on; leave and stop stops the narration and the screen.
        player.findViewById(R.id.txtBack).performClick();
        // Waits until the leave dialog is up with its continue button.
        run(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.continuebtn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.continuebtn).performClick();
        assertTrue(playing(1));
        player.findViewById(R.id.txtBack).performClick();
        run(() -> ShadowDialog.getLatestDialog().findViewById(R.id.leaveNStopBtn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.leaveNStopBtn).performClick();
        assertTrue(run(player::isFinishing));
        // The static flag shows the service stopped as well as the screen.
        assertFalse(AudioService.isPlay);

        // Back again: resume on the bookmarked page; leave and read on keeps the narration going.
        PlayBookStoryActivity again = open(home, 102);
        // isShowing is needed because the dialog from the first player is still the latest one
        // until the new one appears.
        assertTrue(run(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        // Item 0 resumes at the bookmark, page index 1 (stored page 2).
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(playing(1));
        again.findViewById(R.id.txtBack).performClick();
        run(() -> ShadowDialog.getLatestDialog().findViewById(R.id.leaveNReadBtn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.leaveNReadBtn).performClick();
        // Checked at once, without run(), because the finish happens in the click itself.
        assertTrue(again.isFinishing());
        // The service keeps playing page index 1 after the activity has gone.
        assertTrue(playing(1));
    }


    /** The stored account gets a changed field, as the app's own screens save it. */
    private void store(java.util.function.Consumer<User> change) {
        SharedPrefer prefs = new SharedPrefer(app);
        User user = prefs.getUser();
        change.accept(user);
        // Writing the changed user back is what the player reads on open; a change made only to
        // the object would not be seen.
        prefs.setUser(user);
    }

    /**
     * Counts every dialog shown so far in the test whose title is the bookmark question, not just
     * the latest one, so a second showing would raise the count.
     */
    private static int bookmarkQuestions(Activity player) {
        int n = 0;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.AlertDialog && player.getString(R.string.a_bookmark_exists).equals(shadowOf((android.app.AlertDialog) d).getTitle().toString())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void withAdsTheBookmarkQuestionComesOnceTheStoryIsStored() throws Exception {
        Activity home = StoryShelvesTest.signIn("sara");
        // The ad flag is a string, stored as "true".
        store(user -> user.setAdEnabled("true"));
        PlayBookStoryActivity player = open(home, 102);
        assertTrue(run(() -> bookmarkQuestions(player) == 1));
        // All three pages are stored before the question has been answered.
        assertEquals(3, Page.getBookPages(app, 102).size());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(playing(0));
        // Uses AppHost.idleUntil rather than run(), so no service starts are forwarded; getting
        // false after 3000 ms means no second question appeared.
        assertFalse(AppHost.idleUntil(() -> bookmarkQuestions(player) > 1, 3000));
    }

    @Test
    public void afterDeletingTheBookmarkTheButtonAddsOneOnTheOpenPage() throws Exception {
        Activity home = StoryShelvesTest.signIn("sara");
        PlayBookStoryActivity player = open(home, 102);
        assertTrue(run(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // Item 2 removes the bookmark, which the next check confirms on the server.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertTrue(playing(0));
        assertTrue(run(() -> bookmarkOrNull("102") == null));
        player.findViewById(R.id.txtBookmark).performClick();
        assertTrue(run(() -> bookmarkOrNull("102") != null));
        assertEquals(3, bookmark("102").get("bmpage").getAsInt());
    }

    @Test
    public void aRefusedBookmarkCheckClosesThePlayerWithItsMessage() throws Exception {
        Activity home = StoryShelvesTest.signIn("sara");
        // An account that the server no longer knows: it answers the check with 404.
        store(user -> user.setUserid("999"));
        PlayBookStoryActivity player = open(home, 101);
        assertTrue(run(player::isFinishing));
        // The player closes and shows the generic error text as its last toast.
        assertEquals(player.getString(R.string.error_some_things_wrong), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePlayerTakesItsUpdatesAsTheAppsOwnOnAndroid14() throws Exception {
        Activity home = StoryShelvesTest.signIn("sara");
        // The property is set only around this open and cleared in finally, so later tests run
        // without it.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            open(home, 101);
            assertTrue(playing(0));
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }
}
