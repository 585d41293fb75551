/*
 * Submits an email address to the API's forgotPass action and reports the result in a dialog.
 * Setup applies the pre-login fonts, layout direction and version text, then wires the send
 * button. The button validates the field before calling callApiForgetPassword, which shows a
 * progress dialog, sends the address with Retrofit and hides the dialog first thing in either
 * callback. A "success" result opens a dialog whose OK closes the screen, and any other result
 * opens one that only dismisses. Transport or parsing problems end in a toast and a Crashlytics
 * log.
 */
package com.norvora.school.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.ForgetResponse;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppLog;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetActivity extends AppCompatActivity {

    /**
     * The class name, put in front of each Crashlytics message from the reset call.
     */
    private String TAG = ForgetActivity.class.getName();
    private ApiInterface apiInterface;
    /**
     * Rebuilt by each dialog method, so it only holds the builder of the most recently created
     * dialog.
     */
    private AlertDialog.Builder builder;
    private EditText etUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the pre-login locale variant and runs before setContentView, so it is in place when
        // the layout inflates. onResume applies it again.
        Constant.setLocalBeforeLogin(this);
        setContentView(R.layout.activity_forget);
        findViewById();
    }

    private void findViewById() {

        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        etUsername = (EditText) findViewById(R.id.etUsernameField);

        etUsername.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));

        RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);

        // The direction follows the pre-login Arabic check, the same check that picks the back
        // arrow's rotation below.
        if (Constant.isArabicLocalBeforeLogin(this)) {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        Button btSendCredential = (Button) findViewById(R.id.btSendCredential);

        btSendCredential.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));

        TextView tvDeatils = (TextView) findViewById(R.id.tvDeatils);
        tvDeatils.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));

        TextView tvInfo = (TextView) findViewById(R.id.tvInfo);
        tvInfo.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));

        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvVersion.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));
        // The version label text comes from Constant.getVersion for this context.
        tvVersion.setText(Constant.getVersion(getActivity()));

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        // The back image is left as drawn for Arabic and turned 180 degrees otherwise, so it
        // points the opposite way in left-to-right layouts.
        if (Constant.isArabicLocalBeforeLogin(this)) {
            imgBack.setRotation(0);
        } else {
            imgBack.setRotation(180);
        }

        btSendCredential.setOnClickListener(v -> {
            // Empty and malformed input get the same error and focus. The request only goes out
            // when both checks pass.
            if (etUsername.getText().toString().length() == 0) {
                etUsername.setError(getString(R.string.email_error));
                etUsername.requestFocus();
            } else if (!Constant.isValidEmail(etUsername.getText().toString())) {
                etUsername.setError(getString(R.string.email_error));
                etUsername.requestFocus();
            } else {
                callApiForgetPassword();
            }
        });

        imgBack.setOnClickListener(v -> {
            // The back image behaves like the system back button.
            onBackPressed();
        });

    }

    private void callApiForgetPassword() {
        // When offline, this shows a toast and returns before any progress dialog is shown, so
        // there is nothing to hide.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }

        // Shown before the request and hidden first thing in both onResponse and onFailure, so it
        // closes whatever the outcome.
        AppUtils.showCustomProgressDialog(getActivity(),false);

        // The keyboard is hidden so it does not cover the dialogs that follow.
        AppUtils.hideKeyboard(ForgetActivity.this);

        // Sends the field text exactly as typed, the same string that isValidEmail accepted.
        apiInterface.forget("user", "forgotPass", etUsername.getText().toString(), "json")
                .enqueue(new Callback<ForgetResponse>() {
                    @Override
                    public void onResponse(Call<ForgetResponse> call, Response<ForgetResponse> response) {
                        AppUtils.hideCustomProgressDialog();
                        if (response.body() != null) {
                            try {
                                // Both 200 and 201 count as a reply. Any other code that still has
                                // a body only produces a toast.
                                if (response.code() == 200 || response.code() == 201) {
                                    // The result is compared case-insensitively, so "Success" also
                                    // counts. Any other value shows the fail dialog. A null result
                                    // throws into the catch below, which shows a toast.
                                    if (response.body().getResult().equalsIgnoreCase("success")) {
                                        showSuccessDialog();
                                    } else {
                                        showFailDialog();
                                    }
                                } else {
                                    FirebaseCrashlytics.getInstance().log(TAG + " callApiForgetPassword => response.code() != 200");
                                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().log(TAG + " callApiForgetPassword => Exception => " + e.getLocalizedMessage());
                                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                                e.printStackTrace();
                            }
                        } else {
                            FirebaseCrashlytics.getInstance().log(TAG + " callApiForgetPassword => response.body() == null => ");
                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        }
                    }

                    @Override
                    public void onFailure(Call<ForgetResponse> call, Throwable t) {
                        AppUtils.hideCustomProgressDialog();
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        FirebaseCrashlytics.getInstance().log(TAG + " callApiForgetPassword => onFailure => " + t.getLocalizedMessage());
                        AppLog.Log("FORGET", "Response Error->" + t.getMessage());
                    }
                });
    }

    /**
     * A non-cancelable dialog whose OK button dismisses it and then finishes this activity.
     */
    private void showSuccessDialog() {
        builder = new AlertDialog.Builder(ForgetActivity.this);
        builder.setMessage(R.string.dialog_message_success)
                .setTitle(R.string.dialog_title_success)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        // Showing a dialog for an activity that is finishing can fail, so the dialog is only shown
        // while the activity is still active.
        if (!((Activity) getActivity()).isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Set up the same way as the success dialog, but OK only dismisses it, leaving the user on the
     * form to try again.
     */
    private void showFailDialog() {
        builder = new AlertDialog.Builder(ForgetActivity.this);
        builder.setMessage(R.string.dialog_message_fail)
                .setTitle(R.string.dialog_title_fail)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        if (!((Activity) getActivity()).isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    protected void onResume() {
        // The pre-login locale is applied again on each resume, before super.onResume.
        Constant.setLocalBeforeLogin(getActivity());
        super.onResume();
    }

    /**
     * Returns this activity as a Context for toasts, dialogs and network checks.
     */
    private Context getActivity() {
        return ForgetActivity.this;
    }
}
