/*
 * Asks the user how ads should be handled and sends the choice to the server. The constructor
 * supplies a User, a country code taken from an EligibilityResponse, and a mode string;
 * onSaveInstanceState and onCreateDialog keep these values across recreation. The alert's text and
 * buttons depend on the mode and on the user's ad flag. Each button calls updateAdChoice and
 * dismisses the dialog; updateAdChoice either routes straight to premium or posts setAdsChoice
 * through Retrofit. It then reports back to the host activity, which must implement
 * IAdChoiceDialogResponder.
 */
package com.norvora.school.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.ChoiceResponse;
import com.norvora.school.network.model.EligibilityResponse;
import com.norvora.school.network.model.User;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.SharedPrefer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdChoiceDialog extends DialogFragment {

    /**
     * Bundle keys shared by onSaveInstanceState and onCreateDialog, so each value is read back
     * under the key it was saved with.
     */
    public static final String KEY_CC = "key_countrycode", KEY_MODE = "key_mode", KEY_USER = "key_user";
    private String countryCode;
    private Activity activity = getActivity();
    private User user;
    private ApiInterface apiInterface;
    private String mode;

    /**
     * No-argument form used when the dialog is recreated; the fields then come only from the saved
     * state restored in onCreateDialog.
     */
    public AdChoiceDialog() {
    }

    /**
     * Saves the three constructor values, because a recreated dialog gets them back only from this
     * bundle.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CC, countryCode);
        outState.putString(KEY_MODE, mode);
        outState.putSerializable(KEY_USER, user);
    }

    /**
     * Only the country is taken from eligible; the response object itself is not kept.
     */
    public AdChoiceDialog(User user, EligibilityResponse eligible, Activity activity, String mode) {
        this.user = user;
        this.countryCode = eligible.getCountry();
        this.activity = activity;
        this.mode = mode;
    }


    /**
     * Keeps the attached activity for the fonts, the toasts and the responder casts.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // After recreation the constructor values are gone, so they are reloaded from the bundle;
        // in both branches activity is refreshed from getActivity().
        if (savedInstanceState != null) {
            user = (User) savedInstanceState.getSerializable(KEY_USER);
            mode = savedInstanceState.getString(KEY_MODE);
            countryCode = savedInstanceState.getString(KEY_CC);
            activity = getActivity();
        } else {
            activity = getActivity();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_adchoice_dialog, null);
        TextView title = (TextView) dialogView.findViewById(R.id.tvTitle);
        TextView message = (TextView) dialogView.findViewById(R.id.tvMessage);

        title.setTypeface(AppUtils.getAppFont(activity, APPFONT.TITLE));
        message.setTypeface(AppUtils.getAppFont(activity, APPFONT.TEXT));

        Button limitedadfreebtn = (Button) dialogView.findViewById(R.id.limitedadfreebtn);
        // Upgrade mode hides the limited ad-free option.
        if (mode.equalsIgnoreCase("upgrade")) {
            limitedadfreebtn.setVisibility(View.GONE);
        }
        limitedadfreebtn.setTypeface(AppUtils.getAppFont(activity, APPFONT.TEXT));

        Button specialadpoweredbtn = (Button) dialogView.findViewById(R.id.specialadpoweredbtn);
        // The user's ad flag is a string; when it is "true" ads are already on, so the ad-powered
        // option is hidden.
        if (user.getAdEnabled().equalsIgnoreCase("true")) {
            specialadpoweredbtn.setVisibility(View.GONE);
        }
        specialadpoweredbtn.setTypeface(AppUtils.getAppFont(activity, APPFONT.TEXT));

        Button specialadfreebtn = (Button) dialogView.findViewById(R.id.specialadfreebtn);
        specialadfreebtn.setTypeface(AppUtils.getAppFont(activity, APPFONT.TEXT));

        // Only the noads mode gets the no-ads wording; every other mode, upgrade included, gets
        // the free-access wording.
        if (mode.equalsIgnoreCase("noads")) {
            title.setText(R.string.dont_want_ads);
            message.setText(R.string.you_can_use_3asafeer_no_ads);
        } else {
            title.setText(R.string.eligible_for_free_access);
            message.setText(R.string.please_make_a_choice_ads_not_recommended_for_kids);
        }

        // Arguments per button: limited ad-free sends ads off with no premium (false, false),
        // ad-powered sends ads on (true, false), and special ad-free sends ads off and then goes
        // to premium (false, true).
        limitedadfreebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateAdChoice(user, false, false);
                getDialog().dismiss();
            }
        });

        specialadpoweredbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateAdChoice(user, true, false);
                getDialog().dismiss();
            }
        });
        specialadfreebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateAdChoice(user, false, true);
                getDialog().dismiss();
            }
        });

        builder.setView(dialogView);
        return builder.create();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog built in onCreateDialog exists by now, so its window can be set up: taps
        // outside do not cancel it, it gets a rounded background, and it fills the width while its
        // height wraps the content.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_corners);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return view;
    }

    /**
     * val is the ads-enabled value sent to the server, and gotoPremium asks the host to open
     * premium afterwards. When ads are already on and gotoPremium is set, no request is sent and
     * the host opens premium at once.
     */
    private void updateAdChoice(User user, boolean val, boolean gotoPremium) {
        if (user.getAdEnabled().equalsIgnoreCase("true") && gotoPremium) {
            ((IAdChoiceDialogResponder) activity).goToPremiumActivity();
        } else {
            apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<ChoiceResponse> call = apiInterface.setAdsChoice("user", "setAdsChoice", "json", user.getUserid(), countryCode, val);
            call.enqueue(new Callback<ChoiceResponse>() {
                @Override
                public void onResponse(Call<ChoiceResponse> call, Response<ChoiceResponse> response) {
                    // A null body or a status other than 200 ends in a generic error toast, and
                    // the host still receives afterChoiceProcess so its flow continues.
                    if (response.body() != null) {
                        if (response.code() == 200) {
                            ChoiceResponse choiceResponse = response.body();
                            if (choiceResponse.getStatus().equals("success")) {
                                AppUtils.showToast(activity, activity.getString(R.string.ad_choice_set_successfully));
                                // On success with gotoPremium the local user is left untouched and
                                // premium opens. Otherwise the new ad flag is written to the user,
                                // stored through SharedPrefer and User.updateUser, and the host is
                                // notified.
                                if (gotoPremium) {
                                    ((IAdChoiceDialogResponder) activity).goToPremiumActivity();
                                } else {
                                    if (val) {
                                        user.setAdEnabled("true");
                                    } else {
                                        user.setAdEnabled("false");
                                    }
                                    SharedPrefer sharedPrefer = new SharedPrefer(activity);
                                    sharedPrefer.setUser(user);
                                    User.updateUser(activity, user);
                                    ((IAdChoiceDialogResponder) activity).afterChoiceProcess();
                                }
                            } else {

                                // A non-success status shows the server's message inside the
                                // error_with_msg format string.
                                AppUtils.showToast(activity, String.format(activity.getString(R.string.error_with_msg), choiceResponse.getMsg()));
                                ((IAdChoiceDialogResponder) activity).afterChoiceProcess();
                            }
                        } else {
                            AppUtils.showToast(activity, activity.getString(R.string.error_some_things_wrong));
                            ((IAdChoiceDialogResponder) activity).afterChoiceProcess();
                        }
                    } else {
                        AppUtils.showToast(activity, activity.getString(R.string.error_some_things_wrong));
                        ((IAdChoiceDialogResponder) activity).afterChoiceProcess();
                    }
                }

                // Retrofit calls this for network or conversion failures; the user sees the same
                // generic error as for a bad response.
                @Override
                public void onFailure(Call<ChoiceResponse> call, Throwable t) {
                    AppUtils.showToast(activity, activity.getString(R.string.error_some_things_wrong));
                    ((IAdChoiceDialogResponder) activity).afterChoiceProcess();
                }
            });
        }
    }

    @Override
    public void onResume() {
        // Constant.setLocal is applied with the activity each time the dialog starts or resumes.
        Constant.setLocal(activity);
        super.onResume();
    }


    @Override
    public void onStart() {
        Constant.setLocal(activity);
        super.onStart();
    }

}
