/*
 * Shows a dialog where the user picks a number from 0 to 18 and sends it to the server as their
 * age or level. The prompt word, and the type sent with the value, come from the stored user's
 * locale. That prompt word is filled into the placeholders of the message, hint, button and
 * success texts. Picking a popup item stores the value, and the submit button sends it. On a
 * successful response the details layout is swapped for the success layout, and the public
 * levelSubmittedListener is called with no null check, so the host must set it before submitting.
 */
package com.norvora.school.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.ResponseData;
import com.norvora.school.network.model.User;
import com.norvora.school.ui.activities.LeavingReason;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserLevelDialog extends DialogFragment {
    /**
     * Prefix for every Crashlytics log line written from the response callbacks.
     */
    private String TAG =  UserLevelDialog.class.getName();
    private ApiInterface apiInterface;
    /**
     * Host activity given to the second constructor, or read back from getActivity() after
     * recreation. It supplies preferences, the popup context and the toast context.
     */
    private LeavingReason activity;
    private User user;
    private SharedPrefer sharedPrefer;
    private LinearLayout layoutDetails,layoutSuccess;
    private  PlaySound playSound;
    public OnLevelSubmittedListener levelSubmittedListener;
    /**
     * level stays null until a popup item is picked, and submitLevel sends it as it stands. type
     * is set in onCreateDialog.
     */
    private String level,type;
    private final int[] agesVal = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18};
    /**
     * Popup item titles; the picked title string itself is what gets sent as the level.
     */
    List<String> ages = new ArrayList<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6","7","8","9","10","11","12","13","14","15","16","17","18"));

    /**
     * Used when the framework recreates the fragment; activity is then null until onCreateDialog
     * reads it from the host.
     */
    public UserLevelDialog() {

    }

    /**
     * Normal entry point; the host passes itself so the dialog can use it before being attached.
     */
    public UserLevelDialog(LeavingReason activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A saved state means the no-argument constructor ran, so the host is fetched again.
        if (savedInstanceState != null) {
            activity = (LeavingReason) getActivity();
        }
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        sharedPrefer=new SharedPrefer(activity);
        // The stored user's locale picks the type, and its user id is sent with the level.
        user = sharedPrefer.getUser();
        playSound=new PlaySound(getActivity());
        playSound.loadClickSound();
        String str;
        // For example, locale "ar_AE" gives type "age" and the your_age prompt; "en_US" or any
        // other locale gives "yos" and the your_level prompt.
        if (user.getLocale().equalsIgnoreCase("ar_AE")){
            type="age";
            str = getActivity().getString(R.string.your_age);
        }else {
            type="yos";
            str = getActivity().getString(R.string.your_level);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.alert_levelconfirmation_dialog, null);
        layoutDetails=view.findViewById(R.id.layoutDetails);
        layoutSuccess=view.findViewById(R.id.layoutSuccess);
        TextView txtSubmittedLevel=view.findViewById(R.id.txtSubmittedLevel);
        txtSubmittedLevel.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        // The layout text is used as a format pattern, so its placeholder receives the prompt word
        // chosen above.
        txtSubmittedLevel.setText(String.format(txtSubmittedLevel.getText().toString(), str));

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TITLE));
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));

        tvMessage.setText(String.format(tvMessage.getText().toString(), str));

        TextView tvAge = view.findViewById(R.id.tvAge);
        tvAge.setTypeface(AppUtils.getAppFontBeforeLogin(activity, APPFONT.TEXT));
        tvAge.setHint(String.format(tvAge.getHint().toString(),str));

        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TITLE));
        btnSubmit.setText(String.format(btnSubmit.getText().toString(), str));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound.playSound(0);
                submitLevel();
            }
        });

        TextView txtClose = view.findViewById(R.id.txtClose);
        (txtClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound.playSound(0);
                dismiss();
            }
        });
        // Anchored to tvAge, with one item per ages entry, "0" through "18" in order.
        PopupMenu popupMenu = new PopupMenu(activity, tvAge);
        for (String str1 : ages)
            popupMenu.getMenu().add(str1);
        // Shows the picked title and keeps it as the value to submit; returning true marks the
        // click handled.
        popupMenu.setOnMenuItemClickListener(item -> {
            tvAge.setText(item.getTitle());
            level=item.getTitle().toString();
            return true;
        });
        LinearLayout layoutAge=view.findViewById(R.id.layoutAge);
        // The popup opens from the surrounding row, not from tvAge alone.
        layoutAge.setOnClickListener(view1 -> popupMenu.show());
        builder.setView(view);
        return builder.create();
    }

    /**
     * Sends the chosen level and type for the stored user; the outcome is shown from the response
     * callback, not here, through the host activity, which stays set once the dialog is closed.
     */
    private void submitLevel(){
        // The fixed "user" and "updatelevel" strings and "json" go with the user id, the picked
        // level and the type.
        Call<ResponseData> call = apiInterface.updateLevel("user",
                "updatelevel",
                user.getUserid(),
                level,
                type,
                "json");
        call.enqueue(new Callback<ResponseData>() {
            @Override
            public void onResponse(@NonNull Call<ResponseData> call, @NonNull Response<ResponseData> response)  {
                AppUtils.hideCustomProgressDialog();
                if (response.body() != null) {
                    try {
                        if (response.code() != 200&&response.code() != 201) {
                            AppUtils.showToast(activity, activity.getString(R.string.error_some_things_wrong));
                            FirebaseCrashlytics.getInstance().log(TAG + " submitUserLevel => onResponse => response.code() == 200");
                        } else if (response.body().getResult().equalsIgnoreCase("success")){
                            // INVISIBLE rather than GONE keeps the details area's space, so the
                            // dialog size does not change.
                            layoutSuccess.setVisibility(View.VISIBLE);
                            layoutDetails.setVisibility(View.INVISIBLE);
                            levelSubmittedListener.onLevelSubmitted();
                        } else {
                            AppUtils.showToast(activity, activity.getString(R.string.error_some_things_wrong));
                        }
                    } catch (Exception e) {
                        AppUtils.showToast(activity, activity.getString(R.string.error_some_things_wrong));
                        FirebaseCrashlytics.getInstance().log(TAG + " submitUserLevel => onResponse => Exception => "+e.getLocalizedMessage());
                        e.printStackTrace();
                    }

                } else {
                    AppUtils.showToast(activity, activity.getString(R.string.error_some_things_wrong));
                    FirebaseCrashlytics.getInstance().log(TAG + " submitRating => onResponse => response.body() == null");
                }
            }
            @Override
            public void onFailure(@NonNull Call<ResponseData> call, @NonNull Throwable t) {
                AppUtils.showToast(activity, activity.getString(R.string.error_some_things_wrong));
                FirebaseCrashlytics.getInstance().log(TAG + " submitUserLevel => onFailure => " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * The host implements this to react once the server has accepted the level.
     */
    @FunctionalInterface
    public interface OnLevelSubmittedListener{
        void onLevelSubmitted();
    }
}
