/*
 * Shows the screen for an inactive account, lets the user pick a monthly or annual plan, buys it
 * through the RevenueCat purchases SDK, then upgrades the account on the backend. onCreate applies
 * the pre-login locale, reads the source extra, binds views and loads the stored user, then
 * fetches the current offering to fill in both prices. Tapping a plan card flips isMonthly and
 * swaps the highlight drawables; Continue buys the chosen package, or fetches offerings again
 * while it is still missing. A purchase logs in with a per-device subscription id, buys the
 * package, and on an active Premium entitlement sends the transaction to the server, saves the
 * returned user and opens the next setup screen.
 */
package com.norvora.school.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.User;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppLog;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.CustomActivateAccountDialog;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.LogInCallback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.StoreTransaction;
import com.singular.sdk.Events;
import com.singular.sdk.Singular;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InActiveAccountActivity extends AppCompatActivity implements View.OnClickListener {

    private ApiInterface apiInterface;
    private int ParentOnly = 100;

    private String TAG = InActiveAccountActivity.class.getName();
    /**
     * False by default, so the annual plan is selected until the monthly card is tapped; it also
     * decides which package's price moveToIndividualAccountG sends to the server.
     */
    private boolean isMonthly = false;
    /**
     * Set to true when a purchase ends with an active Premium entitlement, and back to false when
     * it does not or when the network check fails before the upgrade call.
     */
    private boolean isPurchases = false;
    /**
     * Both stay null until the offerings callback in getProductDetails fills them; onClick checks
     * for null before buying.
     */
    private Package monthly, annual;
    private BillingClient billingClient;

    private PlaySound playSound;

    private SharedPrefer sharedPrefer;
    /**
     * Loaded from SharedPrefer in findViewById, which must run before setUiData and
     * launchSubscription, because both dereference it.
     */
    private User user;

    /**
     * Stays "" when the intent has no extras; if extras exist but lack a "source" key,
     * getStringExtra returns null and replaces the default.
     */
    public String source = "";

    private CircleImageView imgProfile;
    private LinearLayout layoutMonthly, layoutAnnual;

    private TextView tvPriceMonthly, tvPriceAnual, tvMonthly, tvAnnually, tvMonthAnual, tvBillAnual, tvBillMonthly, tvWebsite;

    private RelativeLayout layoutMonthlyTitle, layoutAnnualTitle;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Runs before setContentView, so whatever it configures is already in place when the
        // layout is inflated.
        Constant.setLocalBeforeLogin(this);
        setContentView(R.layout.activity_inactive_premium);
        getIntentData(getIntent());
        // The order matters: findViewById creates the sound player, API client and user that the
        // later steps and the click handlers use.
        findViewById();
        setUiData();
        getProductDetails();
    }

    private void getIntentData(Intent intent) {
        if (intent.getExtras() != null) {
            source = intent.getStringExtra("source");
        }
    }

    private void setUiData() {
        // Shows ic_user_def as the placeholder while the photo loads, and again if loading fails.
        Glide.with(getActivity())
                .load(user.getPhoto())
                .placeholder(R.drawable.ic_user_def)
                .error(R.drawable.ic_user_def)
                .into(imgProfile);


    }

    /**
     * Besides binding views and setting fonts, this creates the Retrofit API client, loads the
     * click sound and reads the stored user, so it doubles as the activity's setup step.
     */
    private void findViewById() {
        this.apiInterface = ApiClient.getClient().create(ApiInterface.class);
        this.playSound = new PlaySound(this);
        this.playSound.loadClickSound();
        this.sharedPrefer = new SharedPrefer(this);
        user = sharedPrefer.getUser();
        FrameLayout layoutMain = (FrameLayout) findViewById(R.id.layoutMain);
        // Mirrors the whole layout for Arabic and forces left-to-right otherwise, so a previous
        // direction never carries over.
        if (Constant.isArabicLocalBeforeLogin(InActiveAccountActivity.this)) {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        imgProfile = (CircleImageView) findViewById(R.id.imgProfile);

        layoutMonthlyTitle = findViewById(R.id.layoutMonthlyTitle);
        layoutMonthly = findViewById(R.id.layoutMonthly);
        tvMonthly = findViewById(R.id.tvMonthly);
        tvMonthly.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));

        layoutAnnualTitle = findViewById(R.id.layoutAnnualTitle);
        layoutAnnual = findViewById(R.id.layoutAnnual);
        tvAnnually = findViewById(R.id.tvAnnually);
        tvAnnually.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));

        TextView tvinActive = findViewById(R.id.tvinActive);
        tvinActive.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));

        TextView tvMessage = findViewById(R.id.tvMessage);
        tvMessage.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));

        TextView tvSubtitle = findViewById(R.id.tvSubtitle);
        tvSubtitle.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));

        TextView tvLink = findViewById(R.id.tvLink);
        tvLink.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.SUBTITLE));

        TextView tvActiveAccount = findViewById(R.id.tvActiveAccount);
        tvActiveAccount.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));

        tvPriceMonthly = findViewById(R.id.tvPriceMonthly);
        tvPriceMonthly.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));


        tvPriceAnual = findViewById(R.id.tvPriceAnual);
        tvPriceAnual.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));

        tvBillMonthly = findViewById(R.id.tvBillMonthly);
        tvBillMonthly.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));


        tvBillAnual = findViewById(R.id.tvBillAnual);
        tvBillAnual.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));

        Button btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        // Only these three views get this activity as their click listener.
        btnContinue.setOnClickListener(this);
        layoutAnnual.setOnClickListener(this);
        layoutMonthly.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnContinue:
                // If the offering has not loaded yet, Continue starts another fetch instead of
                // buying, and the user has to tap again once prices appear.
                if (isMonthly) {
                    if (monthly != null) {
                        launchSubscription(monthly);
                    } else {
                        getProductDetails();
                    }
                } else {
                    if (annual != null) {
                        launchSubscription(annual);
                    } else {
                        getProductDetails();
                    }
                }
                break;
            case R.id.layoutAnnual:
                isMonthly = false;
                // Plays the click sound loaded in findViewById.
                playSound.playSound(0);
                // The drawable names do not follow the plan: plans_annual and plans_green mark the
                // selected card and its title, while plans_monthly and plans_grey mark the other
                // one.
                layoutMonthly.setBackgroundResource(R.drawable.plans_monthly);
                layoutMonthlyTitle.setBackgroundResource(R.drawable.plans_grey);

                layoutAnnual.setBackgroundResource(R.drawable.plans_annual);
                layoutAnnualTitle.setBackgroundResource(R.drawable.plans_green);

                tvMonthly.setTextColor(getResources().getColor(R.color.monthly_text));
                tvAnnually.setTextColor(getResources().getColor(R.color.color_white));

                break;
            case R.id.layoutMonthly:
                isMonthly = true;
                playSound.playSound(0);
                layoutAnnual.setBackgroundResource(R.drawable.plans_monthly);
                layoutAnnualTitle.setBackgroundResource(R.drawable.plans_grey);

                layoutMonthly.setBackgroundResource(R.drawable.plans_annual);
                layoutMonthlyTitle.setBackgroundResource(R.drawable.plans_green);

                tvAnnually.setTextColor(getResources().getColor(R.color.monthly_text));
                tvMonthly.setTextColor(getResources().getColor(R.color.color_white));

                break;
            case R.id.layoutReActiveAccount: {
                // Opens the activation dialog for the stored user.
                CustomActivateAccountDialog customDialog_register = new CustomActivateAccountDialog(InActiveAccountActivity.this, true, user);
                customDialog_register.show();
                break;
            }
            default:
                break;


        }
    }

    /**
     * Shows the progress dialog, asks the SDK for offerings, then takes the monthly and annual
     * packages of the current offering and writes their prices; the dialog is hidden on both
     * success and error.
     */
    private void getProductDetails() {

        AppUtils.showCustomProgressDialog(getActivity(), false);

        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onReceived(@NonNull Offerings offerings) {
                Log.e(TAG, "onReceived: " + offerings.getAll().toString());
                // requireNonNull throws a NullPointerException when no current offering exists, so
                // the later getCurrent call is only reached when one does.
                monthly = Objects.requireNonNull(offerings.getCurrent()).getMonthly();
                annual = offerings.getCurrent().getAnnual();

                // Converts micros to units and appends the currency code with no space, e.g.
                // 4990000 micros in USD gives 4.99USD, and the _month string is appended after it.
                String pmPrice = monthly.getProduct().getPrice().getAmountMicros() / 1000000.0 + "" + monthly.getProduct().getPrice().getCurrencyCode();
                String paPrice = annual.getProduct().getPrice().getAmountMicros() / 1000000.0 + "" + annual.getProduct().getPrice().getCurrencyCode();

                tvPriceMonthly.setText(String.format("%s%s", pmPrice, getString(R.string._month)));
                tvPriceAnual.setText(String.format("%s%s", paPrice, getString(R.string._year)));

                AppUtils.hideCustomProgressDialog();
            }

            @Override
            public void onError(@NonNull PurchasesError error) {
                AppUtils.hideCustomProgressDialog();
                Log.e(TAG, "error: " + error.toString());
            }
        });

    }

    /**
     * Makes sure the user has a subscription id, logs the SDK in with it, then buys the package;
     * the result is handled in the purchase callback.
     */
    private void launchSubscription(Package aPackage) {

        // Reuse the stored device subscription id, or create one if none exists yet
        if (user.getSubID() == null || user.getSubID().isEmpty() || user.getSubID().equalsIgnoreCase("-1")) {
            // The stored devsubid is reused only if it is non-null, not "-1" and not empty;
            // otherwise a random UUID is created and passed to the preferences helper under the
            // devsubid key.
            if (sharedPrefer.getStringPreference(getApplicationContext(), "devsubid") != null && !sharedPrefer.getStringPreference(getApplicationContext(), "devsubid").equalsIgnoreCase("-1") && !sharedPrefer.getStringPreference(getApplicationContext(), "devsubid").equalsIgnoreCase("")) {
                user.setSubID(sharedPrefer.getStringPreference(InActiveAccountActivity.this, "devsubid"));
            } else {
                user.setSubID(UUID.randomUUID().toString());
                sharedPrefer.setStringPreference(getApplicationContext(), user.getSubID(), "devsubid");
            }
            // Saves the user with its new id locally, so later purchases skip this block.
            User.updateUser(InActiveAccountActivity.this, user);
        }


        // Logging in with the subscription id ties the purchase to that app user id; if login
        // fails, no purchase is attempted.
        Purchases.getSharedInstance().logIn(user.getSubID(), new LogInCallback() {
            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo, boolean b) {

                Purchases.getSharedInstance().purchasePackage(InActiveAccountActivity.this, aPackage, new PurchaseCallback() {

                    @Override
                    public void onCompleted(StoreTransaction storeTransaction, CustomerInfo customerInfo3) {

                        // Looks up the entitlement by the exact key "Premium"; Map.get returns
                        // null when that key is absent.
                        EntitlementInfo entitlementInfo = customerInfo3.getEntitlements().getAll().get("Premium");
                        boolean isActive = entitlementInfo.isActive();
                        if (isActive) {
                            isPurchases = true;
                            // The upgrade is posted to the UI thread because it shows toasts,
                            // dialogs and starts activities.
                            runOnUiThread(() -> moveToIndividualAccountG(storeTransaction, aPackage, customerInfo3));

                        } else {
                            isPurchases = false;
                            AppUtils.hideCustomProgressDialog();
                        }
                    }

                    @Override
                    public void onError(PurchasesError error, boolean userCancelled) {

                        // Cancelling and real errors get different toasts, and the progress dialog
                        // is hidden in both cases.
                        if (userCancelled) {
                            // The user cancelled the purchase
                            Toast.makeText(InActiveAccountActivity.this, R.string.error_mrg_you_cancelled_purchase, Toast.LENGTH_SHORT).show();
                        } else {
                            // An error occurred
                            String errorMessage = "An error occured: " + error.getMessage();
                            Toast.makeText(InActiveAccountActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }

                        AppUtils.hideCustomProgressDialog();
                    }
                });
            }

            @Override
            public void onError(@NonNull PurchasesError error) {
            }
        });


    }

    /**
     * Sends a completed purchase to the backend's upgradeFreeAccount2 action and, on success,
     * stores the returned user and opens the next setup screen.
     */
    private void moveToIndividualAccountG(StoreTransaction storeTransaction, Package aPackage, CustomerInfo customerInfo) {

        // Without a network connection it shows a toast and returns before reporting revenue or
        // calling the server.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast((Context) InActiveAccountActivity.this, (InActiveAccountActivity.this.getString(R.string.check_internet)));
            isPurchases = false;
            return;
        }

        // Reports the subscription revenue to Singular in units, using the same micros-to-units
        // division as the price labels.
        Singular.customRevenue(Events.sngSubscribe.toString(), aPackage.getProduct().getPrice().getCurrencyCode(), aPackage.getProduct().getPrice().getAmountMicros() / 1000000.0, storeTransaction);
        AppUtils.showCustomProgressDialog(getActivity(), false);
        String orderID = storeTransaction.getOrderId();
        // Only the first SKU of the transaction is sent as the product id.
        String productID = storeTransaction.getSkus().get(0);
        // The purchase time in epoch milliseconds is formatted as a yyyy-MM-dd string with US
        // digits, using the device's default time zone.
        String purchaseTime = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(storeTransaction.getPurchaseTime()));
        // The user id and locale are read again from SharedPrefer rather than from the user field.
        String userID = sharedPrefer.getUser().getUserid();
        String locale = sharedPrefer.getUser().getLocale();
        String deviceID = sharedPrefer.getPrefAdId();
        String devPlatform = "GOO";
        String sessionID = String.valueOf(Singular.getSessionId());

        String pricecurrencyCode;
        String priceamount;
        // This uses float division, so 4990000 micros becomes "4.99" with no currency symbol; the
        // currency goes in its own parameter.
        if (isMonthly) {
            pricecurrencyCode = monthly.getProduct().getPrice().getCurrencyCode();
            priceamount = String.valueOf(monthly.getProduct().getPrice().getAmountMicros() / 1000000f);
        } else {
            pricecurrencyCode = annual.getProduct().getPrice().getCurrencyCode();
            priceamount = String.valueOf(annual.getProduct().getPrice().getAmountMicros() / 1000000f);
        }

        String purchaseToken = storeTransaction.getPurchaseToken();
        // The subscription id that launchSubscription ensured is sent as the application id, and
        // the SDK's original app user id is sent as devUserID.
        String applicationID = user.getSubID();

        String devUserID = customerInfo.getOriginalAppUserId();
        apiInterface.upgradeFreeAccount("user", "upgradeFreeAccount2",
                "json", userID, orderID, productID, purchaseTime, locale, sessionID, deviceID, priceamount, pricecurrencyCode, purchaseToken, applicationID, devUserID, devPlatform)
                .enqueue(new Callback<User>() {

                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        // A missing body ends the flow here, with the dialog hidden and the error
                        // logged to Crashlytics.
                        if (response.body() == null) {
                            AppUtils.hideCustomProgressDialog();
                            FirebaseCrashlytics.getInstance().log(TAG + " moveToIndividualAccountG => response.body() == null");
                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                            return;
                        }
                        try {
                            // Only 200 and 201 count as success; any other code with a body just
                            // shows a generic error.
                            if (response.code() == 200 || response.code() == 201) {
                                User user = response.body();
                                // parseInt throws a NumberFormatException on a non-numeric user
                                // id, which the catch below turns into a toast.
                                if (User.Exists(getActivity(), Integer.parseInt(user.getUserid()))) {
                                    User.updateUser(getActivity(), user);

                                } else {
                                    User.createUser(getActivity(), user);
                                }
                                sharedPrefer.setUser(user);
                                // A default profile.png photo or an invalid email sends the user
                                // to finish their profile: the regular form when both names are
                                // valid, otherwise the full anonymous form.
                                if (user.getPhoto().contains("profile.png") || !Constant.isValidEmail(user.getEmail())) {
                                    if (Constant.isValidString(user.getFirstname()) && Constant.isValidString(user.getLastname())) {
                                        startActivity(new Intent(getActivity(), CompleteUserProfileRegulerActivity.class));
                                        finish();
                                    } else {
                                        startActivity(new Intent(getActivity(), CompleteUserFullProfileAnonymousActivity.class));
                                        finish();
                                    }
                                } else if (user.getInterests().equalsIgnoreCase("")) {
                                    startActivity(new Intent(getActivity(), SetInterestActivity.class));
                                    finish();
                                } else {
                                    startActivity(new Intent(getActivity(), ProcessingActivity.class));
                                    finish();
                                }
                            } else {
                                FirebaseCrashlytics.getInstance().log(TAG + " moveToIndividualAccountG => onResponse =>  response.code() != 200");
                                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                            }
                        } catch (Exception e) {
                            // Any exception thrown while saving or routing the user ends up here,
                            // so a bad response body cannot crash the activity.
                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().log(TAG + " moveToIndividualAccountG => onResponse => " + e.getLocalizedMessage());
                        }
                        // Reached after success, non-2xx codes and caught exceptions alike, so the
                        // dialog never stays open on those paths.
                        AppUtils.hideCustomProgressDialog();
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable throwable) {
                        // Network or conversion failures show the throwable's message directly to
                        // the user.
                        AppUtils.hideCustomProgressDialog();
                        AppUtils.showToast(getActivity(), throwable.getLocalizedMessage());
                        AppLog.Log("LOGIN", "Response Error->" + throwable.getMessage());
                        FirebaseCrashlytics.getInstance().log(TAG + " moveToIndividualAccountG => onFailure => " + throwable.getLocalizedMessage());
                    }
                });


    }


    @Override
    protected void onDestroy() {
        // Frees the sound pool created in findViewById before the activity is torn down.
        playSound.releaseSoundPool();
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Applies the locale again on every resume, not only in onCreate.
        Constant.setLocalBeforeLogin(getActivity());
        FirebaseCrashlytics.getInstance().log("Entered Account Inactive Page");
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The immersive flags are set each time the window regains focus, keeping the status
            // and navigation bars hidden.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Returns this activity as a Context for the helpers and Glide calls that take one.
     */
    public Context getActivity() {
        return this;
    }
}
