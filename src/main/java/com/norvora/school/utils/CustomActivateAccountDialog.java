/*
 * Dialog that asks the user for an email address and sends a wrongful-deactivation request for the
 * given user through the Retrofit API. onCreate inflates the layout, applies the app fonts and
 * hides the response panel, and onStart sizes the window. onClick runs a two-step flow that
 * depends on which panel is visible. In the first step it checks the email and calls
 * sendActivationRequest, whose callback swaps to the response panel on success. In the second step
 * it only dismisses.
 */
package com.norvora.school.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomActivateAccountDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept apart from getContext() because it supplies strings and fonts, and onClick casts it to
     * Activity to hide the keyboard.
     */
    private Context context;
    private Button btnSend;
    private LinearLayout layoutRequest;
    private LinearLayout layoutResponse;
    private ApiInterface apiInterface;

    private User user;

    private EditText edtRequestEmail;

    private String TAG = CustomActivateAccountDialog.class.getName();

    /**
     * cancelable goes straight to setCancelable. user must be non-null by the time a request is
     * sent, because sendActivationRequest reads its id.
     */
    public CustomActivateAccountDialog(Context context, boolean cancelable, User user) {
        super(context, R.style.InvitationDialog);
        this.context = context;
        this.setCancelable(cancelable);
        this.apiInterface = ApiClient.getClient().create(ApiInterface.class);
        this.user = user;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_account_activate_dialog);
        setCanceledOnTouchOutside(true);
        TextView txtTitle = (TextView) findViewById(R.id.txtRequestTitle);
        txtTitle.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));

        TextView txtResponseTitle = (TextView) findViewById(R.id.txtResponseTitle);
        txtResponseTitle.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));

        TextView txtResponseSubTitle = (TextView) findViewById(R.id.txtResponseSubTitle);
        txtResponseSubTitle.setTypeface(AppUtils.getAppFont(context, APPFONT.SUBTITLE));

        TextView txtSubTitle = (TextView) findViewById(R.id.txtRequestSubTitle);
        txtSubTitle.setTypeface(AppUtils.getAppFont(context, APPFONT.SUBTITLE));

        edtRequestEmail = (EditText) findViewById(R.id.edtRequestEmail);
        edtRequestEmail.setTypeface(AppUtils.getAppFont(context, APPFONT.SUBTITLE));

        layoutRequest = (LinearLayout) findViewById(R.id.layoutRequest);
        layoutResponse = (LinearLayout) findViewById(R.id.layoutResponse);
        // Starting with the response panel gone leaves layoutRequest visible, and that is what
        // onClick checks to take the validate-and-send path.
        layoutResponse.setVisibility(View.GONE);

        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setText(context.getString(R.string.send_request));
        btnSend.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));

        RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        layoutMain.setBackgroundResource(R.drawable.bg_common_corner_radius);

        btnSend.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        if (getWindow() != null) {
            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // Width is 80 percent of the visible display frame and height follows the content; for
            // example, a 1080 px frame gives 864 px.
            getWindow().setLayout((int) ((displayRectangle.width() * 0.8f)), WindowManager.LayoutParams.WRAP_CONTENT);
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
    public void onClick(View view) {
        if (view.getId() == R.id.btnSend) {
            // The context given to the constructor must be an Activity, or this cast throws
            // ClassCastException.
            AppUtils.hideKeyboard((Activity) context);
            // A visible request panel means no successful send yet. Once the callback hides it,
            // the same button only closes the dialog.
            if (layoutRequest.getVisibility() == View.VISIBLE) {

                // Empty input and badly formed input each set their own error on the field and
                // keep focus there, and nothing is sent in either case.
                if (edtRequestEmail.getText().toString().isEmpty()) {
                    edtRequestEmail.setError(context.getString(R.string.need_to_fill_email));
                    edtRequestEmail.requestFocus();
                } else if (!AppUtils.isValidEmail(edtRequestEmail.getText().toString())) {
                    edtRequestEmail.setError(context.getString(R.string.need_to_fill_valid_email));
                    edtRequestEmail.requestFocus();
                } else {
                    sendActivationRequest();
                }

            } else {
                dismiss();
            }

        }
    }

    private void sendActivationRequest() {
        // The offline check runs before the call is built, so no progress dialog appears and the
        // user can try again.
        if (!AppUtils.isNetworkAvailable(getContext())) {
            AppUtils.showToast(getContext(), context.getString(R.string.check_internet));
            return;
        }

        // The email is read from the field at this moment, so it is exactly the text that passed
        // validation in onClick.
        Call<ResponseData> call = apiInterface.sendWrongfulDeactivation("user", "sendWrongfulDeactivation", "json", user.getUserid(), edtRequestEmail.getText().toString());
        // Progress is shown before enqueue and hidden at the top of onResponse and again in
        // onFailure, so both outcomes clear it.
        AppUtils.showCustomProgressDialog(context, false);
        call.enqueue(new Callback<ResponseData>() {
            @Override
            public void onResponse(@NonNull Call<ResponseData> call, @NonNull Response<ResponseData> response) {
                AppUtils.hideCustomProgressDialog();
                if (response.body() != null) {
                    try {
                        // Retrofit leaves body() null for non-2xx codes, so this else branch only
                        // sees other 2xx codes, such as 202.
                        if (response.code() == 200 || response.code() == 201) {
                            // The result is compared without regard to case, so "SUCCESS" also
                            // matches. Any other value, or an exception while reading it, ends in
                            // the generic error toast.
                            if (response.body().getResult().equalsIgnoreCase("success")) {
                                // Swapping the panels changes what the next click does: with
                                // layoutRequest gone, the button dismisses, and it now reads "Ok".
                                layoutRequest.setVisibility(View.GONE);
                                layoutResponse.setVisibility(View.VISIBLE);
                                btnSend.setText("Ok");
                            } else {
                                AppUtils.showToast(context, context.getString(R.string.error_some_things_wrong));
                            }
                        } else {
                            FirebaseCrashlytics.getInstance().log(TAG + " submitRating => onResponse => response.code() != 200");
                            AppUtils.showToast(context, context.getString(R.string.error_some_things_wrong));
                        }
                    } catch (Exception e) {
                        AppUtils.showToast(context, context.getString(R.string.error_some_things_wrong));
                        FirebaseCrashlytics.getInstance().log(TAG + " submitRating => onResponse => Exception =>" + e.getLocalizedMessage());
                        e.printStackTrace();
                    }

                } else {
                    AppUtils.showToast(context, context.getString(R.string.error_some_things_wrong));
                    FirebaseCrashlytics.getInstance().log(TAG + " submitRating => onFailure => response.body() == null");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseData> call, @NonNull Throwable t) {
                AppUtils.showToast(context, context.getString(R.string.error_some_things_wrong));
                FirebaseCrashlytics.getInstance().log(TAG + " submitRating => onFailure => " + t.getLocalizedMessage());
                AppUtils.hideCustomProgressDialog();
            }
        });
    }
}
