/*
 * Shows a dialog where the signed-in user marks what they liked or disliked about a book with
 * three toggles, then posts that choice to the server. The constructor stores the like/dislike
 * type and book id, builds the API interface and reads the saved user. onCreate inflates the
 * layout, sets fonts and picks the title from the type, and onStart sizes the window. Tapping
 * submit runs submitRating, which joins the checked toggles into one reason string and enqueues
 * the call. A success response swaps the form for the success panel and calls
 * ratingSubmittedListener, while every failure path shows a toast, logs to Crashlytics and clears
 * isLoading so the user can try again.
 */
package com.norvora.school.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.ResponseData;
import com.norvora.school.network.model.User;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomRatingDialog extends Dialog implements View.OnClickListener {

    /**
     * Must be assigned by the caller before submitting, since the success branch calls it
     * directly. Because isLoading stays set after success, it fires at most once per dialog.
     */
    public OnRatingSubmittedListener ratingSubmittedListener;
    private String TAG = CustomRatingDialog.class.getName();
    private TextView txtClose;
    private ToggleButton tglIllustrations, tglWriting, tglTopic;
    private LinearLayout layoutDetails, layoutSuccess;
    /**
     * Compared case-insensitively with "like" to choose the title, and sent unchanged to the
     * server as the rating type. It must not be null, because onCreate calls equalsIgnoreCase on
     * it.
     */
    private String type = "";
    /**
     * True from the moment a request is enqueued. Failure paths reset it, but success leaves it
     * true, so later taps on submit are ignored for the life of the dialog.
     */
    private boolean isLoading = false;
    private Context context;
    private ApiInterface apiInterface;
    private String bookId;
    private User user;
    private SharedPrefer sharedPrefer;

    /**
     * The user is read from SharedPrefer once here, and submitRating calls getUserid on it, so a
     * user must be saved before the dialog is built.
     */
    public CustomRatingDialog(@NonNull Context context, boolean isCancelAble, String type, String book_id) {
        super(context, R.style.InvitationDialog);
        this.context = context;
        this.setCancelable(isCancelAble);
        this.type = type;
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        sharedPrefer = new SharedPrefer(context);
        user = sharedPrefer.getUser();
        this.bookId = book_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_exam_rating_dialog);
        // Taps outside the window close the dialog.
        this.setCanceledOnTouchOutside(true);
        txtClose = findViewById(R.id.txtClose);
        TextView txtSubmittedReview = findViewById(R.id.txtSubmittedReview);
        TextView txtTitle = findViewById(R.id.txtTitle);
        Button btnSubmit = findViewById(R.id.btnSubmit);
        txtSubmittedReview.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
        txtTitle.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
        btnSubmit.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
        tglIllustrations = findViewById(R.id.tglIllustrations);
        tglTopic = findViewById(R.id.tglTopic);
        tglWriting = findViewById(R.id.tglWriting);
        tglIllustrations.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
        tglTopic.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
        tglWriting.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));

        layoutDetails = findViewById(R.id.layoutDetails);
        layoutSuccess = findViewById(R.id.layoutSuccess);
        // The success panel stays hidden until the server confirms the rating.
        layoutSuccess.setVisibility(View.GONE);
        final RelativeLayout layoutMain = findViewById(R.id.layoutMain);
        layoutMain.setBackgroundResource(R.drawable.bg_common_corner_radius);
        //Listeners
        btnSubmit.setOnClickListener(this);
        txtClose.setOnClickListener(this);

        if (type.equalsIgnoreCase("like")) {
            txtTitle.setText(getContext().getString(R.string.what_did_you_like));
        } else {
            txtTitle.setText(getContext().getString(R.string.what_did_you_dislike));
        }
    }

    @Override
    protected void onStart() {
        // Runs each time the dialog is shown, after onCreate, so the width comes from the current
        // visible frame. A 1080-pixel-wide frame gives a 540-pixel-wide window, and the height
        // follows the content.
        if (getWindow() != null) {
            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            getWindow().setLayout((int) (displayRectangle.width() *
                    0.5f), ViewGroup.LayoutParams.WRAP_CONTENT);

            getWindow().setGravity(Gravity.CENTER);
        }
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
        // Both clickable views share this one listener, so the view id picks the action; other ids
        // do nothing.
        switch (view.getId()) {
            case R.id.txtClose:
                dismiss();
                break;
            case R.id.btnSubmit:
                submitRating();
                break;
            default:
        }
    }

    private void submitRating() {
        // The network check comes before the isLoading guard, so an offline tap leaves isLoading
        // false and the next tap can try again.
        if (!AppUtils.isNetworkAvailable(getContext())) {
            AppUtils.showToast(getContext(), context.getString(R.string.check_internet));
            return;
        }
        // request is running, so ignore this request
        if (isLoading) {
            return;
        }
        // Set before the call is built, so a second tap while the request is in flight returns at
        // the guard above.
        isLoading = true;
        String reason = "";
        if (tglIllustrations.isChecked()) {
            // Every part but "topic" ends in a comma, which is dropped at the end, so all three
            // checked give "illustrations,writing style,topic", and none checked sends an empty
            // reason.
            reason += "illustrations,";
        }
        if (tglWriting.isChecked()) {
            reason += "writing style,";
        }
        if (tglTopic.isChecked()) {
            reason += "topic";
        }
        // With illustrations and writing checked the string is "illustrations,writing style,", and
        // cutting the last character leaves "illustrations,writing style".
        if (reason.endsWith(",")) {
            reason = reason.substring(0, reason.length() - 1);
        }
        // The first three arguments are fixed for this request; then come the user id, the book
        // id, the like/dislike type and the joined reason.
        Call<ResponseData> call = apiInterface.submitRating("story", "liking", "json", user.getUserid(), bookId, type, reason);
        call.enqueue(new Callback<ResponseData>() {
            @Override
            public void onResponse(@NonNull Call<ResponseData> call, @NonNull Response<ResponseData> response) {
                // Retrofit on Android delivers callbacks on the main thread, so the views below
                // can be changed directly. The shared progress dialog is hidden on every response,
                // whatever its outcome.
                AppUtils.hideCustomProgressDialog();
                if (response.body() != null) {
                    try {
                        // Only a non-null body with status 200 or 201 and a result of "success"
                        // counts as done. A null result throws inside the try and ends in the
                        // catch below.
                        if (response.code() == 200 || response.code() == 201) {
                            if (response.body().getResult().equalsIgnoreCase("success")) {
                                // INVISIBLE rather than GONE keeps the form's space in the layout
                                // while the success panel shows. isLoading is left true here.
                                layoutSuccess.setVisibility(View.VISIBLE);
                                layoutDetails.setVisibility(View.INVISIBLE);
                                ratingSubmittedListener.onRatingSubmitted();
                            } else {
                                AppUtils.showToast(context, context.getString(R.string.error_some_things_wrong));
                                isLoading = false;
                            }
                        } else {
                            AppUtils.showToast(context, context.getString(R.string.error_some_things_wrong));
                            FirebaseCrashlytics.getInstance().log(TAG + " submitRating => onResponse => response.code() == 200");
                            isLoading = false;
                        }
                    } catch (Exception e) {
                        AppUtils.showToast(context, context.getString(R.string.error_some_things_wrong));
                        FirebaseCrashlytics.getInstance().log(TAG + " submitRating => onResponse => Exception => " + e.getLocalizedMessage());

                        e.printStackTrace();
                        isLoading = false;
                    }
                } else {
                    AppUtils.showToast(context, context.getString(R.string.error_some_things_wrong));
                    FirebaseCrashlytics.getInstance().log(TAG + " submitRating => onResponse => response.body() == null");
                    isLoading = false;
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseData> call, @NonNull Throwable t) {
                AppUtils.showToast(context, context.getString(R.string.error_some_things_wrong));
                FirebaseCrashlytics.getInstance().log(TAG + " submitRating => onFailure => " + t.getLocalizedMessage());
                isLoading = false;
            }
        });
    }

    /**
     * It has a single no-argument method, so callers can assign a lambda to
     * ratingSubmittedListener.
     */
    @FunctionalInterface
    public interface OnRatingSubmittedListener {
        void onRatingSubmitted();
    }
}
