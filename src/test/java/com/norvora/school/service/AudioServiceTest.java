/*
 * Drives AudioService under Robolectric on a four-page book whose pages sit in the device database
 * and whose audio files exist in the app's files directory, so MediaPlayer accepts them through
 * the media information AppHost.media supplies. Each test builds the service from an intent with
 * book_id and, when given, book_page_index, then reads its fields currentPagePos and playRate and
 * calls its page methods. setUp resets the service's static temp_book_id, isPlay and isPause,
 * which would otherwise carry over from an earlier test.
 */
package com.norvora.school.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.norvora.school.AppHost;
import com.norvora.school.network.model.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The page arithmetic of AudioService (job 17): a bookmark's page count from the end gives the
 * page to resume on, and next and previous stop at the first and the last page.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * The book id, used both in the page rows and in the audio file names.
     */
    private static final int BOOK = 701;
    /**
     * Must match the number of pages setUp stores, four.
     */
    private static final int PAGES = 4;

    @Before
    public void setUp() throws Exception {
        // A fresh database for the pages, the app pointed at the stub server, and media
        // information that Robolectric clears between tests.
        AppHost.newDevice();
        AppHost.server();
        AppHost.media();
        AudioService.temp_book_id = 0;
        AudioService.isPlay = false;
        AudioService.isPause = false;
        Context context = RuntimeEnvironment.getApplication();
        // Stored out of order: the service must still get them in page order.
        for (int n : new int[]{3, 1, 4, 2}) {
            // E.g. n = 3 gives "a701_p3.m4a"; the same name goes into the page row, so each row
            // points at a file that exists.
            String audio = "a" + BOOK + "_p" + n + ".m4a";
            try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), audio))) {
                // Three bytes with no RIFF header, so AppHost.media reports one second for each
                // file.
                out.write(new byte[]{1, 2, 3});
            }
            // The text "page n" lets the tests tell which page is current.
            Page.createPages(context, new Page(BOOK, n, "page " + n, "i" + BOOK + "_p" + n + ".png", audio, ""));
        }
    }

    /**
     * A pageIndex of -1 leaves book_page_index out, as when a book starts without a bookmark.
     */
    private static AudioService start(int pageIndex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioService.class).putExtra("book_id", BOOK);
        if (pageIndex != -1) {
            intent.putExtra("book_page_index", pageIndex);
        }
        // create then startCommand runs onStartCommand, where the service reads the extras; get
        // returns that service.
        return Robolectric.buildService(AudioService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void aBookmarkCountedFromTheEndResumesOnItsPage() {
        // PlayBookStoryActivity stores the bookmark as size - position; the service turns it back.
        for (int position = 0; position < PAGES; position++) {
            // Trace: position 0 passes 4 and expects index 0, "page 1"; position 3 passes 1 and
            // expects index 3, "page 4", so the index is PAGES minus the passed count.
            AudioService service = start(PAGES - position);
            assertEquals(position, service.currentPagePos);
            assertEquals("page " + (position + 1), service.getCurPage().getPageText());
            // Stopped before the next start so each round begins from a new service.
            service.stopService();
        }
        // Without a page the book starts on its first page.
        AudioService service = start(-1);
        assertEquals(0, service.currentPagePos);
        assertEquals("page 1", service.getCurPage().getPageText());
    }

    @Test
    public void nextAndPreviousStopAtTheFirstAndTheLastPage() {
        AudioService service = start(-1);
        // Going back from the first page leaves the index at 0.
        service.goToPreviousPage();
        assertEquals(0, service.currentPagePos);
        for (int n = 2; n <= PAGES; n++) {
            service.goToNextPage();
            assertEquals(n - 1, service.currentPagePos);
            assertEquals("page " + n, service.getCurPage().getPageText());
        }
        // Going past the last page leaves the index at 3 and the text at "page 4".
        service.goToNextPage();
        assertEquals(PAGES - 1, service.currentPagePos);
        assertEquals("page " + PAGES, service.getCurPage().getPageText());
        // One step back from the last page lands on index 2.
        service.goToPreviousPage();
        assertEquals(PAGES - 2, service.currentPagePos);
    }

    @Test
    public void aChangedSpeedHoldsOnTheNextPage() {
        AudioService service = start(-1);
        // The new rate must survive the page change that follows.
        service.changeSpeed(1.5f);
        service.goToNextPage();
        // The rate that addDataSource gives each new page's player.
        assertEquals(1.5f, service.playRate, 0);
    }

    @Test
    public void destroyingTheServiceStopsItsLoopsAndReleasesThePlayer() {
        // The controller is kept so the service can be destroyed through it later.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioService.class).putExtra("book_id", BOOK);
        org.robolectric.android.controller.ServiceController<AudioService> controller =
                Robolectric.buildService(AudioService.class, intent).create().startCommand(0, 1);
        AudioService service = controller.get();
        // Runs the work the service posted on start, so anything it schedules is pending before
        // destroy.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        controller.destroy();
        // END is the state of a released MediaPlayer in Robolectric's shadow.
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(service.mediaPlayer).getState());
        // A next task time of zero means nothing is left scheduled on the main looper, so every
        // callback the service posted was removed.
        assertEquals(java.time.Duration.ZERO, shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
