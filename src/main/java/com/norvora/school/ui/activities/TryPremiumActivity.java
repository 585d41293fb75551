/*
 * Shows a premium upsell whose image and description follow the TYPE extra. Tapping try now asks a
 * service for the user's country, then asks the API whether that user and country are eligible for
 * ads. A "true" answer opens AdChoiceDialog; every other outcome opens PremiumActivity. The
 * activity acts as the dialog's responder, and goToPremiumActivity and afterChoiceProcess each
 * start the next screen and finish this one. The user read from preferences at setup supplies the
 * id for the eligibility call.
 */
package com.norvora.school.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.EligibilityResponse;
import com.norvora.school.network.model.User;
import com.norvora.school.network.model.UserLocation;
import com.norvora.school.ui.fragment.AdChoiceDialog;
import com.norvora.school.ui.fragment.IAdChoiceDialogResponder;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TryPremiumActivity  extends AppCompatActivity implements IAdChoiceDialogResponder {

    /**
     * Extra key for the content type; "game", "exercise", "assignment", "video" and "other" each
     * pick an image and text.
     */
    public static String KEY_TYPE = "TYPE";
    /**
     * Read from KEY_TYPE before findViewById switches on it.
     */
    String type;
    private ApiInterface apiInterface;
    private PlaySound playSound;
    private SharedPrefer sharedPrefer;
    private User user;
    private UserLocation userLocation;
    private String TAG = TryPremiumActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Constant.setLocal(this);

        setContentView(R.layout.activity_try_premium);
        // Must run before findViewById, whose switch reads type.
        getIntentData();
        findViewById();

    }

    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getString(KEY_TYPE);
        }
    }

    /**
     * Besides finding views, it creates the preferences, the user, the sound player and the API
     * client that the click handlers use.
     */
    private void findViewById() {
        sharedPrefer = new SharedPrefer(this);
        user = sharedPrefer.getUser();
        playSound = new PlaySound(getActivity());
        playSound.loadHomeScreenSound();
        // Default client, used for the eligibility call; the country lookup builds its own client
        // on each tap.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        RelativeLayout layoutMain = findViewById(R.id.layoutMain);
        // Arabic locale lays the screen out right to left; every other locale uses left to right.
        if (Constant.isArabicLocal(this)) {
            layoutMain.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_RTL);
        } else {
            layoutMain.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_LTR);
        }

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));

        TextView tvSubTitle = findViewById(R.id.tvSubTitle);
        tvSubTitle.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.SUBTITLE));

        TextView tvDescription = findViewById(R.id.tvDescription);
        tvDescription.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.SUBTITLE));

        Button btnTryNow = findViewById(R.id.btnTryNow);
        btnTryNow.setTypeface(AppUtils.getAppFont(this, APPFONT.TITLE));
        btnTryNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click sound plays only when the sound-effect preference is on; the
                // eligibility check runs either way.
                if (sharedPrefer.getSoundEffectPreference()) {
                    playSound.playSound(1);
                }
                checkAdEligibility();
            }
        });

        ImageView imgClose = findViewById(R.id.imgClose);
        imgClose.setOnClickListener(view -> {
            onBackPressed();
        });

        ImageView imgView = findViewById(R.id.imgView);

        // "assignment" and "other" show the same image and text. Any other value leaves the
        // layout's own image and description in place.
        switch (type) {
            case "game":
                Glide.with(this)
                        .load(R.drawable.games)
                        .into(imgView);
                tvDescription.setText(R.string.game_dec);
                break;
            case "exercise":
                Glide.with(this)
                        .load(R.drawable.exercises)
                        .into(imgView);
                tvDescription.setText(R.string.exercise_des);
                break;
            case "assignment":
                Glide.with(this)
                        .load(R.drawable.stories)
                        .into(imgView);
                tvDescription.setText(R.string.assignment_dec);
                break;
            case "video":
                tvDescription.setText(R.string.video_dec);
                Glide.with(this)
                        .load(R.drawable.lessons)
                        .into(imgView);
                break;
            case "other":
                Glide.with(this)
                        .load(R.drawable.stories)
                        .into(imgView);
                tvDescription.setText(R.string.assignment_dec);
                break;
            default:
                break;
        }

        // The shake starts right away and does not wait for Glide to finish loading the image.
        imgView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.premium_shake2));

    }

    @Override
    protected void onResume() {
        // Reapplies the app locale on each resume, then logs the visit for crash reports.
        Constant.setLocal(this);
        FirebaseCrashlytics.getInstance().log("Entered Try Premium Page");
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        if (sharedPrefer.getSoundEffectPreference()) playSound.playSound(1);
        super.onBackPressed();
    }

    /**
     * A country lookup comes first. A failed, non-200, bodiless or thrown lookup goes straight to
     * the premium screen.
     */
    private void checkAdEligibility() {
        // A new client with a fixed base URL is built on each tap; this lookup is separate from
        // the eligibility API.
        ApiClient.getClientCustom("https://us-central1-sample-services.example/").create(ApiInterface.class).getUserCountry().enqueue(new Callback<UserLocation>() {
            @Override
            public void onResponse(Call<UserLocation> call, Response<UserLocation> response) {
                // A response with no body, as Retrofit gives for an error status, also goes to the
                // premium screen.
                if (response.body() != null) {
                    try {
                        // Only a 200 with a body hands the country on; the parsed location is also
                        // kept in userLocation.
                        if (response.code() == 200) {
                            userLocation = response.body();
                            verifyCountryEligibility(userLocation.getCountry());
                        } else {
                            goToPremiumActivity();
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Failed to get user Country");
                        goToPremiumActivity();
                    }
                } else {
                    goToPremiumActivity();
                }
            }

            @Override
            public void onFailure(Call<UserLocation> call, Throwable t) {
                Log.e(TAG, "Failed to get user Country");
                goToPremiumActivity();
            }
        });
    }

    /**
     * The server replies with eligibility as the string "true". Any other value, error or missing
     * body ends on the premium screen.
     */
    private void verifyCountryEligibility(String country) {
        // Sends fixed action values along with the saved user's id and the looked-up country.
        apiInterface.checkAdsEligibility("user", "checkAdEligibility", "json", user.getUserid(), country).enqueue(new Callback<EligibilityResponse>() {
            @Override
            public void onResponse(Call<EligibilityResponse> call, Response<EligibilityResponse> response) {
                if (response.body() != null) {
                    try {
                        if (response.code() == 200) {
                            EligibilityResponse eligibilityResponse = response.body();
                            // A null eligible value throws inside the try, and the catch also ends
                            // on the premium screen.
                            if (eligibilityResponse.getEligible().equals("true")) {
                                showAdChoiceDialog(user, eligibilityResponse);
                            } else {
                                goToPremiumActivity();
                            }
                        } else {
                            goToPremiumActivity();
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Failed to get Ad Eligibility");
                        goToPremiumActivity();
                    }
                } else {
                    goToPremiumActivity();
                }
            }

            @Override
            public void onFailure(Call<EligibilityResponse> call, Throwable t) {
                Log.e(TAG, "Failed to get Ad Eligibility");
                goToPremiumActivity();
            }
        });
    }

    private void showAdChoiceDialog(User user, EligibilityResponse eligibilityResponse) {
        // An answer that comes after the user closed this screen opens nothing.
        if (isFinishing()) {
            return;
        }
        AdChoiceDialog adChoiceDialog = new AdChoiceDialog(user, eligibilityResponse, this, "upgrade");
        adChoiceDialog.show(getSupportFragmentManager(), "AdChoiceDialog");
    }

    /**
     * Both responder callbacks finish this screen, so back navigation skips it. A lookup answer
     * that comes after the user closed this screen opens nothing.
     */
    @Override
    public void goToPremiumActivity() {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, PremiumActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Called by AdChoiceDialog after the user's choice, and replaces this screen with
     * ProcessingActivity.
     */
    @Override
    public void afterChoiceProcess() {
        Intent intent = new Intent(this, ProcessingActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returns this activity as a Context, for PlaySound.
     */
    private Context getActivity() {
        return this;
    }
}
