/*
 * Shows a subscription paywall with an auto-advancing slider, a monthly/annual plan picker,
 * clickable terms and privacy links, and a continue button that buys the chosen plan through the
 * RevenueCat Purchases SDK. On creation it loads the stored user and gives it a subscriber id if
 * needed, reusing or generating one kept under "devsubid". It then logs that id into RevenueCat
 * and fetches the current offering to fill the monthly and annual packages and their price labels.
 * A purchase that grants an active "Premium" entitlement is reported to Singular and sent to the
 * backend through upgradeFreeAccount. An already-owned product instead offers a restore that calls
 * restoreAccount, and either backend success saves the returned user and opens ProcessingActivity.
 * The shared isProgress flag makes onClick ignore taps while a purchase is under way.
 */
package com.norvora.school.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.viewpager.widget.ViewPager;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.User;
import com.norvora.school.ui.adapter.AdapterSlider;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppLog;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.PurchasesErrorCode;
import com.revenuecat.purchases.interfaces.LogInCallback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.StoreTransaction;
import com.singular.sdk.Events;
import com.singular.sdk.Singular;

import org.jetbrains.annotations.NotNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the close icon, both plan cards and the continue button, with
 * onClick dispatching on the view id; the RevenueCat, Retrofit and Singular callbacks all write
 * back into the fields declared here.
 */
public class PremiumActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Loaded from SharedPrefer in findViewById; if it has no usable subscriber id, one is assigned
     * and saved before any RevenueCat login.
     */
    private User user;
    /**
     * Set true only when a completed purchase carries an active "Premium" entitlement, and cleared
     * on the failure paths of the purchase and backend calls.
     */
    private boolean isPurchases = false;
    private SharedPrefer sharedPrefer;
    //////// Plans ////////////
    private TextView tvAnnually, tvMonthly;
    private TextView tvPriceAnual, tvPriceMonthly;
    /**
     * The two plan cards; onClick swaps their backgrounds so the selected card always gets
     * plans_annual and its title plans_green, whichever plan it is.
     */
    private LinearLayout layoutAnnual, layoutMonthly;
    private RelativeLayout layoutMonthlyTitle, layoutAnnualTitle;
    //////// Plans End ////////////
    boolean isMonthly = false;
    //////// Description ////////////
    private TextView txtViewPagerTitle;
    private TextView tvFooter, tvWebsite;
    private final int ParentOnly = 20154;
    //////// Description End ////////////
    public String source = "";
    private PlaySound playSound;
    private ApiInterface apiInterface;
    ////////// Firebase ////////////
    private String TAG = PremiumActivity.class.getName();
    ////////// Viewpager ////////////
    private ViewPager viewPagerPhoto;
    /**
     * Created in setViewPager and used to post the slider runnable; onDestroy removes that
     * runnable through it.
     */
    private Handler handler;
    private LinearLayout dotsLayout;
    private Runnable first;
    /**
     * Index of the slider page the auto-advance runnable moves on from; onPageSelected keeps it in
     * step with manual swipes.
     */
    private int currentPageFirst = 0;
    ////////// Android Purchases ////////////
    /// RevenueCat ///
    private com.revenuecat.purchases.Package monthly;
    /**
     * Together with monthly, null until the offerings callback in getProductDetails assigns both;
     * the continue button refetches offerings if the chosen one is still null.
     */
    private com.revenuecat.purchases.Package annual;
    /// RevenueCat End ///
    private boolean isProgress = false;

    /**
     * The order matters: findViewById must run before getProductDetails because it assigns
     * sharedPrefer, user and the price TextViews that the offerings callback writes into.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.setLocal(PremiumActivity.this);
        setContentView(R.layout.activity_premium);
        getIntentData(getIntent());
        findViewById();
        getProductDetails(user);
    }

    /**
     * Reads the "source" extra only when the intent has extras; with no extras, source keeps its
     * empty default, and with extras but no such key, getStringExtra returns null.
     */
    private void getIntentData(Intent mIntent) {
        if (mIntent.getExtras() != null) {
            source = mIntent.getStringExtra("source");
        }
    }

    /**
     * Takes no arguments, so the calls below that pass an id still reach the framework's
     * findViewById(int). It first sets up the preference store, stored user, API client and click
     * sound, then binds the views, fonts and listeners.
     */
    private void findViewById() {
        sharedPrefer = new SharedPrefer(getActivity());
        user = sharedPrefer.getUser();
        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        playSound = new PlaySound(this);
        playSound.loadClickSound();

        viewPagerPhoto = findViewById(R.id.viewPagerPhoto);
        dotsLayout = findViewById(R.id.layoutDots);
        RelativeLayout layoutMain = findViewById(R.id.layoutMain);

        // The direction of layoutMain is chosen by Constant.isArabicLocalBeforeLogin, so the whole
        // screen is mirrored together rather than view by view.
        if (Constant.isArabicLocalBeforeLogin(PremiumActivity.this)) {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        RelativeLayout layoutPlan = findViewById(R.id.layoutPlan);

        layoutMonthlyTitle = findViewById(R.id.layoutMonthlyTitle);
        layoutMonthly = findViewById(R.id.layoutMonthly);
        tvMonthly = findViewById(R.id.tvMonthly);
        tvMonthly.setTypeface(AppUtils.getAppFontBeforeLogin(PremiumActivity.this, APPFONT.TITLE));

        layoutAnnualTitle = findViewById(R.id.layoutAnnualTitle);
        layoutAnnual = findViewById(R.id.layoutAnnual);
        tvAnnually = findViewById(R.id.tvAnnually);
        tvAnnually.setTypeface(AppUtils.getAppFontBeforeLogin(PremiumActivity.this, APPFONT.TITLE));

        txtViewPagerTitle = findViewById(R.id.txtViewPagerTitle);
        txtViewPagerTitle.setTypeface(AppUtils.getAppFontBeforeLogin(PremiumActivity.this, APPFONT.TEXT));
        tvFooter = findViewById(R.id.tvFooter);
        tvFooter.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));

        TextView txtTryToFree = findViewById(R.id.txtTryToFree);
        txtTryToFree.setTypeface(AppUtils.getAppFontBeforeLogin(PremiumActivity.this, APPFONT.TITLE));
        tvPriceMonthly = findViewById(R.id.tvPriceMonthly);
        tvPriceMonthly.setTypeface(AppUtils.getAppFontBeforeLogin(PremiumActivity.this, APPFONT.TEXT));
        tvPriceAnual = findViewById(R.id.tvPriceAnual);
        tvPriceAnual.setTypeface(AppUtils.getAppFontBeforeLogin(PremiumActivity.this, APPFONT.TEXT));
        TextView tvBillMonthly = findViewById(R.id.tvBillMonthly);
        tvBillMonthly.setTypeface(AppUtils.getAppFontBeforeLogin(PremiumActivity.this, APPFONT.TEXT));
        TextView tvBillAnual = findViewById(R.id.tvBillAnual);
        tvBillAnual.setTypeface(AppUtils.getAppFontBeforeLogin(PremiumActivity.this, APPFONT.TEXT));
        TextView tvSubtitle = findViewById(R.id.tvSubtitle);
        tvSubtitle.setTypeface(AppUtils.getAppFontBeforeLogin(PremiumActivity.this, APPFONT.TEXT));
        tvWebsite = findViewById(R.id.tvWebsite);
        tvWebsite.setTypeface(AppUtils.getAppFontBeforeLogin(PremiumActivity.this, APPFONT.TEXT));
        TextView tvBestDeal = findViewById(R.id.tvBestDeal);
        tvBestDeal.setTypeface(AppUtils.getAppFontBeforeLogin(PremiumActivity.this, APPFONT.TEXT));

        Button btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setTypeface(AppUtils.getAppFontBeforeLogin(PremiumActivity.this, APPFONT.TITLE));
        // The close icon, both plan cards and this button all share the activity's onClick.
        btnContinue.setOnClickListener(this);

        ImageView imgClose = findViewById(R.id.imgClose);
        imgClose.setOnClickListener(this);

        layoutAnnual.setOnClickListener(this);
        layoutMonthly.setOnClickListener(this);
        // Both calls depend on the bindings above: privacyPolicy uses tvWebsite, and setViewPager
        // uses viewPagerPhoto, dotsLayout and txtViewPagerTitle.
        privacyPolicy();
        setViewPager();
    }

    /**
     * Rebuilds the three dot indicators from scratch on every call. Every dot gets the inactive
     * colour for this page, the current dot is then recoloured with the active one, and the title
     * shows that page's text. currentPage must be 0 to 2, because it indexes dots, txt and both
     * colour arrays, so each colour array needs at least three entries. For example,
     * addBottomDots(1) draws three dots in colorsInactive[1], recolours the middle one with
     * colorsActive[1] and shows prem_page2.
     */
    private void addBottomDots(int currentPage) {
        TextView[] dots = new TextView[3];

        String[] txt = new String[]{
                getString(R.string.prem_page1),
                getString(R.string.prem_page2),
                getString(R.string.prem_page3)
        };

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        // Clearing first stops dots from piling up, since this runs again on every page change.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // An HTML bullet entity, rendered through Html.fromHtml so each dot is a single large
            // glyph.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        dots[currentPage].setTextColor(colorsActive[currentPage]);
        txtViewPagerTitle.setText(String.format("%s", txt[currentPage]));

    }

    /**
     * While isProgress is true, every click is ignored, including close, so the screen cannot be
     * left and a second purchase cannot start in mid-flow.
     */
    @Override
    public void onClick(View view) {
        if (isProgress) {
            return;
        }
        switch (view.getId()) {
            case R.id.imgClose:
                playSound.playSound(0);
                finish();
                break;
            // Choosing annual clears isMonthly and moves the highlight drawables and the white
            // title colour onto the annual card, leaving the monthly card grey.
            case R.id.layoutAnnual:
                isMonthly = false;
                playSound.playSound(0);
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
                tvMonthly.setTextColor(getResources().getColor(R.color.color_white));
                tvAnnually.setTextColor(getResources().getColor(R.color.monthly_text));
                break;
            // The button is disabled at once against double taps; launchSubscription re-enables it
            // on its error and no-user paths. If the chosen package has not loaded yet, offerings
            // are fetched again instead of buying.
            case R.id.btnContinue:
                playSound.playSound(0);
                view.setEnabled(false);
                if (isMonthly) {
                    if (monthly != null) {
                        launchSubscription(monthly);
                    } else {
                        getProductDetails(user);
                    }
                } else {
                    if (annual != null) {
                        launchSubscription(annual);
                    } else {
                        getProductDetails(user);
                    }
                }
                break;
        }
    }

    /**
     * Shows a non-cancellable progress dialog, makes sure the user has a subscriber id, logs that
     * id into RevenueCat, then fetches offerings and fills both price labels. The success
     * callback, both error callbacks and the null-user branch each hide the dialog; errors are
     * only logged.
     */
    private void getProductDetails(User user) {
        AppUtils.showCustomProgressDialog(getActivity(), false);
        if (user != null) {
            // Fall back to a stored (or newly generated) device subscriber id when the user has none
            if (user.getSubID() == null || user.getSubID().equalsIgnoreCase("") || user.getSubID().equalsIgnoreCase("-1")) {
                // A stored "devsubid" is reused only if it is non-null, non-empty and not "-1".
                // Otherwise a random UUID is generated and stored under that key, so the device
                // keeps one id across visits. setStringPreference takes the value before the key.
                if (sharedPrefer.getStringPreference(getApplicationContext(), "devsubid") != null && !sharedPrefer.getStringPreference(getApplicationContext(), "devsubid").equalsIgnoreCase("") && !sharedPrefer.getStringPreference(getApplicationContext(), "devsubid").equalsIgnoreCase("-1")) {
                    user.setSubID(sharedPrefer.getStringPreference(PremiumActivity.this, "devsubid"));
                } else {
                    String uniqueID = UUID.randomUUID().toString();
                    user.setSubID(uniqueID);
                    sharedPrefer.setStringPreference(getApplicationContext(), uniqueID, "devsubid");
                }
                // The id is assigned only when the user had none, so an existing subscriber id is
                // never replaced; the change is then saved through User.updateUser.
                User.updateUser(PremiumActivity.this, user);
            }
            // Offerings are requested only from inside a successful logIn callback, so they are
            // fetched after RevenueCat knows the subscriber id.
            Purchases.getSharedInstance().logIn(user.getSubID(), new LogInCallback() {
                @Override
                public void onReceived(@NotNull CustomerInfo customerInfo, boolean created) {
                    Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {

                        @Override
                        public void onReceived(@NotNull Offerings offerings) {
                            Log.e(TAG, "onReceived: " + offerings.getAll().toString());
                            // Both packages come from the current offering; requireNonNull throws
                            // if RevenueCat returns no current offering.
                            monthly = Objects.requireNonNull(offerings.getCurrent()).getMonthly();
                            annual = Objects.requireNonNull(offerings.getCurrent()).getAnnual();
                            // The price is amountMicros divided by 1,000,000 as a double, with the
                            // currency code appended and no space. For example, 4990000 micros in
                            // USD gives "4.99USD", shown followed by R.string._month, while
                            // 5000000 gives "5.0USD".
                            String priceMonthly = (monthly.getProduct().getPrice().getAmountMicros() / 1000000d) + monthly.getProduct().getPrice().getCurrencyCode();
                            String priceAnnual = (annual.getProduct().getPrice().getAmountMicros() / 1000000d) + annual.getProduct().getPrice().getCurrencyCode();
                            tvPriceMonthly.setText(String.format("%s%s", priceMonthly, getString(R.string._month)));
                            tvPriceAnual.setText(String.format("%s%s", priceAnnual, getString(R.string._year)));
                            AppUtils.hideCustomProgressDialog();
                        }

                        @Override
                        public void onError(@NotNull PurchasesError error) {
                            AppUtils.hideCustomProgressDialog();
                            Log.e(TAG, "error: " + error.toString());
                        }
                    });
                }

                @Override
                public void onError(@NotNull PurchasesError error) {
                    AppUtils.hideCustomProgressDialog();
                    Log.e(TAG, "error: " + error.toString());
                }
            });
        } else {
            Toast.makeText(PremiumActivity.this, R.string.error_some_things_wrong, Toast.LENGTH_SHORT).show();
            AppUtils.hideCustomProgressDialog();
        }

    }

    /**
     * Sends a Singular checkout event before anything else, so the event is recorded even when the
     * user is null. It then sets isProgress, ensures a subscriber id, logs in and starts the store
     * purchase for pkg. On a successful purchase, isProgress stays set while upgradeFreeAccount
     * takes over.
     */
    private void launchSubscription(com.revenuecat.purchases.Package pkg) {
        Map<String, String> param = new HashMap<>();
        Singular.event(Events.sngCheckoutInitiated.toString());
        isProgress = true;
        if (user != null) {
            // Uses the same rules and "devsubid" key as getProductDetails; the two must stay the
            // same, or login and purchase could run under different ids.
            if (user.getSubID() == null || user.getSubID().equalsIgnoreCase("-1") || user.getSubID().equalsIgnoreCase("")) {
                if (sharedPrefer.getStringPreference(getApplicationContext(), "devsubid") != null && !sharedPrefer.getStringPreference(getApplicationContext(), "devsubid").equalsIgnoreCase("-1") && !sharedPrefer.getStringPreference(getApplicationContext(), "devsubid").equalsIgnoreCase("")) {
                    user.setSubID(sharedPrefer.getStringPreference(PremiumActivity.this, "devsubid"));
                } else {
                    String uniqueID = UUID.randomUUID().toString();
                    user.setSubID(uniqueID);
                    sharedPrefer.setStringPreference(getApplicationContext(), uniqueID, "devsubid");
                }
                User.updateUser(PremiumActivity.this, user);
            }
            Purchases.getSharedInstance().logIn(user.getSubID(), new LogInCallback() {
                @Override
                public void onReceived(@NotNull CustomerInfo customerInfo, boolean created) {
                    Purchases.getSharedInstance().purchasePackage(getActivity(), pkg, new PurchaseCallback() {
                        @Override
                        public void onCompleted(@NotNull StoreTransaction storeTransaction, @NotNull CustomerInfo customerInfo) {
                            // Success is judged by the "Premium" entitlement, so this key must
                            // match the entitlement identifier configured in RevenueCat. When that
                            // entitlement is not active, only isPurchases is cleared.
                            EntitlementInfo entitlement = customerInfo.getEntitlements().getAll().get("Premium");
                            if (entitlement.isActive()) {
                                isPurchases = true;
                                upgradeFreeAccount(storeTransaction, pkg, customerInfo);
                            } else {
                                isPurchases = false;
                            }
                        }

                        @Override
                        public void onError(@NotNull PurchasesError error, boolean userCancelled) {
                            // A user cancellation gets a toast, an already-owned product opens the
                            // restore dialog, and any other error shows the SDK's message. Every
                            // case then clears isProgress, re-enables continue and hides the
                            // dialog.
                            if (userCancelled) {
                                Toast.makeText(PremiumActivity.this, R.string.error_mrg_you_cancelled_purchase, Toast.LENGTH_SHORT).show();
                            } else {
                                if (error.getCode() == PurchasesErrorCode.ProductAlreadyPurchasedError) {
                                    restoreSubscriptionDialog();
                                } else {
                                    Toast.makeText(PremiumActivity.this, "An error occured: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                            isProgress = false;
                            findViewById(R.id.btnContinue).setEnabled(true);
                            AppUtils.hideCustomProgressDialog();
                        }
                    });
                }

                // A login failure only unlocks clicks and re-enables the button, with no message
                // shown.
                @Override
                public void onError(@NotNull PurchasesError error) {
                    isProgress = false;
                    findViewById(R.id.btnContinue).setEnabled(true);
                }
            });
        } else {
            Toast.makeText(PremiumActivity.this, R.string.error_some_things_wrong, Toast.LENGTH_SHORT).show();
            AppUtils.hideCustomProgressDialog();
            findViewById(R.id.btnContinue).setEnabled(true);
            isProgress = false;
        }
    }

    /**
     * Builds a rounded confirm dialog from alert_confirm_actions with a centred custom title.
     * Cancel dismisses it; Yes calls restoreSubscription without dismissing it.
     */
    private void restoreSubscriptionDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.RoundedAlertDialog));
        alertDialog.setCancelable(true);

        View alertDialogLayout = getLayoutInflater().inflate(R.layout.alert_confirm_actions, findViewById(R.id.root_view));

        Button txtCancel = alertDialogLayout.findViewById(R.id.cancelbtn);
        txtCancel.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));

        Button txtYes = alertDialogLayout.findViewById(R.id.yesbtn);
        txtYes.setText(R.string.restore_subscription_on_this_device);
        txtYes.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));

        alertDialog.setView(alertDialogLayout);

        TextView title = new TextView(this);
        title.setText(R.string.what_do_you_want);
        alertDialog.setMessage(R.string.do_you_want_to_restore_purchases);
        title.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TITLE));
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        alertDialog.setCustomTitle(title);

        final AlertDialog alert = alertDialog.create();
        // The rounded background goes on the decor view after create() builds the window and
        // before show().
        alert.getWindow().getDecorView().setBackgroundResource(R.drawable.dialog_rounded_corners);
        alert.show();

        // The listeners are attached after show(); they capture alert so that Cancel can dismiss
        // it.
        txtCancel.setOnClickListener(v -> alert.dismiss());
        txtYes.setOnClickListener(v -> restoreSubscription());
    }

    /**
     * Asks RevenueCat to restore store purchases. If there are no entitlements or "Premium" is
     * inactive, it shows "Restore Failed". If "Premium" is active, it calls the backend
     * restoreAccount with the stored user id, the subscriber id and RevenueCat's original app user
     * id.
     */
    private void restoreSubscription() {
        Purchases.getSharedInstance().restorePurchases(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(@NotNull CustomerInfo customerInfo) {
                if (customerInfo.getEntitlements().getAll().size() == 0) {
                    Toast.makeText(PremiumActivity.this, "Restore Failed", Toast.LENGTH_LONG).show();
                } else {
                    EntitlementInfo entitlement = customerInfo.getEntitlements().getAll().get("Premium");
                    if (entitlement.isActive()) {
                        // Reads the field user; the local user declared inside onResponse shadows
                        // it only from that point on.
                        apiInterface.restoreAccount("user", "restoreAccount", "json", user.getUserid(), user.getSubID(), customerInfo.getOriginalAppUserId()).enqueue(new Callback<User>() {
                            @Override
                            public void onResponse(@NotNull Call<User> call, @NotNull Response<User> response) {
                                if (response.body() != null) {
                                    try {
                                        // Only a 200 or 201 response with a body counts as
                                        // success. The returned user is then updated or created in
                                        // the local store by its numeric id, saved to
                                        // SharedPrefer, and ProcessingActivity is opened with
                                        // CLEAR_TOP and NEW_TASK before this screen finishes.
                                        if (response.code() == 200 || response.code() == 201) {
                                            User user = response.body();

                                            // Integer.parseInt throws on a non-numeric user id;
                                            // the catch below turns that into the generic error
                                            // toast.
                                            if (User.Exists(getActivity(), Integer.parseInt(user.getUserid()))) {
                                                User.updateUser(getActivity(), user);
                                            } else {
                                                User.createUser(getActivity(), user);
                                            }
                                            sharedPrefer.setUser(user);
                                            Intent intent = new Intent(PremiumActivity.this, ProcessingActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();

                                        } else {
                                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                                        }
                                        AppUtils.hideCustomProgressDialog();
                                    } catch (Exception ex) {
                                        AppUtils.hideCustomProgressDialog();
                                        isPurchases = false;
                                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                                        ex.printStackTrace();
                                    }
                                } else {
                                    isPurchases = false;
                                    AppUtils.hideCustomProgressDialog();
                                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                                    // Records the null body as a Crashlytics breadcrumb, using the
                                    // same label as the upgrade path.
                                    FirebaseCrashlytics.getInstance().log(TAG + " createAnonPlayStore => response.body() == null");
                                }

                            }

                            @Override
                            public void onFailure(@NotNull Call<User> call, @NotNull Throwable ex) {
                                Toast.makeText(PremiumActivity.this, "Restore Failed", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        Toast.makeText(PremiumActivity.this, "Restore Failed", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(@NotNull PurchasesError error) {
                Toast.makeText(PremiumActivity.this, "Restore Failed", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Removing the runnable stops the self-reposting slider from firing after the activity is
     * gone; handler was set in setViewPager during onCreate.
     */
    @Override
    protected void onDestroy() {
        playSound.releaseSoundPool();
        handler.removeCallbacks(first);
        super.onDestroy();
    }

    /**
     * First reports to Singular: a trial start event if the entitlement's period type is a trial,
     * otherwise a revenue event with the package price and the store transaction. It then needs
     * network access and posts the order details to the backend's upgradeFreeAccount2 action,
     * marking the store as "GOO".
     */
    private void upgradeFreeAccount(StoreTransaction storeTransaction, com.revenuecat.purchases.Package pkg, CustomerInfo customerInfo) {
        EntitlementInfo entitlement = customerInfo.getEntitlements().getAll().get("Premium");
        // Compares the enum's name case-insensitively, so TRIAL matches, and any other period type
        // takes the revenue branch.
        if (entitlement.getPeriodType().name().equalsIgnoreCase("Trial")) {
            Singular.event(Events.sngStartTrial.toString());
        } else {
            Map<String, String> param = new HashMap<>();
            // The revenue amount is in whole currency units, for example 59990000 micros gives
            // 59.99.
            Singular.customRevenue(Events.sngSubscribe.toString(), pkg.getProduct().getPrice().getCurrencyCode(), pkg.getProduct().getPrice().getAmountMicros() / 1000000d, storeTransaction);
        }

        // Without a network connection, the backend call is skipped and isProgress is cleared,
        // although the store purchase has already completed by this point.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            isPurchases = false;
            isProgress = false;
            return;
        }
        isProgress = true;
        AppUtils.showCustomProgressDialog(getActivity(), false);

        String pre_ad_id = sharedPrefer.getPrefAdId();
        String sessionID = String.valueOf(Singular.getSessionId());
        String price = "";
        String currency = "";
        // The price and currency are chosen by isMonthly rather than pkg; since onClick ignores
        // plan taps while isProgress is set, both point at the same plan. Float division turns
        // 4990000 micros into "4.99".
        if (isMonthly) {
            currency = monthly.getProduct().getPrice().getCurrencyCode();
            price = String.valueOf(monthly.getProduct().getPrice().getAmountMicros() / 1000000f);
        } else {
            currency = annual.getProduct().getPrice().getCurrencyCode();
            price = String.valueOf(annual.getProduct().getPrice().getAmountMicros() / 1000000f);
        }
        // The subscriber id is read back from the stored user rather than from the user field.
        String sub_id = sharedPrefer.getUser().getSubID();

        String orderId = storeTransaction.getOrderId();
        String purchaseToken = storeTransaction.getPurchaseToken();
        // Only the first product id of the transaction is sent.
        String productID = storeTransaction.getSkus().get(0);
        // The purchase time in milliseconds is formatted as a date such as "2024-03-05", using the
        // device's default time zone and US digits.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String purchaseDate = simpleDateFormat.format(new Date(storeTransaction.getPurchaseTime()));

        String userID = sharedPrefer.getUser().getUserid();
        String locale = sharedPrefer.getUser().getLocale();
        // Arguments are positional, so their order must match ApiInterface.upgradeFreeAccount
        // exactly.
        apiInterface.upgradeFreeAccount("user", "upgradeFreeAccount2", "json", userID, orderId, productID, purchaseDate, locale, sessionID, pre_ad_id, price, currency, purchaseToken, sub_id, customerInfo.getOriginalAppUserId(), "GOO").enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NotNull Call<User> call, @NotNull Response<User> response) {
                if (response.body() != null) {
                    try {
                        // Same success handling as restoreSubscription: a 200 or 201 response
                        // saves the user locally and moves to ProcessingActivity; any other code
                        // shows the generic error.
                        if (response.code() == 200 || response.code() == 201) {
                            User user = response.body();

                            if (User.Exists(getActivity(), Integer.parseInt(user.getUserid()))) {
                                User.updateUser(getActivity(), user);
                            } else {
                                User.createUser(getActivity(), user);
                            }
                            sharedPrefer.setUser(user);

                            Map<String, String> param = new HashMap<>();

                            Intent intent = new Intent(PremiumActivity.this, ProcessingActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();

                        } else {
                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        }
                        AppUtils.hideCustomProgressDialog();
                    } catch (Exception ex) {
                        AppUtils.hideCustomProgressDialog();
                        isPurchases = false;
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        ex.printStackTrace();
                    }
                } else {
                    isPurchases = false;
                    AppUtils.hideCustomProgressDialog();
                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                    FirebaseCrashlytics.getInstance().log(TAG + " createAnonPlayStore => response.body() == null");
                }

            }

            // A transport failure shows the exception's message and logs it both to AppLog and as
            // a Crashlytics breadcrumb.
            @Override
            public void onFailure(@NotNull Call<User> call, @NotNull Throwable ex) {
                AppUtils.hideCustomProgressDialog();
                isPurchases = false;
                AppUtils.showToast(getActivity(), ex.getLocalizedMessage());
                AppLog.Log("LOGIN", "Response Error->" + ex.getMessage());
                FirebaseCrashlytics.getInstance().log(TAG + " createAnonPlayStore => onFailure => " + ex.getLocalizedMessage());
            }
        });
    }

    /**
     * Makes two parts of tvWebsite's text clickable, each opening its URL through an ACTION_VIEW
     * intent. The terms_conditions and privacy_policy strings must appear verbatim inside
     * terms_conditions_and_privacy_policy in every locale; otherwise indexOf returns -1 and
     * setSpan throws. LinkMovementMethod is what routes taps to the spans.
     */
    private void privacyPolicy() {
        tvWebsite.setClickable(true);
        tvWebsite.setMovementMethod(LinkMovementMethod.getInstance());
        String text = getString(R.string.terms_conditions_and_privacy_policy);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                playSound.playSound(0);
                String url = getString(R.string.TermsUrl);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                PremiumActivity.this.startActivity(i);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.website_color));
                ds.isUnderlineText();
            }
        };

        SpannableString spannableString = new SpannableString(text);
        String spanString = getString(R.string.terms_conditions);
        // Only the first occurrence of the phrase is linked.
        spannableString.setSpan(clickableSpan, text.indexOf(spanString), (text.indexOf(spanString) + spanString.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                playSound.playSound(0);
                String url = getString(R.string.PrivacyPolicy);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                PremiumActivity.this.startActivity(i);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.website_color));
                ds.isUnderlineText();
            }
        };

        String spanString1 = getString(R.string.privacy_policy);
        spannableString.setSpan(clickableSpan1, text.indexOf(spanString1), (text.indexOf(spanString1) + spanString1.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvWebsite.setText(spannableString);
    }

    /**
     * Draws the dots for page 0, attaches the adapter, then starts a runnable every 3000 ms. Each
     * tick moves to the next index, or back to 0 once currentPageFirst equals 3, and reposts
     * itself, so it keeps running until onDestroy removes it.
     */
    private void setViewPager() {
        addBottomDots(0);

        AdapterSlider adapterSlider = new AdapterSlider(this);
        viewPagerPhoto.setAdapter(adapterSlider);
        handler = new Handler();

        // Auto-advance the slider every 3 seconds, wrapping back to the first page
        first = () -> {
            if (currentPageFirst == 3) {
                currentPageFirst = 0;
                viewPagerPhoto.setCurrentItem(0, true);
            } else {
                ++currentPageFirst;
                viewPagerPhoto.setCurrentItem(currentPageFirst, true);
            }

            handler.postDelayed(first, 3000);
        };
        handler.postDelayed(first, 3000);
        viewPagerPhoto.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int page) {
                // Swipes update currentPageFirst as well, so the next automatic tick continues
                // from the page the user chose and the dots and title follow it.
                currentPageFirst = page;
                addBottomDots(currentPageFirst);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Applies the before-login locale on every resume and leaves a Crashlytics breadcrumb.
     */
    @Override
    protected void onResume() {
        Constant.setLocalBeforeLogin(getActivity());
        FirebaseCrashlytics.getInstance().log("Entered Register Page");
        super.onResume();
    }

    /**
     * Reapplies sticky immersive full-screen flags whenever the window regains focus, for example
     * after the restore dialog or the store's purchase sheet closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Returns the activity itself, so code inside anonymous callbacks, where this means the
     * callback, can still pass the activity as a Context.
     */
    public Activity getActivity() {
        return this;
    }

}
