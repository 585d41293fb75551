/*
 * Shows a worksheet, or its solution, as a PDF or an image. onCreate binds the views, reads the
 * WorkSheet from the extras, and then lets checkPdfAction choose by the "ViewType" extra. PDFs are
 * downloaded with PRDownloader into AppUtils.savePath as "ws-<id>.pdf" or "ws-<id>-solved.pdf" and
 * drawn by PDFView. Non-PDF solutions are loaded into an ImageView with Glide. doPrint rebuilds
 * the same file name for PrintManager, so the names in the two places must stay the same.
 */
package com.norvora.school.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.print.PrintManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.norvora.school.R;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.User;
import com.norvora.school.network.model.WorkSheet;
import com.norvora.school.ui.adapter.PdfDocumentAdapter;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.bumptech.glide.Glide;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import java.io.File;

public class PDFViewerActivity extends AppCompatActivity {
    /**
     * Extra key under which callers pass the WorkSheet as a Serializable.
     */
    public static final String KEY_WORKSHEET = "key_worksheet";

    private ApiInterface apiInterface;
    private SharedPrefer sharedPrefer;
    private PlaySound playSound;
    private User user;

    private WorkSheet worksheet;
    private ProgressBar prgProgress;
    private PDFView pdfView;
    private ImageView imgSolvedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        // The order matters: views and worksheet must be set before checkPdfAction, which uses
        // both.
        findViewById();
        getIntentData();
        checkPdfAction(getIntent());
    }


    private void checkPdfAction(Intent intent) {
        String viewType = intent.getStringExtra("ViewType");
        switch (viewType) {
            case "worksheet":
                // The worksheet PDF comes from the "key_url" extra, not from the WorkSheet object;
                // only the file name uses the worksheet id.
                String fileName = "ws-"+worksheet.getId()+".pdf";
                downloadPdfFromInternet(intent.getStringExtra("key_url"), AppUtils.savePath(getActivity()),fileName);
                break;
            case "solved":
                // Takes everything from the last dot, so "…/answer.PNG" gives ".PNG", and the
                // comparison below ignores case.
                String extensionData = worksheet.getSolved().substring(worksheet.getSolved().lastIndexOf(".")); // jpg , png etc
                prgProgress.setVisibility(View.VISIBLE);
                pdfView.setVisibility(View.VISIBLE);
                if (extensionData.equalsIgnoreCase(".pdf")) {
                    String solvedFileName = "ws-"+worksheet.getId()+"-solved.pdf";
                    downloadPdfFromInternet(AppUtils.addTimestamp(AppUtils.safeURL(worksheet.getSolved())), AppUtils.savePath(getActivity()), solvedFileName);
                } else {
                    imgSolvedImage.setVisibility(View.VISIBLE);
                    pdfView.setVisibility(View.GONE);

                    // A small animated spinner stands in while Glide loads; the placeholder icon
                    // replaces it if the load fails.
                    CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(getActivity());
                    circularProgressDrawable.setStrokeWidth(5f);
                    circularProgressDrawable.setCenterRadius(30f);
                    circularProgressDrawable.start();

                    Glide.with(getActivity())
                            .load(AppUtils.addTimestamp(AppUtils.safeURL(worksheet.getSolved())))
                            .placeholder(circularProgressDrawable)
                            .error(R.drawable.icon_placeholder)
                            .into(imgSolvedImage);
                    prgProgress.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            worksheet = (WorkSheet) getIntent().getExtras().getSerializable(KEY_WORKSHEET);
        } else {
            finish();
        }
    }

    private void findViewById() {
        playSound = new PlaySound(getActivity());
        playSound.loadClickSound();
        sharedPrefer = new SharedPrefer(this);
        user = sharedPrefer.getUser();
        prgProgress = (ProgressBar) findViewById(R.id.progressBar);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        imgSolvedImage = (ImageView) findViewById(R.id.imgSolvedImage);
    }

    /**
     * Downloads to dirPath/fileName and then renders that same path. The progress listener is
     * empty, so the bar stays indeterminate until the download completes.
     */
    private void downloadPdfFromInternet(String url, final String dirPath, final String fileName) {

        PRDownloader.download(url, dirPath, fileName)
                .build()
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {

                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {

                        Toast.makeText(PDFViewerActivity.this, R.string.fetch_notification_download_complete, Toast.LENGTH_LONG).show();

                        File downloadFile = new File(dirPath, fileName);
                        prgProgress.setVisibility(View.GONE);
                        // The image view is hidden here so that a finished PDF download is the
                        // only thing shown.
                        imgSolvedImage.setVisibility(View.GONE);
                        pdfView.setVisibility(View.VISIBLE);
                        showPDFFromFile(downloadFile);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        Toast.makeText(PDFViewerActivity.this, R.string.error_failed_to_compress_image, Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void showPDFFromFile(File file) {
        // Renders from page 0 with vertical scrolling, 5 dp between pages, annotations and
        // double-tap zoom on; no password is given.
        pdfView.fromFile(file)
                .password(null)
                .defaultPage(0)
                .enableSwipe(true)
                .spacing(5) // in dp
                .enableAnnotationRendering(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .onPageError(new OnPageErrorListener() {
                    @Override
                    public void onPageError(int page, Throwable t) {
                        Toast.makeText(PDFViewerActivity.this, R.string.error_failed_to_compress_image, Toast.LENGTH_LONG).show();
                    }
                })
                .load();
    }

    public void onClick(View v) {
        // The click sound plays for every handled view before the dispatch.
        playSound.playSound(0);
        switch (v.getId()) {
            case R.id.txtBack:
                onBackPressed();
                break;

            case R.id.imgPrint:
                doPrint();
                break;
        }
    }

    private void doPrint() {
        // Starts from the worksheet name that checkPdfAction uses and switches to the solved name
        // in the one case where the solution was downloaded as a PDF.
        String fileName = "ws-"+worksheet.getId()+".pdf";
        // A solution that is a PDF was downloaded under its own name; that is the file shown.
        if ("solved".equals(getIntent().getStringExtra("ViewType")) && worksheet.getSolved().toLowerCase().endsWith(".pdf"))
            fileName = "ws-"+worksheet.getId()+"-solved.pdf";
        // The print job is named after the app. PdfDocumentAdapter gets the full path savePath +
        // "/" + fileName, and print attributes are left null.
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        printManager.print(getActivity().getString(R.string.app_name) + " Document",
                new PdfDocumentAdapter(getActivity(), AppUtils.savePath(getActivity()) + "/"+ fileName), null);
    }

    /**
     * Returns this activity as a Context for the helper calls.
     */
    private Context getActivity(){
        return this;
    }
}
