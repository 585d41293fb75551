/*
 * Follows the worksheet flow against the test server. A worksheet is opened from
 * PrintWorksheetActivity's list, and its PDF is downloaded and printed in PDFViewerActivity. A
 * gallery image is then uploaded as its solution and viewed. The Printer shadow stands in for
 * PrintManager.print and keeps the adapter the app hands over in a static field. printed() asks
 * that adapter to write all pages to a temporary file. The result is compared with what served()
 * fetches straight from the server. setUp clears the kept adapter before each test.
 */
package com.norvora.school.ui.activities;

import static com.norvora.school.ui.activities.LessonsTest.login;
import static com.norvora.school.ui.activities.LessonsTest.item;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;


import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.network.model.WorkSheet;
import com.norvora.school.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * Job 25, worksheets: PrintWorksheetActivity → WorksheetDetailsActivity → PDFViewerActivity (download,
 * print), the solution upload, and PrintWorksheetWebActivity. The host has no print service, so
 * {@link Printer} plays it: it takes the document adapter that the app hands to PrintManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WorksheetsTest.Printer.class)
public class WorksheetsTest {

    /** The system's print service: keeps the adapter of the last print job. */
    @Implements(PrintManager.class)
    public static class Printer {
        /**
         * Static because Robolectric makes the shadow instances itself, so the test has no handle
         * on the one that was called.
         */
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            adapter = documentAdapter;
            // The app gets null back instead of a PrintJob.
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
        // Without this reset, an adapter kept from an earlier test would pass the check in
        // printed().
        Printer.adapter = null;
    }

    /** What the last print job sends to the printer. */
    private static byte[] printed() throws Exception {
        assertNotNull("nothing was printed", Printer.adapter);
        // PageRange.ALL_PAGES asks for every page, and the file is opened read-write for the
        // adapter to fill.
        File out = File.createTempFile("printed", ".pdf");
        // The adapter closes its stream on the descriptor itself.
        Printer.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE),
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                });
        // The file is read as soon as onWrite returns, and the empty WriteResultCallback ignores
        // success or failure. A write that is late or fails shows up only as a byte mismatch.
        return Files.readAllBytes(out.toPath());
    }

    private static byte[] served(String path) throws Exception {
        // The reference bytes are fetched with a plain URL stream, outside the app's code;
        // try-with-resources closes the stream.
        try (InputStream in = new URL(AppHost.server().baseUrl() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private static Activity worksheetDetails(int position) throws Exception {
        // Opens the worksheet list of book 101; setup() runs the full lifecycle so the list is
        // loaded before the tap.
        Activity list = Robolectric.buildActivity(PrintWorksheetActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PrintWorksheetActivity.class).putExtra(PrintWorksheetActivity.KEY_BOOK_ID, "101")).setup().get();
        // item is LessonsTest's helper; the tap goes to the row's layoutMain.
        item(list.findViewById(R.id.rvWorkBooks), position).findViewById(R.id.layoutMain).performClick();
        return AppHost.next(5000);
    }

    @Test
    public void aWorksheetDownloadsAndPrintsAndItsUploadedSolutionCanBeViewed() throws Exception {
        login();
        Activity details = worksheetDetails(0);
        assertEquals(WorksheetDetailsActivity.class, details.getClass());
        WorkSheet sheet = (WorkSheet) details.getIntent().getSerializableExtra(WorksheetDetailsActivity.KEY_WORKSHEET);
        // Position 0 in book 101's list is worksheet 401.
        assertEquals("401", sheet.getId());

        details.findViewById(R.id.tvSolveWorksheet).performClick();
        Activity viewer = AppHost.next(5000);
        assertEquals(PDFViewerActivity.class, viewer.getClass());
        // The viewer link is the server base plus the worksheet path, with uid, s=1 and wsid as
        // query parameters.
        assertEquals(AppHost.server().baseUrl() + "worksheets/401.pdf?uid=1&s=1&wsid=401", viewer.getIntent().getStringExtra("key_url"));
        // The download is expected under AppUtils.savePath as ws-<id>.pdf, here ws-401.pdf.
        File pdf = new File(AppUtils.savePath(viewer), "ws-401.pdf");
        // The download-complete toast is the signal that the file is written; the wait is up to
        // 10000 ms.
        assertTrue(AppHost.idleUntil(() -> viewer.getString(R.string.fetch_notification_download_complete).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertArrayEquals(served("worksheets/401.pdf"), Files.readAllBytes(pdf.toPath()));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.pdfView).getVisibility());
        viewer.findViewById(R.id.imgPrint).performClick();
        // Printing must send exactly the downloaded file.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), printed());

        // No solution yet: "view solution" starts nothing. A photo from the gallery is uploaded.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Checked right after the queue was cleared, so any recorded start would come from this
        // click.
        details.findViewById(R.id.llViewSolution).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        details.findViewById(R.id.tvUploadSolution).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The upload button shows a choice dialog, and its item 0 leads to a gallery pick.
        shadowOf(choice).clickOnItem(0);
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The content resolver hands the PNG bytes back for the picked Uri, so the app can read
        // the image.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo,
                new ByteArrayInputStream(StubPng.BYTES));
        // Delivers the result as if the gallery had returned this photo.
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(AppHost.idleUntil(() -> details.getString(R.string.worksheet_uploaded_successfully).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The server now holds exactly one solution record.
        assertEquals(1, solutions());
        // The shape_btn_green background marks that a solution exists; it is polled for up to 5000
        // ms.
        assertTrue(AppHost.idleUntil(() -> R.drawable.shape_btn_green
                == shadowOf(details.findViewById(R.id.llViewSolution).getBackground()).getCreatedFromResId(), 5000));

        details.findViewById(R.id.llViewSolution).performClick();
        Activity solution = AppHost.next(5000);
        assertEquals("solved", solution.getIntent().getStringExtra("ViewType"));
        // Only the prefix of the solution link is fixed: user 1 and worksheet 401.
        assertTrue(solution.getIntent().getStringExtra("key_url").startsWith(AppHost.server().baseUrl() + "solutions/1-401-"));
        assertEquals(View.VISIBLE, solution.findViewById(R.id.imgSolvedImage).getVisibility());
        // An image solution is shown in imgSolvedImage with the PDF view hidden.
        assertEquals(View.GONE, solution.findViewById(R.id.pdfView).getVisibility());
    }

    /**
     * The worksheet link gets https and the static host from PrintWorksheetActivity's own rule; the
     * link that WorksheetDetailsActivity hands on goes through AppUtils.safeCDNURL, to the server.
     */
    @Test
    public void worksheetLinksAreMadeSafe() throws Exception {
        login();
        PrintWorksheetActivity list = Robolectric.buildActivity(PrintWorksheetActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PrintWorksheetActivity.class).putExtra(PrintWorksheetActivity.KEY_BOOK_ID, "101")).setup().get();
        // An http link on worksheets.example becomes https on static.worksheets.example, keeping
        // path and query.
        assertEquals("https://static.worksheets.example/ws/401.pdf?uid=1&s=1&wsid=401",
                list.safeCDNURL("http://worksheets.example/ws/401.pdf?uid=1&s=1&wsid=401"));
        // A scheme-relative link gets the same rewrite.
        assertEquals("https://static.worksheets.example/ws/401.pdf", list.safeCDNURL("//worksheets.example/ws/401.pdf"));
        // An https link on another host is left as it is.
        assertEquals("https://cdn.example/ws/401.pdf", list.safeCDNURL("https://cdn.example/ws/401.pdf"));
        // AppUtils' rule instead swaps scheme and host for the test server's base URL, keeping
        // path and query.
        assertEquals(AppHost.server().baseUrl() + "ws/401.pdf?uid=1&s=1&wsid=401",
                AppUtils.safeCDNURL("//worksheets.example/ws/401.pdf?uid=1&s=1&wsid=401"));
    }

    /**
     * Nothing starts PrintWorksheetWebActivity: it is started here with the extras that its would-be
     * callers build (the worksheet link with uid, s=1 and wsid, and the worksheet id).
     */
    @Test
    public void theWebWorksheetLoadsItsPageAndPrints() throws Exception {
        login();
        // The link goes through AppUtils.safeCDNURL as the callers' extras would.
        String url = AppUtils.safeCDNURL(AppHost.server().baseUrl() + "worksheets/402.pdf?uid=1&s=1&wsid=402");
        Activity web = Robolectric.buildActivity(PrintWorksheetWebActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PrintWorksheetWebActivity.class).putExtra(PrintWorksheetWebActivity.KEY_URL, url)
                .putExtra(PrintWorksheetWebActivity.KEY_ID, "402")).setup().get();
        // The WebView loads the link through the Google Docs viewer, with the link appended
        // unchanged.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + url,
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        web.findViewById(R.id.imgPrint).performClick();
        // The print job is polled for, up to 10000 ms, instead of being expected right after the
        // click.
        assertTrue(AppHost.idleUntil(() -> Printer.adapter != null, 10000));
        // The printed bytes must equal the server's PDF at the same path and query.
        assertArrayEquals(served("worksheets/402.pdf?uid=1&s=1&wsid=402"), printed());
    }

    private static int solutions() {
        try {
            // An IOException becomes an assertion failure, so callers need no throws clause.
            return AppHost.server().state().getAsJsonArray("solutions").size();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A small PNG, as a gallery would hand it over. */
    private static final class StubPng {
        /**
         * Built once, when the class is first used.
         */
        static final byte[] BYTES = png();

        private static byte[] png() {
            // A 4 x 4 ARGB bitmap compressed as PNG at quality 100 gives real PNG bytes for the
            // upload.
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        }
    }


    /** A solution that is a PDF is shown, and printing prints it, not the blank worksheet. */
    @Test
    public void aSolvedPdfIsWhatPrints() throws Exception {
        login();
        // Gson sets only the id and the title.
        WorkSheet sheet = new com.google.gson.Gson().fromJson("{\"id\":\"401\",\"title\":\"Turtle Colouring\"}", WorkSheet.class);
        // The solution points at 403.pdf, a different file from the worksheet's own 401.pdf.
        sheet.setSolved(AppHost.server().baseUrl() + "worksheets/403.pdf");
        // ViewType "solved" with a PDF link makes the viewer download that link.
        Activity viewer = Robolectric.buildActivity(PDFViewerActivity.class, new Intent(RuntimeEnvironment.getApplication(), PDFViewerActivity.class)
                .putExtra("key_url", AppUtils.safeCDNURL(sheet.getSolved())).putExtra("ViewType", "solved")
                .putExtra(PDFViewerActivity.KEY_WORKSHEET, sheet)).setup().get();
        assertTrue(AppHost.idleUntil(() -> viewer.getString(R.string.fetch_notification_download_complete).equals(ShadowToast.getTextOfLatestToast()), 10000));
        viewer.findViewById(R.id.imgPrint).performClick();
        // The printed bytes must be 403.pdf, the solution.
        assertArrayEquals(served("worksheets/403.pdf"), printed());
    }
}
