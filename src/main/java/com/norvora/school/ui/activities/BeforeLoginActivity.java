/*
 * Drives the pre-login start screen. It applies the pre-login locale, styles the labels and runs a
 * timer that moves three horizontal strips back and forth. Taps switch the display language in
 * place, open login or the saved-accounts list, or start registration. Registration looks only at
 * the first saved user: for an enabled account with school id "35" it asks the server through
 * Retrofit whether the subscription has room and opens account creation in free or paid mode;
 * otherwise it shows a dialog pointing to login. The timer and three direction flags persist
 * across ticks, and onDestroy cancels the timer.
 */
package com.norvora.school.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ContextThemeWrapper;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.UnifiedSubscription;
import com.norvora.school.network.model.User;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.LocaleHelper;
import com.norvora.school.utils.SharedPrefer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BeforeLoginActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btnLogin, btnRegister;
    private TextView tvPremium, tvDispLang, tvCpyrght;
    private HorizontalScrollView scroll1, scroll2, scroll3;
    private static final String TAG = BeforeLoginActivity.class.getName();
    /**
     * Saved user loaded from SharedPrefer in onCreate. The dialog's login-existing button reads it
     * and checks it for null before passing a first name along.
     */
    public User user;
    private SharedPrefer sharedPrefer;
    /**
     * Returns false, so it never consumes a touch and scroll1 still handles drags itself. It is
     * attached only to scroll1.
     */
    View.OnTouchListener skipTouchListener = (v, event) -> false;
    private ApiInterface apiInterface;
    /**
     * Created in onCreate and cancelled in onDestroy. Its own thread does no view work and only
     * posts runnables to the UI thread.
     */
    private Timer timer;

    /**
     * Returns this activity as a Context, for use inside anonymous callbacks where "this" would
     * name the callback instead.
     */
    private Context getActivity() {
        return BeforeLoginActivity.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so it is already in effect when the
        // layout's drawables load.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever locale it applies is already in place when the
        // layout's strings are resolved.
        Constant.setLocalBeforeLogin(getActivity());

        setContentView(R.layout.activity_before_login);
        sharedPrefer = new SharedPrefer(this);
        user = sharedPrefer.getUser();
        // One service proxy, reused by every subscription check from the register button.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        scroll1 = (HorizontalScrollView) findViewById(R.id.scroll1);
        scroll2 = (HorizontalScrollView) findViewById(R.id.scroll2);
        scroll3 = (HorizontalScrollView) findViewById(R.id.scroll3);
        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        // Every label starts in the TEXT font. updateViews switches them to the TITLE font after a
        // language tap.
        tvVersion.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));
        tvVersion.setText(Constant.getVersion(getActivity()));
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));
        tvPremium = (TextView) findViewById(R.id.tvPremium);
        tvPremium.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));

        ImageView imgEnglish = (ImageView) findViewById(R.id.imgEnglish);
        ImageView imgArabic = (ImageView) findViewById(R.id.imgArabic);
        tvDispLang = (TextView) findViewById(R.id.tvDispLang);
        tvDispLang.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));

        tvCpyrght = (TextView) findViewById(R.id.tvCpyrght);
        tvCpyrght.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));

        scroll1.setOnTouchListener(skipTouchListener);

        btnLogin.setOnClickListener(this);
        imgArabic.setOnClickListener(this);
        imgEnglish.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        // Auto-scrolls the three strips back and forth, reversing at each end
        timer = new Timer("horizontalScrollViewTimer");
        // Starts after 200 ms and fires every 100 ms; each tick posts to the UI thread because
        // views may only be touched there. onDestroy cancels it, so it ends with the activity.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Leftward branch: while scrollX is above 0, each tick moves the strip 5
                        // px left. Once it reads 0, the strip nudges 5 px right and switches
                        // direction, so it does not stay pinned at the left edge.
                        if (scrollingLeft) {
                            if (scroll1.getScrollX() == 0) {
                                scroll1.smoothScrollBy(5, 0);
                                scrollingLeft = false;
                            } else {
                                scroll1.smoothScrollBy(-5, 0);
                            }
                        } else {
                            // View.FOCUS_RIGHT is 66, which canScrollHorizontally treats as a
                            // positive direction. When the strip can still move right it advances
                            // 5 px; otherwise it steps back 5 px and flips to leftward travel.
                            if (scroll1.canScrollHorizontally(View.FOCUS_RIGHT)) {
                                scroll1.smoothScrollBy(5, 0);
                            } else {
                                scroll1.smoothScrollBy(-5, 0);
                                scrollingLeft = true;
                            }
                        }

                        // scroll3, and scroll2 after it, follow the same rule with their own
                        // flags. Each strip therefore turns at its own ends, independently of the
                        // others.
                        if (scrollingLeft3) {
                            if (scroll3.getScrollX() == 0) {
                                scroll3.smoothScrollBy(5, 0);
                                scrollingLeft3 = false;
                            } else {
                                scroll3.smoothScrollBy(-5, 0);
                            }
                        } else {
                            if (scroll3.canScrollHorizontally(View.FOCUS_RIGHT)) {
                                scroll3.smoothScrollBy(5, 0);
                            } else {
                                scroll3.smoothScrollBy(-5, 0);
                                scrollingLeft3 = true;
                            }
                        }

                        if (scrollingLeft2) {
                            if (scroll2.getScrollX() == 0) {
                                scroll2.smoothScrollBy(5, 0);
                                scrollingLeft2 = false;
                            } else {
                                scroll2.smoothScrollBy(-5, 0);
                            }
                        } else {
                            if (scroll2.canScrollHorizontally(View.FOCUS_RIGHT)) {
                                scroll2.smoothScrollBy(5, 0);
                            } else {
                                scroll2.smoothScrollBy(-5, 0);
                                scrollingLeft2 = true;
                            }
                        }
                    }
                });
            }
        }, 200, 100);
    }


    /**
     * Switches the display language without recreating the activity. It sets the JVM default
     * locale and pushes the new locale into this activity's resources. It then rewrites each label
     * from a context that LocaleHelper returns for languageCode.
     */
    private void updateViews(String languageCode) {
        Constant.setLocalBeforeLogin(BeforeLoginActivity.this);
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        AppUtils.setApplicationLanguage(this, languageCode);
        AppUtils.setLocale(this, locale);
        config.setLocale(locale);
        createConfigurationContext(config);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // Strings come from the LocaleHelper context for languageCode. Each label also moves to
        // the TITLE font, unlike the TEXT font set in onCreate.
        Context context = LocaleHelper.setLocale(BeforeLoginActivity.this, languageCode);
        Resources resources = context.getResources();
        btnLogin.setText(resources.getString(R.string.login));
        btnLogin.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        btnRegister.setText(resources.getString(R.string.free_trial));
        btnRegister.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        tvPremium.setText(resources.getString(R.string.youDontHaveAnAccount));
        tvPremium.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        tvDispLang.setText(resources.getString(R.string.picYourDisplayLanguage));
        tvDispLang.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        tvCpyrght.setText(resources.getString(R.string.copyRight));
        tvCpyrght.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));


    }

    @Override
    public void onClick(View view) {
        // Only the two flag images and the two buttons are registered with this listener, and each
        // of them has a case here.
        switch (view.getId()) {
            case R.id.imgEnglish:
                // The stored preference keeps a region tag (en_US, ar_AE), while updateViews
                // receives only the bare language code.
                sharedPrefer.setPrefLang("en_US");
                updateViews("en");
                break;

            case R.id.imgArabic:
                sharedPrefer.setPrefLang("ar_AE");
                updateViews("ar");
                break;

            case R.id.btnLogin:
                // With at least one saved user, AccountsActivity opens so one can be chosen. With
                // none, the plain login screen opens.
                if (User.getAllUsers(this).size() > 0) {
                    startActivity(new Intent(this, AccountsActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivityNew.class));
                }

                break;

            case R.id.btnRegister:
                // Only the first saved user decides the path. For example, school id "35" with
                // enabled "1" triggers the server check. School id "35" with enabled "0", or any
                // other school id, shows the school-account alert. No saved users goes straight to
                // free account creation.
                ArrayList<User> users = User.getAllUsers(getActivity());
                if (users.size() > 0) {
                    User user = users.get(0);
                    if (user.getSchoolid().equalsIgnoreCase("35") && user.getEnabled().equalsIgnoreCase("1")) {
                        checkSubscriptionAvailability(user);
                    } else {
                        showLoginAlert(true);
                    }
                } else {
                    startActivity(new Intent(this, CreateAccountActivity.class).putExtra(CreateAccountActivity.MODE, "free"));
                }
                break;

        }
    }

    @Override
    protected void onResume() {
        // Reapplied on every resume, so coming back from another screen restores this screen's
        // locale. The Crashlytics log line is a breadcrumb attached to later crash reports.
        Constant.setLocalBeforeLogin(getActivity());
        FirebaseCrashlytics.getInstance().log("Entered Login or Register Page");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks. Without this the timer thread would keep posting scroll work for
        // views of a destroyed activity.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Direction flags for the three strips. They are read and written only inside the runnable
     * posted to the UI thread, so they need no locking. All start false, so each strip first moves
     * right.
     */
    private boolean scrollingLeft = false;
    private boolean scrollingLeft2 = false;
    private boolean scrollingLeft3 = false;

    /**
     * Without a network connection it shows a toast and sends nothing. Otherwise it shows the
     * progress dialog and enqueues an asynchronous request with the user's userid and subID. Each
     * path of the callback hides that dialog again.
     */
    public void checkSubscriptionAvailability(User user) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showCustomProgressDialog(getActivity(), false);
            Call<UnifiedSubscription> call = apiInterface.checkSubscriptionAvailability("user", "checkSubAvailability", "json",
                    user.getUserid(), user.getSubID());
            call.enqueue(new Callback<UnifiedSubscription>() {
                @Override
                public void onResponse(Call<UnifiedSubscription> call, Response<UnifiedSubscription> response) {
                    // Retrofit gives a null body for non-2xx replies, so those cases end in the
                    // toast and the Crashlytics log below.
                    if (response.body() != null) {
                        AppUtils.hideCustomProgressDialog();
                        // With a body but a code other than 200 or 201, nothing else happens
                        // beyond hiding the dialog.
                        if (response.code() == 200 || response.code() == 201) {
                            UnifiedSubscription unifiedSubscription = response.body();
                            // Example: available 2 with isFree true opens account creation in
                            // "free" mode, and available 2 with isFree false opens it in "paid"
                            // mode. Available 0 or below shows the limit-reached alert.
                            if (unifiedSubscription.getAvailable() > 0) {
                                if (unifiedSubscription.isFree()) {
                                    startActivity(new Intent(getActivity(), CreateAccountActivity.class).putExtra(CreateAccountActivity.MODE, "free"));
                                } else {
                                    startActivity(new Intent(getActivity(), CreateAccountActivity.class).putExtra(CreateAccountActivity.MODE, "paid"));
                                }
                            } else {
                                showLoginAlert(false);
                            }
                        }

                    } else {
                        AppUtils.hideCustomProgressDialog();
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        FirebaseCrashlytics.getInstance().log(TAG + " checkAvailableFreeAccounts => response.body() == null");
                    }
                }

                @Override
                public void onFailure(Call<UnifiedSubscription> call, Throwable t) {
                    // A transport failure sends the user to the login screen and finishes this
                    // one, with no retry.
                    AppUtils.hideCustomProgressDialog();
                    startActivity(new Intent(getActivity(), LoginActivityNew.class));
                    finish();
                }
            });
        } else {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
        }
    }

    /**
     * Builds a rounded dialog with only the cancel and login-existing buttons visible.
     * isSchoolAccount picks the title and message: true comes from the register tap and false from
     * a subscription check returning available 0 or less.
     */
    private void showLoginAlert(boolean isSchoolAccount) {
        ContextThemeWrapper cw = new ContextThemeWrapper(this, R.style.RoundedAlertDialog);
        AlertDialog.Builder dialog = new AlertDialog.Builder(cw);

        dialog.setCancelable(true);
        View dialogLayout = getLayoutInflater().inflate(R.layout.alert_login_actions, (ViewGroup) findViewById(R.id.root_view));
        Button cancelBtn = (Button) dialogLayout.findViewById(R.id.cancelbtn);
        cancelBtn.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        Button loginExistingBtn = (Button) dialogLayout.findViewById(R.id.loginexistingbtn);
        loginExistingBtn.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        Button createPremiumBtn = (Button) dialogLayout.findViewById(R.id.createpremiumbtn);
        Button createFreeBtn = (Button) dialogLayout.findViewById(R.id.createfreebtn);
        // Both create buttons are hidden, so the dialog offers no path to account creation.
        createPremiumBtn.setVisibility(View.GONE);
        createFreeBtn.setVisibility(View.GONE);
        dialog.setView(dialogLayout);

        TextView title = new TextView(this);
        if (isSchoolAccount) {
            title.setText(R.string.school_account_title);
            dialog.setMessage(R.string.school_account_message);
        } else {
            title.setText(R.string.limit_reached);
            dialog.setMessage(R.string.no_more_accounts_can_be_created_on_this_subscription);
        }
        title.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TITLE));
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        dialog.setCustomTitle(title);

        AlertDialog alert = dialog.create();
        // The rounded background is set on the created dialog's window before it is shown.
        alert.getWindow().getDecorView().setBackgroundResource(R.drawable.dialog_rounded_corners);
        alert.show();

        // Listeners are attached after show. They capture alert, so each one dismisses this same
        // dialog.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        loginExistingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the user field loaded in onCreate, not the first entry from getAllUsers.
                // When it is present, its first name goes along as the "name" extra. finish then
                // removes this screen from the back stack.
                if (user != null) {
                    startActivity(new Intent(getActivity(), LoginActivityNew.class).putExtra("name", user.getFirstname()));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivityNew.class));
                }
                alert.dismiss();
                finish();
            }
        });

        // Looked up after show, when the dialog's content views exist. Both branches above call
        // setMessage, so the message view is present to restyle.
        TextView textView = (TextView) alert.findViewById(android.R.id.message);
        textView.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
    }
}
