/*
 * Robolectric tests open the story reader from the book details screen of the signed-in account
 * "sara" and check it against the server state that AppHost keeps. reader() opens a book's
 * details, taps the button for a mode, and waits until the pager has its adapter. The read test
 * taps the pages and the controls, leaves through the bookmark dialog, then reads the stored page
 * with bookmark(). The record test makes the recording file itself and checks that the review
 * screen receives it.
 */
package com.norvora.school.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.norvora.school.AppHost;
import com.norvora.school.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Job 16: ReadBookStoryActivity shows the pages, leaves with a bookmark, and records a reading. */
@RunWith(RobolectricTestRunner.class)
public class ReadBookStoryActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a new device, then sets up AppHost's server and media helpers
        // before any screen opens.
        AppHost.newDevice();
        AppHost.server();
        AppHost.media();
    }

    /** From the story's details, the button given; the reader once its pages show. */
    static ReadBookStoryActivity reader(int bookId, int button) throws Exception {
        // Signs in as "sara" and opens the details of bookId; the tests pass layoutRead or
        // layoutRecord as the button, which chooses the reader's mode.
        Activity details = BookDetailsActivityTest.details(StoryShelvesTest.signIn("sara"), bookId);
        details.findViewById(button).performClick();
        // next waits up to 5000 ms for the next started activity; the cast throws if any screen
        // other than the reader opens.
        ReadBookStoryActivity reader = (ReadBookStoryActivity) AppHost.next(5000);
        ViewPager pager = reader.findViewById(R.id.viewPager);
        // Pages arrive asynchronously and the pager gets its adapter only then, so callers can use
        // the pager as soon as this returns.
        assertTrue(AppHost.idleUntil(() -> pager.getAdapter() != null, 15000));
        return reader;
    }

    private static View page(ViewPager pager) {
        // For a state pager adapter, instantiateItem at the current position gives back the
        // fragment already showing, so its view and page image exist.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return page.getView().findViewById(R.id.page_image);
    }

    private static int bookmark(String book) throws Exception {
        // Scans the server's bookmarks and compares the ids as strings; it returns the first
        // match's bmpage, or -1 if user 1 has no bookmark for that story.
        for (JsonElement b : AppHost.server().state().getAsJsonArray("bookmarks")) {
            if (b.getAsJsonObject().get("userid").getAsString().equals("1") && b.getAsJsonObject().get("storyid").getAsString().equals(book)) {
                return b.getAsJsonObject().get("bmpage").getAsInt();
            }
        }
        return -1;
    }

    @Test
    public void thePagesShowATapTogglesTheControlsAndBookmarkAndLeaveStoresTheBookmark() throws Exception {
        ReadBookStoryActivity reader = reader(103, R.id.layoutRead);
        ViewPager pager = reader.findViewById(R.id.viewPager);
        TextView index = reader.findViewById(R.id.txtPageIndex);
        // Book 103 has three pages, and the index reads "current/total" starting from 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1/3", index.getText().toString());
        View controls = reader.findViewById(R.id.layoutControls);
        // Each tap on the page image flips the controls: the first tap hides them (GONE) and the
        // second shows them again.
        page(pager).performClick();
        assertEquals(View.GONE, controls.getVisibility());
        page(pager).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());

        reader.findViewById(R.id.txtNext).performClick();
        // The condition is never true, so this just runs the looper for 300 ms to let the page
        // change settle.
        AppHost.idleUntil(() -> false, 300);
        assertEquals("2/3", index.getText().toString());
        reader.findViewById(R.id.txtBack).performClick();
        // Back opens a dialog with a bookmark button; the test waits up to 2 s for it.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 2000);
        ShadowDialog.getLatestDialog().findViewById(R.id.bookmarkbtn).performClick();
        // The test waits for the reader to finish before it reads the bookmark from the server.
        assertTrue(AppHost.idleUntil(reader::isFinishing, 5000));
        // Counted from the end, as the player reads it: page 2 of 3.
        assertEquals(2, bookmark("103"));
    }

    @Test
    public void recordModeRecordsTheReadingAndHandsItToTheReview() throws Exception {
        // The permission is granted before reader() so that the reader, opened in record mode,
        // already holds it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ReadBookStoryActivity reader = reader(104, R.id.layoutRecord);
        // tvRecording is visible while a recording is under way and is checked again at the end.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.tvRecording).getVisibility());
        // Robolectric's MediaRecorder writes nothing: the test makes the file the app expects.
        File recording = new File(reader.getFilesDir(), "record-104.m4a");
        try (FileOutputStream out = new FileOutputStream(recording)) {
            // A few header bytes keep the file from being empty; RecordsReviewActivityTest shows
            // that an empty recording is refused when it is sent.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // The test expects three Next taps to end the reading and open the review.
        for (int i = 0; i < 3; i++) {
            reader.findViewById(R.id.txtNext).performClick();
        }
        Activity review = AppHost.next(5000);
        assertEquals(RecordsReviewActivity.class, review.getClass());
        // The review receives the recording's path under KEY_FILE.
        assertEquals(recording.getPath(), review.getIntent().getStringExtra(RecordsReviewActivity.KEY_FILE));
        assertEquals(View.GONE, reader.findViewById(R.id.tvRecording).getVisibility());
        // The details screen's static instance is still set when the review opens;
        // RecordsReviewActivityTest checks that sending closes that screen.
        assertNotNull(BookDetailsActivity.instanceBookDetailsActivity);
    }
}
