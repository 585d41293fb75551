/*
 * Signs a user in and sends them to the next screen that suits their stored profile. onCreate
 * builds the screen, and a tap on the login button sends the username and an MD5 hash of the
 * password through Retrofit. A successful reply is saved as the local user and handed to postAuth.
 * postAuth stores the user, registers the Firebase messaging token when the account is enabled,
 * and then picks the next screen from the profile fields. The register link looks at the first
 * locally stored user and may check how many accounts the subscription has left before it opens
 * account creation.
 */
package com.norvora.school.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.UnifiedSubscription;
import com.norvora.school.network.model.User;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppLog;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.SharedPrefer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivityNew extends AppCompatActivity implements View.OnClickListener {
    /**
     * Used as the prefix of every Crashlytics breadcrumb this screen writes.
     */
    private String TAG = LoginActivityNew.class.getName();

    private final int SDK_VERSION = Build.VERSION.SDK_INT;
    /**
     * Intent extra key; getIntentData shows its value as a toast when a caller passes a message.
     */
    public static String LIMIT = "limit";
    private EditText etPasswordField;
    private EditText etUsernameField;
    private SharedPrefer sharedPrefer;
    private ApiInterface apiInterface;
    /**
     * Set only in loginUser's success path; saveUserToken and the "login existing" dialog button
     * read it, so it is null until a login has succeeded.
     */
    private User user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever it sets up is in place before
        // the layout is inflated.
        Constant.setLocalBeforeLogin(this);
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens and pans the window rather than resizing
        // it when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_login);
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Calls the private no-argument overload, which also creates sharedPrefer; the click
        // handlers and onBackPressed depend on it, so it must run in onCreate.
        findViewById();
        getIntentData();
    }

    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            String limit = getIntent().getExtras().getString(LIMIT);
            if (limit != null) {
                Toast.makeText(this, limit, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void findViewById() {
        sharedPrefer = new SharedPrefer(this);

        // The root layout's direction follows the pre-login locale check, so Arabic mirrors the
        // whole form.
        LinearLayout layoutMain = findViewById(R.id.layoutMain);
        if (Constant.isArabicLocalBeforeLogin(this)) {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));

        Button loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        loginButton.setOnClickListener(this);

        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvVersion.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));
        tvVersion.setText(Constant.getVersion(getActivity()));

        TextView tvForget = (TextView) findViewById(R.id.tvForget);
        tvForget.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        tvForget.setOnClickListener(this);

        TextView tvCreateAcc = (TextView) findViewById(R.id.tvRegister);
        tvCreateAcc.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));

        etUsernameField = (EditText) findViewById(R.id.etUsernameField);
        etUsernameField.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));

        etPasswordField = (EditText) findViewById(R.id.etPasswordField);
        etPasswordField.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));

        ImageView imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
        // The back arrow keeps its drawn orientation for RTL and is turned 180 degrees for LTR, so
        // it always points toward the leading edge.
        if (Constant.isArabicLocalBeforeLogin(this)) {
            imgBack.setRotation(0f);
        } else {
            imgBack.setRotation(180f);
        }
    }


    @Override
    public void onClick(View v) {
        // Routes every clickable view to its action by view id; ids with no case are ignored.
        switch (v.getId()) {
            case R.id.tvForget:
                Intent intentForget = new Intent(getActivity(), ForgetActivity.class);
                startActivity(intentForget);
                break;

            case R.id.imgBack:
                onBackPressed();
                break;

            case R.id.tvPremium:
                startActivity(new Intent(getActivity(), PremiumActivity.class));
                break;

            case R.id.tvRegister:
                ArrayList<User> users = User.getAllUsers(getActivity());
                // Only the first stored user is examined. For example, school id "35" with enabled
                // "1" triggers the subscription check, a stored user with any other school id gets
                // the school-account alert, and an empty store opens free account creation.
                if (users.size() > 0) { // Check If any user logged in before
                    User user = users.get(0);
                    if (user.getSchoolid().equalsIgnoreCase("35") && user.getEnabled().equalsIgnoreCase("1")) {
                        checkSubscriptionAvailability(user);
                    } else {
                        showLoginAlert(true);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), CreateAccountActivity.class)
                            .putExtra(CreateAccountActivity.MODE, "free");
                    startActivity(intent);
                }
                break;

            case R.id.loginButton:
                loginUser();
                break;
        }
    }

    private void loginUser() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }

        // The dialog is non-cancelable, so each callback path below has to hide it.
        AppUtils.showCustomProgressDialog(getActivity(), false);
        AppUtils.hideKeyboard(this);
        String username = etUsernameField.getText().toString();
        // Only the MD5 hex digest of the typed password is sent, never the plain text.
        String password = AppUtils.md5(etPasswordField.getText().toString());

        Call<User> callLogin = apiInterface.login("user", "login", username, password, "json");
        // Retrofit on Android delivers these callbacks on the main thread, which is why they can
        // touch views and start activities directly.
        callLogin.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.body() != null) {
                    try {
                        AppUtils.hideCustomProgressDialog();
                        if (response.code() == 200 || response.code() == 201) {
                            user = response.body();
                            // The login time is stamped locally before saving, so the stored row
                            // carries the time of this sign-in.
                            user.setLastlogindate(AppUtils.getDateString(new Date()));
                            // Upserts by numeric user id: an existing row is updated, otherwise a
                            // new one is created. A non-numeric id throws NumberFormatException,
                            // which the catch below shows as a toast.
                            boolean exist = User.Exists(getActivity(), Integer.parseInt(user.getUserid()));
                            if (exist) {
                                User.updateUser(getActivity(), user);
                            } else {
                                User.createUser(getActivity(), user);
                            }
                            postAuth(user);
                        } else {
                            AppUtils.showToast(getActivity(), getString(R.string.wrong_username));
                        }
                    } catch (Exception e) {
                        AppUtils.showToast(getActivity(), e.getLocalizedMessage());
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log(TAG + " loginUser => onResponse => Exception => " + e.getLocalizedMessage());
                    }

                } else {
                    AppUtils.hideCustomProgressDialog();
                    FirebaseCrashlytics.getInstance().log(TAG + " loginUser => onResponse => response.body() == null");
                    AppUtils.showToast(getActivity(), getString(R.string.wrong_username));
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                AppUtils.hideCustomProgressDialog();
                AppUtils.showToast(getActivity(), t.getLocalizedMessage());
                FirebaseCrashlytics.getInstance().log(TAG + " loginUser => onFailure => " + t.getLocalizedMessage());
                AppLog.Log("LOGIN", "Response Error->" + t.getMessage());
            }
        });
    }

    /**
     * Routing rules for an enabled user: a photo that is not the default "profile.png" together
     * with a valid email goes to interests, then sensitivities, then processing, whichever is the
     * first one still empty. Otherwise the user finishes their profile. A disabled account opens
     * the inactive screen and leaves this one open.
     */
    public void postAuth(User user) {
        if (user != null) {
            sharedPrefer.setUser(user);
            if (user.getEnabled().equalsIgnoreCase("1")) {
                // Started before navigating; the token upload runs on its own and does not hold up
                // the screen change.
                registerFirebaseToken();
                if (!user.getPhoto().contains("profile.png") && Constant.isValidEmail(user.getEmail())) {
                    if (user.getInterests().equalsIgnoreCase("")) {
                        startActivity(new Intent(getActivity(), SetInterestActivity.class));
                        finish();
                    } else {
                        if (user.getSensitivities() == null || user.getSensitivities().equalsIgnoreCase("")) {
                            startActivity(new Intent(getActivity(), SetSensitivitiesActivity.class));
                            finish();
                        } else {

                            startActivity(new Intent(getActivity(), ProcessingActivity.class));
                            finish();
                        }
                    }

                } else {
                    // Example: first "Sam" and last " " trims the last name to "", so the
                    // anonymous profile flow opens. The regular flow needs both names to be valid
                    // after trimming.
                    if (Constant.isValidString(user.getFirstname().trim()) && Constant.isValidString(user.getLastname().trim())) {
                        startActivity(new Intent(getActivity(), CompleteUserProfileRegulerActivity.class)
                                .putExtra("mode", "complete"));
                        finish();
                    } else {
                        startActivity(new Intent(getActivity(), CompleteUserFullProfileAnonymousActivity.class)
                                .putExtra("mode", "complete"));
                        finish();
                    }
                }
            } else {
                startActivity(new Intent(getActivity(), InActiveAccountActivity.class).putExtra("source", "login"));
            }
        } else {
            FirebaseCrashlytics.getInstance().log(TAG + " postAuth => User==null");
            Toast.makeText(getApplicationContext(), R.string.unable_to_authenticate, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches a token only when none is stored yet. The fetched token is saved before it is
     * uploaded, so later logins skip the fetch and upload the stored value directly.
     */
    private void registerFirebaseToken() {
        if (sharedPrefer.getPrefDeviceToken().isEmpty()) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        // On failure nothing is stored, so the next login tries the fetch again.
                        if (!task.isSuccessful()) {
                            FirebaseCrashlytics.getInstance().log(TAG + " registerFirebaseToken =>" + task.getException());
                            AppLog.Log(TAG, "Response Error->" + task.getException());
                            return;
                        }
                        sharedPrefer.setPreDeviceToken(task.getResult());
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            saveUserToken();
                        }
                    });
        } else if (AppUtils.isNetworkAvailable(getActivity())) {
            saveUserToken();
        }
    }

    /**
     * Reads the user field rather than a parameter, so it relies on loginUser having set that
     * field before postAuth runs. Both results are only logged, and there is no retry.
     */
    private void saveUserToken() {
        Call<Void> saveToken = apiInterface.registerTokenUser("device", "registertokenuser", "json", user.getUserid(), sharedPrefer.getPrefDeviceToken());
        saveToken.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.e(TAG, "saveUserToken: Response Success");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                FirebaseCrashlytics.getInstance().log(TAG + " saveUserToken =>" + t.getLocalizedMessage());
                AppLog.Log("saveUserToken", "Response Error->" + t.getMessage());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_splash, menu);
        return true;
    }

    @Override
    protected void onResume() {
        // The locale is applied again on every resume, in case it changed while another screen was
        // on top.
        Constant.setLocalBeforeLogin(getActivity());
        FirebaseCrashlytics.getInstance().log("Entered Login Page");
        super.onResume();
    }

    /**
     * Clears the deep-link flag and restarts the pre-login screen as a new task with the old task
     * cleared, so back from here cannot return into this stack.
     */
    @Override
    public void onBackPressed() {
        sharedPrefer.setDeepLink(false);
        Intent intent = new Intent(getActivity(), BeforeLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Asks the server whether the stored user's subscription can take another account. A positive
     * available count opens account creation in "free" or "paid" mode according to the reply. A
     * count of zero or less shows the limit alert. A network failure reopens this screen and
     * finishes the current one.
     */
    public void checkSubscriptionAvailability(User user) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }
        AppUtils.showCustomProgressDialog(getActivity(), false);
        Call<UnifiedSubscription> availableFreeAccount = apiInterface.checkSubscriptionAvailability("user", "checkSubAvailability", "json", user.getUserid(), user.getSubID());
        availableFreeAccount.enqueue(new Callback<UnifiedSubscription>() {
            @Override
            public void onResponse(Call<UnifiedSubscription> call, Response<UnifiedSubscription> response) {
                if (response.body() != null) {
                    AppUtils.hideCustomProgressDialog();
                    // A non-null body whose code is neither 200 nor 201 only hides the dialog; no
                    // message is shown.
                    if (response.code() == 200 || response.code() == 201) {
                        UnifiedSubscription unifiedSubscription = response.body();
                        if (unifiedSubscription.getAvailable() > 0) {
                            if (unifiedSubscription.isFree()) {
                                Intent intent = new Intent(getActivity(), CreateAccountActivity.class)
                                        .putExtra(CreateAccountActivity.MODE, "free");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), CreateAccountActivity.class)
                                        .putExtra(CreateAccountActivity.MODE, "paid");
                                startActivity(intent);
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
                AppUtils.hideCustomProgressDialog();
                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                FirebaseCrashlytics.getInstance().log(TAG + " checkAvailableFreeAccounts => onFailure => " + t.getLocalizedMessage());
                startActivity(new Intent(getActivity(), LoginActivityNew.class));
                finish();
            }
        });
    }


    /**
     * The same dialog covers two cases: true shows the school-account text, false shows the
     * subscription-limit text. Both create buttons are hidden, so only cancel and "log in to
     * existing" remain.
     */
    private void showLoginAlert(boolean isSchoolAccount) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper
                (this, R.style.ActionDialog));
        alertDialogBuilder.setCancelable(true);

        View lyt = getLayoutInflater().inflate(R.layout.alert_login_actions,
                findViewById(R.id.root_view));
        Button cancelbtn = lyt.findViewById(R.id.cancelbtn);
        cancelbtn.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        Button loginexistingbtn = lyt.findViewById(R.id.loginexistingbtn);
        loginexistingbtn.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        Button createpremiumbtn = lyt.findViewById(R.id.createpremiumbtn);
        Button createfreebtn = lyt.findViewById(R.id.createfreebtn);
        createpremiumbtn.setVisibility(View.GONE);
        createfreebtn.setVisibility(View.GONE);
        alertDialogBuilder.setView(lyt);
        TextView tv = new TextView(this);
        if (isSchoolAccount) {
            tv.setText(R.string.school_account_title);
            alertDialogBuilder.setMessage(R.string.school_account_message);
        } else {
            tv.setText(R.string.limit_reached);
            alertDialogBuilder.setMessage(R.string.no_more_accounts_can_be_created_on_this_subscription);
        }

        tv.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TITLE));
        tv.setPadding(10, 10, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(20);
        alertDialogBuilder.setCustomTitle(tv);
        // The click listeners are attached after show(); this works because the buttons belong to
        // the inflated view, which the dialog keeps.
        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();

        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        loginexistingbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens this screen as a new instance and finishes the current one. The "name"
                // extra is the logged-in user's first name, or null when no login has happened in
                // this instance.
                Intent intent = new Intent(getActivity(), LoginActivityNew.class)
                        .putExtra("name", user != null ? user.getFirstname() : null);
                startActivity(intent);
                alert.dismiss();
                finish();
            }
        });
        // The message view is looked up only after show(), once the dialog content exists.
        TextView textView = alert.findViewById(android.R.id.message);
        textView.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
    }

    /**
     * Returns this activity as a Context for the helper calls and intents above.
     */
    public Context getActivity() {
        return this;
    }

}
