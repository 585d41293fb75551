/*
 * Tests for the recording review screen, built directly from the intent that the reader in record
 * mode hands on, using a file the test writes. They play and pause, send, and compare the server's
 * recordings array before and after. They also check that an empty file is refused with a toast
 * and that redo reopens the reader in record mode. A further test checks that no runnable of the
 * screen is still queued on the main looper after it closes, and another that playback works again
 * after a failed send. queued() walks the main MessageQueue through its private fields by
 * reflection.
 */
package com.norvora.school.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.network.model.Books;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import java.util.concurrent.TimeUnit;

/** Job 20: RecordsReviewActivity plays the child's recording, sends it, or leads back to reading. */
@RunWith(RobolectricTestRunner.class)
public class RecordsReviewActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a new device with AppHost's server and media helpers set up.
        AppHost.newDevice();
        AppHost.server();
        AppHost.media();
    }

    /** The review of a recording of the story, as the reader in record mode hands it on. */
    private static Activity review(Activity home, int bookId, byte[] recorded) throws Exception {
        // Robolectric's MediaRecorder writes nothing: the test makes the file the reader names.
        File file = new File(home.getFilesDir(), "record-" + bookId + ".m4a");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(recorded);
        }
        // The intent carries the file path under KEY_FILE and the Books record loaded with
        // Books.getBook under KEY_BOOK; setup() runs the activity through create, start and
        // resume.
        Intent intent = new Intent(home, RecordsReviewActivity.class).putExtra(RecordsReviewActivity.KEY_FILE, file.getPath())
                .putExtra(RecordsReviewActivity.KEY_BOOK, Books.getBook(home, bookId));
        return Robolectric.buildActivity(RecordsReviewActivity.class, intent).setup().get();
    }

    private static int recordings() throws Exception {
        // Tests compare this count before and after a send, so they don't depend on how many
        // recordings the server starts with.
        JsonArray all = AppHost.server().state().getAsJsonArray("recordings");
        return all.size();
    }

    @Test
    public void theRecordingPlaysAndIsSentAndTheDetailsClose() throws Exception {
        Activity home = StoryShelvesTest.signIn("sara");
        // The details screen is opened first so the test can check that a successful send finishes
        // it.
        Activity details = BookDetailsActivityTest.details(home, 108);
        // A short non-empty file, which the send accepts.
        Activity review = review(home, 108, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
        TextView play = review.findViewById(R.id.txtPlayPause);
        // The play button's label switches to "pause" while playing and back to "play" on the
        // second tap.
        play.performClick();
        assertEquals(review.getString(R.string.pause), play.getText().toString());
        play.performClick();
        assertEquals(review.getString(R.string.play), play.getText().toString());

        int before = recordings();
        review.findViewById(R.id.layoutSendRecording).performClick();
        // A successful send finishes the review; the test waits up to 5 s for it.
        assertTrue(AppHost.idleUntil(review::isFinishing, 5000));
        assertEquals(before + 1, recordings());
        // The new recording is appended at index before, and its sid names story 108.
        assertEquals("108", AppHost.server().state().getAsJsonArray("recordings").get(before).getAsJsonObject().get("sid").getAsString());
        assertTrue(details.isFinishing());
        // The book's local record is marked as recorded, "1", after the send.
        assertEquals("1", Books.getBook(home, 108).getRecorded());
    }

    @Test
    public void anEmptyRecordingIsRefusedAndRedoLeadsBackToReading() throws Exception {
        Activity home = StoryShelvesTest.signIn("sara");
        // A zero-length file, which is the case the send refuses.
        Activity review = review(home, 102, new byte[0]);
        int before = recordings();
        review.findViewById(R.id.layoutSendRecording).performClick();
        // The refusal shows the generic error toast, while the screen stays open and the server's
        // count stays the same.
        assertTrue(AppHost.idleUntil(() -> review.getString(R.string.error_some_things_wrong).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(review.isFinishing());
        assertEquals(before, recordings());

        // Redo starts the reader in record mode, so the permission is granted first.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        review.findViewById(R.id.layoutReloadRecording).performClick();
        Activity reader = AppHost.next(5000);
        assertEquals(ReadBookStoryActivity.class, reader.getClass());
        // The reader is told its mode through the "key_mode" extra.
        assertEquals("record", reader.getIntent().getStringExtra("key_mode"));
        assertTrue(review.isFinishing());
    }


    /** Whether a runnable of the review screen is still queued on the main looper. */
    private static boolean queued() throws ReflectiveOperationException {
        // mMessages is the head of the queue's linked list and Message.next links one entry to the
        // next; both fields are private, so they are made accessible.
        java.lang.reflect.Field head = android.os.MessageQueue.class.getDeclaredField("mMessages");
        java.lang.reflect.Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            // Runnables posted by the review's code are inner or lambda classes whose names start
            // with RecordsReviewActivity's class name; callbacks of any other class and plain
            // messages are skipped.
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(RecordsReviewActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void afterLeavingNothingOfTheScreenKeepsTicking() throws Exception {
        Activity review = review(StoryShelvesTest.signIn("sara"), 108, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
        // Playing for two seconds of simulated time lets any repeating runnable of the screen get
        // posted.
        review.findViewById(R.id.txtPlayPause).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        review.findViewById(R.id.imgBack).performClick();
        // After leaving, another three seconds let every runnable that was already due run;
        // anything still queued afterwards was posted again.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(queued());
    }

    @Test
    public void aRecordingPlaysAgainAfterAFailedSend() throws Exception {
        // A lambda can only capture effectively final locals, so a one-element array holds the
        // last MediaPlayer created.
        MediaPlayer[] last = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> last[0] = player);
        // An empty recording, so the send further down fails.
        Activity review = review(StoryShelvesTest.signIn("sara"), 102, new byte[0]);
        TextView play = review.findViewById(R.id.txtPlayPause);
        // Playback starts before the send so that a player already exists when the send fails.
        play.performClick();
        review.findViewById(R.id.layoutSendRecording).performClick();
        assertTrue(AppHost.idleUntil(() -> review.getString(R.string.error_some_things_wrong).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the failure, the tap must start the player again, and both the player's state and
        // the label show it.
        play.performClick();
        assertTrue(last[0].isPlaying());
        assertEquals(review.getString(R.string.pause), play.getText().toString());
    }
}
