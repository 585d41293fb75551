/*
 * Shows one worksheet passed in through the starting intent and lets the user open it as a PDF,
 * photograph or pick a solution image and upload it, then open the uploaded solution. onCreate
 * runs a fixed order: locale, window flags, layout, status bar, intent data, view binding, then UI
 * filling; setUIData needs both the worksheet and the bound views. The upload path runs from
 * uploadSolution's chooser to ImagePicker, then onActivityResult, which base64-encodes the image
 * and posts it. On success it re-fetches the worksheet to learn the solved URL, which viewSolution
 * later opens. The worksheet, user and apiInterface fields are shared by every handler.
 */
package com.norvora.school.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.ResponseData;
import com.norvora.school.network.model.User;
import com.norvora.school.network.model.WorkSheet;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.bumptech.glide.Glide;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorksheetDetailsActivity extends AppCompatActivity {

    /**
     * Prefix for Log and Crashlytics messages written by this activity.
     */
    String TAG = WorksheetDetailsActivity.class.getName();
    /**
     * Set to the newest created instance in onCreate and never cleared here.
     */
    public static WorksheetDetailsActivity instanceWorksheetDetailsActivity;
    private WorkSheet worksheet;
    private PlaySound playSound;
    private SharedPrefer sharedPrefer;
    private User user;
    private ApiInterface apiInterface;
    private ImageView imgCover;
    private TextView tvTitle, tvBack, tvSolve, tvUpload;
    private LinearLayout llViewSolution;
    private ImageView imgViewSolution;
    /**
     * Extra key under which the Serializable WorkSheet arrives, and under which it is forwarded to
     * PDFViewerActivity.
     */
    public static final String KEY_WORKSHEET = "key_worksheet";

    /**
     * The order matters: setContentView must come before the view lookups, and getIntentData must
     * run before setUIData, which reads worksheet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceWorksheetDetailsActivity = this;

        //locale local
        Constant.setLocal(this);
        // requestWindowFeature only takes effect when called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_worksheet_details);
        changeStatusBarColor();
        getIntentData();
        findViewById();
        setUIData();
    }

    /**
     * This no-argument method overloads the framework's findViewById(int), which it calls for the
     * lookups. Besides binding views it creates the click sound, the stored user and the Retrofit
     * interface, and later handlers read all three.
     */
    private void findViewById() {
        playSound = new PlaySound(getActivity());
        playSound.loadClickSound();
        sharedPrefer = new SharedPrefer(this);
        user = sharedPrefer.getUser();
        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        //layout
        RelativeLayout layoutMain = findViewById(R.id.layoutMain);
        TextView txtBack = findViewById(R.id.txtBack);
        // In Arabic the layout runs right to left and the back label keeps rotation 0. Otherwise
        // it runs left to right and the label is turned 180 degrees so it points the other way.
        if (Constant.isArabicLocal(this)) {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            txtBack.setRotation(0);
        } else {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            txtBack.setRotation(180);
        }

        imgCover = findViewById(R.id.imgCover);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(AppUtils.getAppFont(this, APPFONT.ARTITLE));
        tvSolve = findViewById(R.id.tvSolveWorksheet);
        tvSolve.setTypeface(AppUtils.getAppFont(this, APPFONT.SUBTITLE));
        tvUpload = findViewById(R.id.tvUploadSolution);
        tvUpload.setTypeface(AppUtils.getAppFont(this, APPFONT.SUBTITLE));
        llViewSolution = findViewById(R.id.llViewSolution);
        imgViewSolution = findViewById(R.id.imgViewSolution);

    }

    /**
     * Cover and placeholder both go through Glide, so a missing or failing cover URL shows
     * icon_placeholder.
     */
    private void setUIData() {

        Glide.with(getActivity())
                .load(AppUtils.safeCDNURL(worksheet.getCover()))
                .placeholder(R.drawable.icon_placeholder)
                .error(R.drawable.icon_placeholder)
                .into(imgCover);
        tvTitle.setText(worksheet.getTitle());

        // With no solution yet, the view-solution button turns gray with the plain read icon;
        // otherwise the layout's own look stays. A later successful upload switches it to green.
        if (worksheet.getSolved() == null || worksheet.getSolved().isEmpty()) {
            llViewSolution.setBackgroundResource(R.drawable.shape_btn_gray);
            imgViewSolution.setImageResource(R.drawable.icon_read);
        }

    }

    public void viewWorksheet(View view) {
        playSound.playSound(0);
        // The link gets the user, a fixed s=1 and the worksheet id appended; for example link
        // "a.pdf", user "42" and id "7" give "a.pdf?uid=42&s=1&wsid=7" before safeCDNURL.
        String url = AppUtils.safeCDNURL(worksheet.getLink() + "?uid=" + user.getUserid()
                + "&s=" + 1
                + "&wsid=" + worksheet.getId());
        Log.e(TAG, "onClickItem: " + url);
        // Passes both the URL and the whole worksheet so the viewer knows which item it shows;
        // ViewType "worksheet" separates this from the "solved" view.
        startActivity(new Intent(getActivity(), PDFViewerActivity.class)
                .putExtra("key_url", url)
                .putExtra("key_id", worksheet.getId())
                .putExtra("ViewType", "worksheet")
                .putExtra(KEY_WORKSHEET, worksheet)
        );
    }

    public void uploadSolution(View view) {

        // The list has two or three entries: the camera option only appears when the device
        // reports a camera, while gallery and cancel are always added.
        ArrayList<String> items = new ArrayList<>();

        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            items.add(getString(R.string.worksheet_take_photo));
        }

        items.add(getString(R.string.worksheet_pick_from_gallery));
        items.add(getString(R.string.worksheet_cancel));
        CharSequence[] toCharSequenceArray = items.toArray(new CharSequence[items.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        builder.setTitle(getString(R.string.worksheet_add_photo));
        // Choices are matched by label text rather than index, because the indexes shift when the
        // camera entry is absent.
        builder.setItems(toCharSequenceArray, (dialog, item) -> {
            if (toCharSequenceArray[item].equals(getString(R.string.worksheet_take_photo))) {
                // Both picker branches share the same compression and 1080x1080 size cap; the
                // picked file comes back through onActivityResult.
                ImagePicker.Companion.with(this)
                        .compress(1024)
                        .cameraOnly()
                        .maxResultSize(1080, 1080)
                        .start();
            } else if (toCharSequenceArray[item].equals(getString(R.string.worksheet_pick_from_gallery))) {
                ImagePicker.Companion.with(this)
                        .compress(1024)
                        .galleryOnly()
                        .maxResultSize(1080, 1080)
                        .start();
            } else if (toCharSequenceArray[item].equals("Cancel")) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Only RESULT_OK with non-null data is handled, and requestCode is not checked; super is
     * called afterwards on every path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        if (resultCode == RESULT_OK && null != data) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // A null file from the picker leaves the screen unchanged with no message.
            File file = ImagePicker.Companion.getFile(data);
            if (file != null) {
                String filePath = file.getPath();
                // decodeFile gives null when the file is not a readable image, which leads to the
                // error toast below.
                Bitmap bitmap1 = BitmapFactory.decodeFile(filePath);

                if (bitmap1 != null) {

                    // The image is sent as base64 text in a text/plain part, beside the user id
                    // and worksheet id; "read", "douploadws" and "json" are fixed request
                    // arguments.
                    String encodedImage = Constant.convertImageToBase64(bitmap1);

                    Call<ResponseData> call = apiInterface.uploadWorksheet(
                            "read",
                            "douploadws",
                            "json",
                            RequestBody.create(MediaType.parse("text/plain"), user.getUserid()),
                            RequestBody.create(MediaType.parse("text/plain"), worksheet.getId()),
                            RequestBody.create(MediaType.parse("text/plain"), encodedImage)
                    );
                    call.enqueue(new Callback<ResponseData>() {

                        @Override
                        public void onResponse(@NonNull Call<ResponseData> call, @NonNull Response<ResponseData> response) {
                            // Any response first hides the progress dialog, whatever its status.
                            AppUtils.hideCustomProgressDialog();
                            if (response.body() != null) {
                                try {
                                    // Only a non-null body with status 200 or 201 counts as a
                                    // successful upload.
                                    if (response.code() == 200 || response.code() == 201) {
                                        Log.d("RESPONSE:", response.body().toString());

                                        AppUtils.showToast(getActivity(), getString(R.string.worksheet_uploaded_successfully));
                                        // Shows the progress dialog again while the follow-up
                                        // worksheet check runs.
                                        AppUtils.showCustomProgressDialog(getActivity(), false);

                                        // Asks the server for this worksheet again, to read the
                                        // solved URL the upload produced; "0" is a fixed argument.
                                        apiInterface.checkWorksheet(
                                                "read",
                                                "getWorksheet",
                                                "json",
                                                "0",
                                                worksheet.getId(),
                                                user.getUserid()
                                        ).enqueue(new retrofit2.Callback<ArrayList<WorkSheet>>() {
                                            @Override
                                            public void onResponse(@NonNull Call<ArrayList<WorkSheet>> call, @NonNull Response<ArrayList<WorkSheet>> response) {
                                                if (response.code() == 200 || response.code() == 201) {
                                                    // Only the first returned worksheet is read.
                                                    WorkSheet tmp = response.body().get(0);
                                                    // An empty or null solved value leaves the button
                                                    // and the stored worksheet unchanged. Otherwise the
                                                    // button turns green, and the stored solved URL is
                                                    // updated so viewSolution can open it.
                                                    if (tmp.getSolved() != null && !tmp.getSolved().isEmpty()) {
                                                        llViewSolution.setBackgroundResource(R.drawable.shape_btn_green);
                                                        imgViewSolution.setImageResource(R.drawable.icon_read_white);
                                                        worksheet.setSolved(AppUtils.safeCDNURL(tmp.getSolved()));
                                                        AppUtils.hideCustomProgressDialog();
                                                    }
                                                }
                                            }

                                            // A failed check only logs and shows a toast; the
                                            // upload itself already succeeded.
                                            @Override
                                            public void onFailure(@NonNull Call<ArrayList<WorkSheet>> call, @NonNull Throwable t) {
                                                FirebaseCrashlytics.getInstance().log(TAG + " checkWorksheet => onFailure => " + t.getLocalizedMessage());
                                                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                                            }
                                        });

                                    } else {
                                        FirebaseCrashlytics.getInstance().log(TAG + " updateProfile => onResponse => response.code() != 200");
                                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                                    }
                                } catch (Exception e) {
                                    // Any exception thrown while handling a successful body is
                                    // logged and reported with the same toast as other errors.
                                    FirebaseCrashlytics.getInstance().log(TAG + " updateProfile => onResponse => " + e.getLocalizedMessage());
                                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                                    e.printStackTrace();
                                }
                                // Runs after both the success and the exception paths.
                                AppUtils.hideCustomProgressDialog();

                            } else {
                                FirebaseCrashlytics.getInstance().log(TAG + " updateProfile => response.body() == null =>");
                                AppUtils.hideCustomProgressDialog();
                                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<ResponseData> call, @NonNull Throwable t) {
                            // Transport failures, such as no connection, end here rather than in
                            // onResponse.
                            AppUtils.hideCustomProgressDialog();
                            FirebaseCrashlytics.getInstance().log(TAG + " updateProfile => onFailure => " + t.getLocalizedMessage());
                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        }
                    });

                } else {
                    AppUtils.showToast(this, getString(R.string.error_some_things_wrong));
                    FirebaseCrashlytics.getInstance().log(TAG + " onActivityResult => bitmap1 == null");
                }

            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing until a solution URL is known, either from the intent or after an upload. The
     * URL goes through safeCDNURL again, even when set after an upload.
     */
    public void viewSolution(View view) {
        if (worksheet.getSolved() != null && !worksheet.getSolved().isEmpty()) {
            playSound.playSound(0);

            startActivity(new Intent(getActivity(), PDFViewerActivity.class)
                    .putExtra("key_url", AppUtils.safeCDNURL(worksheet.getSolved()))
                    .putExtra("ViewType", "solved")
                    .putExtra(KEY_WORKSHEET, worksheet)
            );
        }
    }

    /**
     * The click sound plays for any view, but only txtBack triggers an action.
     */
    public void onClick(View view) {
        playSound.playSound(0);
        int id = view.getId();
        if (id == R.id.txtBack) {
            onBackPressed();
        }
    }

    //get the data from intent
    private void getIntentData() {

        // Without extras the activity calls finish(); with extras, worksheet is whatever was
        // stored under KEY_WORKSHEET.
        if (getIntent().getExtras() != null) {
            worksheet = (WorkSheet) getIntent().getExtras().getSerializable(KEY_WORKSHEET);
        } else {
            finish();
        }
    }

    /**
     * setStatusBarColor only applies while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so the flag
     * is added first.
     */
    private void changeStatusBarColor() {
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(ContextCompat.getColor(this, R.color.color_black));
    }

    /**
     * Returns this activity as the Context for Glide, dialogs, intents and toasts.
     */
    private Context getActivity() {
        return this;
    }

}
