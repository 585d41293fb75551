/*
 * Dialog that lets the user pick a number of years from 0 to 12 on a NumberPicker and posts that
 * choice to the API for the given user. onCreate fills the picker, applies fonts and routes both
 * buttons to onClick, and onStart sizes the window. Done calls updateYos with the picker value.
 * Its callback shows a success toast and dismisses only when the server reports success. Cancel
 * dismisses without a request.
 */
package com.norvora.school.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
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

public class CustomCheckYosDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private ApiInterface apiInterface;
    private User user;

    /**
     * Entry i reads "i Years", so the picker index equals the number of years it shows.
     */
    private String data[] = {"0 Years", "1 Years", "2 Years", "3 Years", "4 Years", "5 Years", "6 Years", "7 Years", "8 Years", "9 Years", "10 Years", "11 Years", "12 Years"};
    private NumberPicker yearPicker;
    private static final String TAG = CustomCheckYosDialog.class.getName();

    public CustomCheckYosDialog(Context context, boolean cancellable, User user) {
        super(context);

        this.context = context;
        // This only governs the back button; touches outside the dialog are turned off in onCreate
        // whatever this flag says.
        this.setCancelable(cancellable);

        this.apiInterface = ApiClient.getClient().create(ApiInterface.class);

        this.user = user;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_check_yos_dialog);

        setCanceledOnTouchOutside(false);

        yearPicker = findViewById(R.id.pickerYear);
        // 0 to 12 gives 13 positions, matching the 13 labels. setDisplayedValues needs at least
        // max - min + 1 entries.
        yearPicker.setMinValue(0);
        yearPicker.setMaxValue(data.length - 1);
        yearPicker.setDisplayedValues(data);
        // Opens on index 1, which shows "1 Years".
        yearPicker.setValue(1);


        TextView txtSubTitle = findViewById(R.id.txtSubTitle);
        txtSubTitle.setTypeface(AppUtils.getAppFont(context, APPFONT.SUBTITLE));

        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));

        Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));

        TextView btnDone = findViewById(R.id.btnDone);
        btnDone.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));

        LinearLayout layoutMain = findViewById(R.id.layoutMain);
        layoutMain.setBackgroundResource(R.drawable.bg_common_corner_radius);

        btnDone.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

    }

    @Override
    protected void onStart() {

        if (getWindow() != null) {
            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // Half of the visible display width; for example, 1080 px gives 540 px.
            getWindow().setLayout((int) ((displayRectangle.width() * 0.5f)), WindowManager.LayoutParams.WRAP_CONTENT);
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnDone:
                // The raw index is the year count, so choosing "5 Years" sends 5.
                updateYos( yearPicker.getValue() );
                break;
            case R.id.btnCancel:
                dismiss();
                break;
        }
    }

    private void updateYos(int value){
        // Returns before any progress dialog is shown, leaving this dialog open for another try.
        if (!AppUtils.isNetworkAvailable(getContext())) {
            AppUtils.showToast(getContext(), context.getString(R.string.check_internet));
            return;
        }

        // The year count is sent as its decimal string, for example "5".
        Call<ResponseData> call = apiInterface.updateyos("user", "updateyos", user.getUserid(), String.valueOf( value ), "json"  );
        // Shown before enqueue and hidden at the start of onResponse and in onFailure, so each
        // outcome clears it.
        AppUtils.showCustomProgressDialog(context, false);
        call.enqueue(new Callback<ResponseData>() {
            @Override
            public void onResponse(@NonNull Call<ResponseData> call, @NonNull Response<ResponseData> response) {
                AppUtils.hideCustomProgressDialog();
                if (response.body() != null) {
                    try {

                        // Retrofit gives a null body for non-2xx codes, so this else only catches
                        // 2xx codes other than 200 and 201.
                        if (response.code() == 200 || response.code() == 201) {

                            // Only a "success" result, compared without regard to case, closes the
                            // dialog. Any other result keeps it open with the picker where the
                            // user left it, so Done can be pressed again.
                            if (response.body().getResult().equalsIgnoreCase("success")) {
                                AppUtils.showToast(context, context.getString(R.string.info_updated_successfully));
                                dismiss();
                            } else {
                                AppUtils.showToast(context, context.getString(R.string.error_some_things_wrong));
                            }
                        } else {
                            AppUtils.showToast(context, context.getString(R.string.error_some_things_wrong));
                            FirebaseCrashlytics.getInstance().log(TAG + " updateYos => onResponse => response.code() == 200");
                        }
                    } catch (Exception e) {
                        AppUtils.showToast(context, context.getString(R.string.error_some_things_wrong));
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log(TAG + " updateYos => onResponse => Exception => " + e.getLocalizedMessage());
                    }

                } else {
                    AppUtils.showToast(context, context.getString(R.string.error_some_things_wrong));
                    FirebaseCrashlytics.getInstance().log(TAG + " updateYos => onResponse => response.body() == null");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseData> call, @NonNull Throwable t) {
                AppUtils.showToast(context, context.getString(R.string.error_some_things_wrong));
                FirebaseCrashlytics.getInstance().log(TAG + " updateYos => onFailure => " + t.getLocalizedMessage());
                AppUtils.hideCustomProgressDialog();
            }
        });
    }
}
