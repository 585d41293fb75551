/*
 * Shows a worksheet PDF through the Google Docs viewer in a WebView and, when the print icon is
 * tapped, downloads the same PDF with Fetch and hands it to the Android print framework. onCreate
 * reads the URL and id extras, then findViewById configures the WebView, loads the viewer URL and
 * sets the layout direction for Arabic or other locales. The fields pageUrl and id are shared by
 * both paths: pageUrl is both the viewer's document and the download source, and id names the
 * saved file. The download listener shows a progress dialog when the transfer starts and, on
 * completion, opens an A4 print job for the file.
 */
package com.norvora.school.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvora.school.R;
import com.norvora.school.network.model.User;
import com.norvora.school.ui.adapter.PdfDocumentAdapter;
import com.norvora.school.utils.AdvancedWebView;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;

import java.io.File;
import java.util.List;
import java.util.Objects;

/**
 * Implements AdvancedWebView.Listener so that page start and page error toggle the WebView's
 * visibility; the other listener callbacks do nothing.
 */
public class PrintWorksheetWebActivity extends AppCompatActivity implements AdvancedWebView.Listener {

    /**
     * Extra holding the document URL; it is appended as is to the viewer URL and is also the
     * download source.
     */
    public static final String KEY_URL = "key_url";
    /**
     * Extra holding the id that becomes the PDF file name, in the form id plus ".pdf".
     */
    public static final String KEY_ID = "key_id";
    /**
     * Replaces the WebView's default user agent string in findViewById.
     */
    public static final String USER_AGENT = "Mozilla/5.0 Chrome/18.0.1025.166 Mobile Safari/535.19";

    private AdvancedWebView mWebView;
    private String pageUrl = "";
    private User user;
    private PlaySound playSound;
    String TAG = PrintWorksheetWebActivity.class.getName();
    private String id;
    /**
     * Set by downloadPDF and read by the completion callback to name and open the print job; each
     * print tap overwrites it.
     */
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.setLocal(this);
        setContentView(R.layout.activity_print_worksheet_web);
        getIntentData();
        findViewById();
    }

    /**
     * With no extras the activity calls finish, but finish takes effect only after onCreate
     * returns, so findViewById still runs with pageUrl empty and id null. A missing key inside
     * present extras makes getString return null.
     */
    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            pageUrl = getIntent().getExtras().getString(KEY_URL);
            id = getIntent().getExtras().getString(KEY_ID);
        } else
            finish();
    }

    /**
     * Sets up the whole screen: click sound, WebView settings, the viewer load and the
     * locale-based layout direction.
     */
    private void findViewById() {
        playSound = new PlaySound(getActivity());
        playSound.loadClickSound();
        SharedPrefer sp = new SharedPrefer(this);
        sp.getUser();
        mWebView = findViewById(R.id.webView);
        mWebView.zoomOut();

        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        // Registers this activity for AdvancedWebView callbacks, so onPageStarted and onPageError
        // below control visibility.
        mWebView.setListener(this, this);
        mWebView.setGeolocationEnabled(false);
        mWebView.setMixedContentAllowed(true);
        mWebView.setCookiesEnabled(true);

        mWebView.getSettings().setUserAgentString(USER_AGENT);
        mWebView.setThirdPartyCookiesEnabled(true);

        // load google docs viewer
        String filePath = "https://docs.google.com/gview?embedded=true&url=" + pageUrl;
        // The viewer URL is the fixed gview prefix followed by pageUrl exactly as received, with
        // no URL encoding.
        loadUrl(filePath);
        TextView txtBack = findViewById(R.id.txtBack);
        // The back label is rotated 180 degrees in non-Arabic locales and left unrotated in
        // Arabic.
        if (Constant.isArabicLocal(this))
            txtBack.setRotation(0);
        else
            txtBack.setRotation(180);

        RelativeLayout layoutMain = findViewById(R.id.layoutMain);
        if (Constant.isArabicLocal(this))
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

    }

    /**
     * Loads only when a network is available; otherwise it shows a toast and returns before
     * showing the progress dialog. The WebViewClient set here hides that dialog when the page
     * finishes or a resource error arrives.
     */
    private void loadUrl(String filePath) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }
        AppUtils.showCustomProgressDialog(getActivity(), false);

        mWebView.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            // Keeps navigation inside this WebView by loading the requested URL here.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("onPageFinished", "" + url.toString());
                AppUtils.hideCustomProgressDialog();

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e("onReceivedError", "" + error.toString());
                AppUtils.hideCustomProgressDialog();

            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });


        mWebView.addHttpHeader("X-Requested-With", "");

        mWebView.loadUrl(filePath);

    }

    /**
     * Plays the click sound for any tap, then prints for imgPrint or goes back for txtBack; other
     * ids only play the sound.
     */
    public void onClick(View view) {
        playSound.playSound(0);
        switch (view.getId()) {
            case R.id.imgPrint:
                createWebPagePrint(mWebView);
                break;

            case R.id.txtBack:
                onBackPressed();
                break;
        }
    }


    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        mWebView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        mWebView.setVisibility(View.GONE);
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    @Override
    public void onExternalPageRequest(String url) {
    }

    /**
     * Saves WebView history so onRestoreInstanceState can restore it into the recreated WebView.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mWebView.restoreState(savedInstanceState);
    }

    /**
     * Reapplies the saved locale before resuming, then resumes the WebView.
     */
    protected void onResume() {
        Constant.setLocal(this);
        super.onResume();
        mWebView.onResume();
    }

    protected void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    /**
     * Destroys the WebView and releases the click-sound pool; both are created in findViewById,
     * which runs even after getIntentData has called finish.
     */
    protected void onDestroy() {
        mWebView.onDestroy();
        playSound.releaseSoundPool();
        super.onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        mWebView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Prints by downloading the PDF at pageUrl rather than rendering the page shown. Without a
     * network it only shows a toast.
     */
    public void createWebPagePrint(WebView webView) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }
        downloadPDF();
    }

    private void downloadPDF() {
        // The file goes under the app-specific Downloads folder when storage is mounted and that
        // folder exists; otherwise it goes under the public Downloads folder. It is named by the
        // id: with id "7" and folder "/x/Download", the file is "/x/Download/7.pdf".
        boolean isSDPresent = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        // prefer the app's external downloads folder, fall back to the public one
        if (!isSDPresent || getActivity().getApplicationContext().
                getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) == null)

            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).
                    getPath() + "/" + id + ".pdf");
        else
            file = new File(Objects.requireNonNull(getActivity().getApplicationContext().
                    getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)).
                    getPath() + "/" + id + ".pdf");

        // Limits Fetch to one download at a time.
        final int fetchDownloadConcurrentLimit = 1;
        final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(fetchDownloadConcurrentLimit)
                .build();

        String path = file.getAbsolutePath();

        // Each call registers a new listener on the instance that getInstance returns; it removes
        // itself when its download ends, so repeated print taps do not pile up listeners.
        Fetch fetch = Fetch.Impl.getInstance(fetchConfiguration);
        // Fetches the raw document at pageUrl, not the viewer page, into the file chosen above.
        final Request request = new Request(pageUrl, path);

        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);
        request.addHeader("clientKey", "YOUR_CLIENT_KEY");

        fetch.addListener(new FetchListener() {
            @Override
            public void onWaitingNetwork(Download download) {

            }

            @Override
            public void onStarted(Download download, List<? extends DownloadBlock> downloadBlockList, int totalBlocks) {
                // Shows the progress dialog once the transfer starts; onError, onCompleted and
                // onCancelled each hide it again.
                AppUtils.showCustomProgressDialog(getActivity(), false);
            }

            @Override
            public void onQueued(Download download, boolean waitingOnNetwork) {

            }

            @Override
            public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
                Log.e(TAG, "onProgress: " + downloadedBytesPerSecond);
            }

            @Override
            public void onPaused(Download download) {

            }

            @Override
            public void onResumed(Download download) {

            }

            @Override
            public void onError(Download download, com.tonyodev.fetch2.Error error, Throwable throwable) {

                fetch.removeListener(this);
                Log.e(TAG, "onError: " + error + " " + throwable);
                AppUtils.hideCustomProgressDialog();
                // Records the failure in the Crashlytics log; apart from the dialog closing, the
                // user sees no message.
                FirebaseCrashlytics.getInstance().log(TAG + " downloadPDF => onError => " + error + " " + throwable);

            }

            @Override
            public void onCompleted(Download download) {
                fetch.removeListener(this);
                AppUtils.hideCustomProgressDialog();

                try {
                    // Opens the system print UI with the downloaded file, served through
                    // PdfDocumentAdapter. The file name is the job name and A4 is the requested
                    // media size.
                    PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                    String jobName = file.getName();
                    PrintJob printJob = printManager.print(jobName,
                            new PdfDocumentAdapter(getActivity(),
                                    file.getAbsolutePath()),
                            new PrintAttributes.Builder()
                                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                                    .build());

                    // The job's state is checked only once, right after print returns, so a job
                    // that finishes or fails later shows no toast.
                    if (printJob.isCompleted()) {
                        Toast.makeText(getApplicationContext(), "print_complete", Toast.LENGTH_LONG).show();
                    } else if (printJob.isFailed()) {
                        Toast.makeText(getApplicationContext(), "print fail", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "onCompleted: " + ex);
                }

            }

            @Override
            public void onCancelled(Download download) {
                fetch.removeListener(this);
                AppUtils.hideCustomProgressDialog();
            }

            @Override
            public void onRemoved(Download download) {

            }

            @Override
            public void onDeleted(Download download) {

            }

            @Override
            public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks) {

            }

            @Override
            public void onAdded(Download download) {

            }
        });


        // Starts the download. A successful enqueue needs no action because the listener drives
        // the UI. An enqueue error only goes to Crashlytics, and no dialog is showing because
        // onStarted never ran.
        fetch.enqueue(request, updatedRequest -> {
                },
                error -> FirebaseCrashlytics.getInstance().log(TAG + " downloadZip => fetch => onError"));

    }


    /**
     * Returns this activity as the Context for the helper calls above.
     */
    private Context getActivity() {
        return this;
    }
}
