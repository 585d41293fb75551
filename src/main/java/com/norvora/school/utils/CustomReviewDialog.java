/*
 * Shows a dialog where the signed-in user types a free-text review of a book and posts it to the
 * server, then, on success, starts the Google Play in-app review flow. The constructor keeps the
 * caller's ReviewManager, the page and task values sent with the request, the book id and the
 * saved user. Submit runs submitReview, which is guarded by the network check and isLoading. A
 * success response swaps the form for the success panel and calls review, while failures show a
 * toast, log to Crashlytics and clear isLoading. showRateUsDialog is a separate public entry point
 * that opens a plain alert offering to rate the app.
 */
package com.norvora.school.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.ResponseData;
import com.norvora.school.network.model.User;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomReviewDialog extends Dialog implements View.OnClickListener {

    private String TAG = CustomRatingDialog.class.getName();
    /**
     * Supplied by the caller and used only in review, after the server has accepted the text.
     */
    private ReviewManager reviewManager;
    /**
     * Holds the result of requestReviewFlow, which launchReviewFlow needs.
     */
    private ReviewInfo reviewInfo;
    /**
     * True once a request is enqueued. It is reset on each failure path but left true after
     * success, so an accepted review cannot be sent twice from this dialog.
     */
    private boolean isLoading = false;
    /**
     * page and task go to the server as the first two request arguments, ahead of the fixed
     * "json".
     */
    private String page, task, bookId;
    private LinearLayout layoutDetails, layoutSuccess;
    private EditText edtReview;
    private Context context;
    private ApiInterface apiInterface;
    private SharedPrefer sharedPrefer;
    private User user;

    /**
     * The saved user is read once here, and submitReview calls getUserid on it, so a user must
     * already be stored. The context must be an Activity for review to launch.
     */
    public CustomReviewDialog(@NonNull Context context, boolean isCancelAble, String book_id, ReviewManager reviewManager,
                              String page, String task) {
        super(context, R.style.InvitationDialog);
        this.setCancelable(isCancelAble);
        this.reviewManager = reviewManager;
        this.page = page;
        this.task = task;
        this.context = context;
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        sharedPrefer = new SharedPrefer(context);
        user = sharedPrefer.getUser();
        this.bookId = book_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_exam_review_dialog);
        // Taps outside the window close the dialog.
        this.setCanceledOnTouchOutside(true);
        TextView txtClose = findViewById(R.id.txtClose);
        TextView txtSubmittedReview = findViewById(R.id.txtSubmittedReview);
        TextView txtTitle = findViewById(R.id.txtTitle);
        Button btnSubmit = findViewById(R.id.btnSubmit);
        txtClose.setOnClickListener(this);
        txtSubmittedReview.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
        txtTitle.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
        btnSubmit.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
        btnSubmit.setOnClickListener(this);
        // Its text is read only at submit and sent as typed, so an empty field posts an empty
        // review.
        edtReview = findViewById(R.id.edtReview);
        // This second call replaces the title font set a few lines above, so the button is drawn
        // in the text font.
        btnSubmit.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));

        layoutDetails = findViewById(R.id.layoutDetails);
        layoutSuccess = findViewById(R.id.layoutSuccess);
        // Hidden until the server confirms the review.
        layoutSuccess.setVisibility(View.GONE);
        final RelativeLayout layoutMain = findViewById(R.id.layoutMain);
        layoutMain.setBackgroundResource(R.drawable.bg_common_corner_radius);
    }

    @Override
    protected void onStart() {
        // Uses the same sizing as the rating dialog: half the current visible frame width, for
        // example 540 pixels on a 1080-pixel frame, with the height wrapping the content.
        if (getWindow() != null) {
            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            getWindow().setLayout((int) (displayRectangle.width() *
                    0.5f), ViewGroup.LayoutParams.WRAP_CONTENT);

            getWindow().setGravity(Gravity.CENTER);
        }
    }

    // request the in-app review info, then launch the Play review flow
    private void review() {
        // Runs in two asynchronous steps, and the flow is launched only if the info request
        // succeeded. Failures at either step go to empty listeners, so nothing is shown to the
        // user.
        reviewManager.requestReviewFlow().addOnCompleteListener(request -> {
            if (request.isSuccessful()) {
                reviewInfo = request.getResult();
                // The cast needs the constructor's context to be an Activity; otherwise it throws
                // ClassCastException once a review has been accepted.
                reviewManager.launchReviewFlow((Activity) context, reviewInfo)
                        .addOnFailureListener(e -> {
                        })
                        .addOnCompleteListener(flow -> {
                        });
            }
        }).addOnFailureListener(e -> {
        });
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(final View view) {
        // One listener serves both views; the id picks closing or submitting.
        switch (view.getId()) {
            case R.id.txtClose:
                dismiss();
                break;
            case R.id.btnSubmit:
                submitReview();
                break;
            default:
        }
    }

    //submit
    private void submitReview() {
        // Checked before the isLoading guard, so being offline never leaves the flag set.
        if (!AppUtils.isNetworkAvailable(getContext())) {
            AppUtils.showToast(getContext(), context.getString(R.string.check_internet));
            return;
        }
        // request is running, so ignore this request
        if (isLoading) {
            return;
        }
        // Set before enqueuing, so repeat taps during the request return at the guard.
        isLoading = true;
        Call<ResponseData> call = apiInterface.submitReview( page, task, "json", user.getUserid(),
                bookId, edtReview.getText().toString());
        call.enqueue(new Callback<ResponseData>() {
            @Override
            public void onResponse(@NonNull Call<ResponseData> call, @NonNull Response<ResponseData> response) {
                // Retrofit delivers this on the main thread, so views can be changed here. The
                // shared progress dialog is hidden on every response.
                AppUtils.hideCustomProgressDialog();
                if (response.body() != null) {
                    try {
                        // Success needs a non-null body, status 200 or 201 and a result of
                        // "success". A null result throws and is handled by the catch.
                        if (response.code() == 200 || response.code() == 201) {
                            if (response.body().getResult().equalsIgnoreCase("success")) {
                                layoutSuccess.setVisibility(View.VISIBLE);
                                layoutDetails.setVisibility(View.INVISIBLE);
                                // The Play review flow starts only after the server has stored the
                                // review.
                                review();
                            } else {
                                AppUtils.showToast(context, context.getString(R.string.error_some_things_wrong));
                                isLoading = false;
                            }
                        } else {
                            FirebaseCrashlytics.getInstance().log(TAG + " submitReview => onResponse => response.code() == 200");
                            AppUtils.showToast(context, context.getString(R.string.error_some_things_wrong));
                            isLoading = false;
                        }
                    } catch (Exception e) {
                        AppUtils.showToast(context, context.getString(R.string.error_some_things_wrong));
                        e.printStackTrace();
                        isLoading = false;
                        FirebaseCrashlytics.getInstance().log(TAG + " submitReview => onResponse => Exception => " + e.getLocalizedMessage());

                    }
                } else {
                    isLoading = false;
                    AppUtils.showToast(context, context.getString(R.string.error_some_things_wrong));
                    FirebaseCrashlytics.getInstance().log(TAG + " submitReview => onResponse => response.body() == null");

                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseData> call, @NonNull Throwable t) {
                // Called when no response arrived, for example on a network error. The flag is
                // cleared so the user can resubmit.
                isLoading = false;
                AppUtils.showToast(context, context.getString(R.string.error_some_things_wrong));
                FirebaseCrashlytics.getInstance().log(TAG + " submitReview => onFailure => " + t.getLocalizedMessage());

            }
        });
    }

    //show confirmation dialog
    public void showRateUsDialog() {
        // Independent of the review form, it builds a fresh alert from context on each call. The
        // positive button hands off to AppUtils.rateApp and closes; "later" or back just closes.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setCancelable(true);
        alertDialog.setTitle(context.getString(R.string.menu_rate_app));
        alertDialog.setMessage(R.string.thanks_for_your_support);
        alertDialog.setPositiveButton(context.getString(R.string.menu_rate_app), (dialog, which) -> {
            AppUtils.rateApp(context);
            dialog.dismiss();
        });
        alertDialog.setNegativeButton(R.string.later, (dialog, which) -> dialog.dismiss());
        alertDialog.create().show();
    }
}
