/*
 * Lists the accounts already stored on the device and signs one back in, either from a tap, from
 * the launching intent, or automatically when exactly one account is stored. A login request runs
 * asynchronously through the Retrofit interface, and its callback hands the returned user to
 * manageUser. manageUser saves the user, registers the push token and, for school id "35", first
 * checks the purchase entitlement. moveToNextActivity then picks the next screen from the profile,
 * interest and sensitivity fields. The add-account path checks subscription availability for the
 * first stored account before showing the login dialog, and the fields user, usedSub, notify and
 * base64Image carry state between these asynchronous steps.
 */
package com.norvora.school.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.Notify;
import com.norvora.school.network.model.UnifiedSubscription;
import com.norvora.school.network.model.User;
import com.norvora.school.ui.adapter.AdapterUsersList;
import com.norvora.school.ui.fragment.LoginDialog;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppLog;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.AutofitRecyclerView;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.LogInCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountsActivity extends AppCompatActivity {
    /**
     * Extra names read from the launching intent; KEY_MODE matches the literal "mode" that
     * getIntentData reads, and KEY_USER carries a Serializable User.
     */
    public static final String KEY_USER = "key_user";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_MODE = "mode";
    public static final String KEY_USERNAME = "username";
    private String TAG = AccountsActivity.class.getName();
    /**
     * Starts empty and is replaced in findViewById by the stored users; the adapter is built on
     * this same list object, so a removal must touch both the list and the adapter notification.
     */
    private ArrayList<User> usersList = new ArrayList<>();
    private AutofitRecyclerView rvAccounts;
    private AdapterUsersList adapterUsersList;
    private ApiInterface apiInterface;
    /**
     * Non-null only when the screen was opened with a "key_notify" extra; it is forwarded to
     * ProcessingActivity after a successful login.
     */
    private Notify notify;
    private SharedPrefer sharedPrefer;
    /**
     * Copied from the stored user before the token request and written onto whatever user the
     * response holds in manageUser, so the saved record keeps the stored picture.
     */
    private String base64Image = "";
    private PlaySound playSound;
    private User user;
    /**
     * Set by checkSubscriptionAvailability on a successful response and passed to LoginDialog; it
     * stays null until such a check has succeeded.
     */
    private UnifiedSubscription usedSub;
    /**
     * Both are filled only by the "oAuthLogin" intent mode; ssoToken is stamped onto the user
     * returned by loginWithUsername.
     */
    private String username = "";
    private String ssoToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pre-login locale is applied before setContentView so that the inflated layout and
        // its strings use it.
        Constant.setLocalBeforeLogin(this);
        setContentView(R.layout.activity_accounts);
        // Must run before getIntentData, which relies on usersList, apiInterface and sharedPrefer
        // that this call sets up.
        findViewById();

        getIntentData();
    }

    //getting data from previous Screen
    private void getIntentData() {
        // Three entry paths: opened from a notification, opened with a user or an oAuth mode, or
        // opened with no extras at all.
        if (getIntent().getExtras() != null) {
            notify = (Notify) getIntent().getExtras().getSerializable("key_notify");
            if (notify != null) {
                String uId = getIntent().getExtras().getString("key_user_id");
                // A missing id falls back to "0"; a non-numeric id makes parseInt throw
                // NumberFormatException.
                if (uId == null) {
                    uId = "0";
                }
                // Looks the notified user up in the local store; if no record matches, no login
                // starts and the list stays on screen.
                user = User.getUser(this, Integer.parseInt(uId));

                if (user != null) {
                    loginWithToken();
                }
            } else {
                // A passed user and an oAuth mode are checked independently, so an intent carrying
                // both starts two login requests.
                user = (User) getIntent().getExtras().getSerializable(KEY_USER);
                if (user != null) {
                    loginWithToken();
                }
                if (getIntent().getStringExtra("mode") != null) {
                    if (getIntent().getStringExtra("mode").equalsIgnoreCase("oAuthLogin")) {
                        username = getIntent().getStringExtra(KEY_USERNAME);
                        ssoToken = getIntent().getStringExtra(KEY_TOKEN);
                        loginWithUsername(username);
                    }
                }
            }

        } else {
            // With no extras, a device holding exactly one stored account logs it in at once; with
            // zero or two or more accounts the list is shown.
            if (usersList != null && getIntent().getExtras() == null && usersList.size() == 1) {
                user = usersList.get(0);
                loginWithToken();
            }
        }

    }


    /**
     * Besides looking up views, this creates the preferences, sound, API client and stored user
     * list that the rest of the activity uses.
     */
    private void findViewById() {
        sharedPrefer = new SharedPrefer(this);
        playSound = new PlaySound(getActivity());
        playSound.loadUserAccountSound();
        // Retrofit builds the ApiInterface implementation here; every later request goes through
        // this one instance.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        usersList = User.getAllUsers(getActivity());

        // Reference of the main layout
        LinearLayout layoutMain = findViewById(R.id.layoutMain);

        // Set the layout direction to Right to Left for Arabic.
        if (Constant.isArabicLocalBeforeLogin(getActivity())) {
            // Direction follows the pre-login locale check: right-to-left for Arabic,
            // left-to-right otherwise.
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        TextView tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));
        tvVersion.setText(Constant.getVersion(getActivity()));
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        TextView tvSubTitle = findViewById(R.id.tvSubTitle);
        tvSubTitle.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.SUBTITLE));

        TextView tvAddAccount = findViewById(R.id.tvAddAccount);
        tvAddAccount.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));

        rvAccounts = findViewById(R.id.rvAccounts);
        rvAccounts.setHasFixedSize(true);

        setAdapter();

    }

    private void setAdapter() {
        // The adapter is subclassed in place so its row callbacks can reach this activity's fields
        // and login methods.
        adapterUsersList = new AdapterUsersList(getActivity(), usersList) {
            @Override
            public void onClickItem(int position) {
                // Sound index 0 is played for taps and index 1 for a removal, as used throughout
                // this screen.
                playSound.playSound(0);
                user = usersList.get(position);
                // A stored account with a non-empty SSO token is re-authenticated by username; any
                // other account uses its stored token.
                if (!user.getSsotoken().isEmpty()) {
                    loginWithUsername(user.getUsername());
                } else {
                    loginWithToken();
                }
            }

            @Override
            public void onClickRemoveUser(int position) {
                //Deleting User from database
                if (User.deleteUser(getActivity(), Integer.parseInt(usersList.get(position).getUserid()))) {
                    playSound.playSound(1);
                    usersList.remove(position);
                    // The adapter shares usersList, so only a change notification is needed after
                    // the removal.
                    adapterUsersList.notifyDataSetChanged();
                }
            }

        };
        rvAccounts.setAdapter(adapterUsersList);
    }

    //Login the user Using (Token)
    private void loginWithToken() {
        // Without a network only a toast appears; no progress dialog is shown and no request is
        // made.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }

        // Read before the callback replaces the user field with the response body.
        base64Image = user.getBase64Profile();
        AppUtils.showCustomProgressDialog(getActivity(), false);
        // The call is queued asynchronously; Retrofit on Android delivers the callback on the main
        // thread, so UI calls inside it are allowed.
        apiInterface.LoginWithTokan("user", "checkToken", user.getToken(), "json").enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                if (response.body() != null) {
                    try {
                        // Only 200 and 201 count as success; any other code that still carries a
                        // body shows the wrong-username toast.
                        if (response.code() == 200 || response.code() == 201) {
                            user = response.body();
                            manageUser(user);
                        } else {
                            AppUtils.showToast(getActivity(), getString(R.string.wrong_username));
                        }
                    } catch (Exception e) {
                        // Exceptions from manageUser, such as a non-numeric userid, are logged to
                        // Crashlytics and shown as a generic error instead of crashing.
                        FirebaseCrashlytics.getInstance().log(TAG + " loginWithToken=> onResponse =>" + e.getLocalizedMessage());
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        e.printStackTrace();
                    }

                    // Hidden after manageUser returns, which may already have started the next
                    // activity.
                    AppUtils.hideCustomProgressDialog();
                } else {
                    AppUtils.hideCustomProgressDialog();
                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                // A transport failure hides the dialog and logs only, with no message shown to the
                // user.
                AppUtils.hideCustomProgressDialog();
                FirebaseCrashlytics.getInstance().log(TAG + " loginWithToken=> onFailure =>" + t.getLocalizedMessage());
                AppLog.Log(TAG, "Response Error->" + t.getMessage());
            }
        });
    }

    //Login the user Using (Username), keeping the ssoToken on the result
    private void loginWithUsername(String username) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }

        AppUtils.showCustomProgressDialog(getActivity(), false);
        // Argument order differs from the token call: the format "json" comes before the username.
        apiInterface.LoginWithUsername("user", "loginUsername", "json", username).enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                if (response.body() != null) {
                    try {
                        if (response.code() == 200 || response.code() == 201) {
                            user = response.body();
                            // The response user gets the token taken from the intent before it is
                            // saved.
                            user.setSsotoken(ssoToken);
                            manageUser(user);
                        } else {
                            AppUtils.showToast(getActivity(), getString(R.string.wrong_username));
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(TAG + " loginWithUsername=> onResponse =>" + e.getLocalizedMessage());
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        e.printStackTrace();
                    }

                    AppUtils.hideCustomProgressDialog();
                } else {
                    AppUtils.hideCustomProgressDialog();
                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                AppUtils.hideCustomProgressDialog();
                FirebaseCrashlytics.getInstance().log(TAG + " loginWithToken=> onFailure =>" + t.getLocalizedMessage());
                AppLog.Log(TAG, "Response Error->" + t.getMessage());
            }
        });
    }

    private void manageUser(User user) {
        if (user == null) {
            FirebaseCrashlytics.getInstance().log(TAG + " manageUser=> User Null");
            Toast.makeText(getApplicationContext(), R.string.unable_to_authenticate, Toast.LENGTH_LONG).show();
        } else {
            // Only an enabled value equal to "1", ignoring case, continues the login; any other
            // value leads to the inactive-account screen.
            if (user.getEnabled().equalsIgnoreCase("1")) {
                user.setLastlogindate(AppUtils.getDateString(new Date()));
                user.setBase64Profile(base64Image);
                // The current user goes to preferences and is then upserted in the local store by
                // numeric userid.
                sharedPrefer.setUser(user);
                if (User.Exists(getActivity(), Integer.parseInt(user.getUserid()))) {
                    User.updateUser(getActivity(), user);
                } else {
                    User.createUser(getActivity(), user);
                }

                //Save User DeviceToken (after login)
                registerFirebaseToken();

                // Only school id "35" passes through the purchase entitlement check; every other
                // school goes straight to routing.
                if (user.getSchoolid().equalsIgnoreCase("35")) {
                    checkEntitlement(user);
                } else {
                    moveToNextActivity(user);
                }

            } else {
                // A disabled user is kept in preferences but not in the local store, and this
                // activity stays open under InActiveAccountActivity.
                user.setBase64Profile(base64Image);
                sharedPrefer.setUser(user);
                startActivity(new Intent(getActivity(), InActiveAccountActivity.class).putExtra("source", "accounts"));
            }
        }
    }

    private void moveToNextActivity(User user) {
        //checking user photo and Email for Anonymous
        if (user.getPhoto().contains("profile.png") || !Constant.isValidEmail(user.getEmail())) {
            if (Constant.isValidString(user.getFirstname().trim()) && Constant.isValidString(user.getLastname().trim())) {
                startActivity(new Intent(getActivity(), CompleteUserProfileRegulerActivity.class).putExtra("mode", "complete"));
            } else {
                startActivity(new Intent(getActivity(), CompleteUserFullProfileAnonymousActivity.class).putExtra("mode", "complete"));
            }
        } else {
            //set interest screen
            if (user.getInterests().equalsIgnoreCase("")) {
                startActivity(new Intent(getActivity(), SetInterestActivity.class));
                finish();
            } else if (user.getSensitivities() == null || user.getSensitivities().equalsIgnoreCase("")) {
                startActivity(new Intent(getActivity(), SetSensitivitiesActivity.class));
                finish();
            } else {
                // This is a substring test, so "2,6" mutes the background volume, and so does any
                // value containing the digit 6, such as "16".
                if (user.getSensitivities().contains("6")) {
                    sharedPrefer.setBgVolume(0);
                }
                Intent intent = new Intent(getActivity(), ProcessingActivity.class);
                // The notification payload is passed on only when this screen was opened from one.
                if (notify != null)
                    intent.putExtra("key_notify", notify);
                startActivity(intent);
                finish();
            }

        }
    }

    private void checkEntitlement(User user) {
        // A usable subscription id is non-null, non-empty and not "-1"; otherwise the user is
        // marked free without contacting the purchases service.
        if (user.getSubID() != null && !user.getSubID().equalsIgnoreCase("") && !user.getSubID().equalsIgnoreCase("-1")) {
            // Logs into the purchases SDK under the subscription id, then fetches customer info
            // inside that callback, so the entitlement lookup always follows a completed login.
            Purchases.getSharedInstance().logIn(user.getSubID(), new LogInCallback() {
                @Override
                public void onReceived(@NonNull CustomerInfo customerInfo, boolean created) {
                    Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
                        @Override
                        public void onReceived(@NonNull CustomerInfo customerInfo) {
                            // No entitlements at all marks the user free ("1") and reports status
                            // true to the server.
                            if (customerInfo.getEntitlements().getAll().size() == 0) {
                                user.setFree("1");
                                updateSubStatus(true);
                                sharedPrefer.setUser(user);
                                moveToNextActivity(user);
                            } else {
                                // With entitlements present, the one keyed "Premium" decides:
                                // active sets free to "0" and reports false, inactive sets "1" and
                                // reports true.
                                if (customerInfo.getEntitlements().getAll().get("Premium").isActive()) {
                                    user.setFree("0");
                                    updateSubStatus(false);
                                    sharedPrefer.setUser(user);
                                    moveToNextActivity(user);
                                    Log.e(TAG, "onReceived: true");
                                } else {
                                    user.setFree("1");
                                    updateSubStatus(true);
                                    sharedPrefer.setUser(user);
                                    moveToNextActivity(user);
                                    Log.e(TAG, "onReceived: false");
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull PurchasesError error) {
                            // On either SDK error only a toast appears; no routing happens and the
                            // user stays on this screen.
                            Toast.makeText(getActivity(), R.string.unable_to_verify_subscription, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onError(@NonNull PurchasesError error) {
                    Toast.makeText(getActivity(), R.string.unable_to_verify_account, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // Same outcome as an empty entitlement set: free "1", status true, saved, then routed.
            user.setFree("1");
            updateSubStatus(true);
            sharedPrefer.setUser(user);
            moveToNextActivity(user);
        }
    }


    private void updateSubStatus(boolean status) {
        // Callers pass the user field itself, so the subscription id read here belongs to the user
        // being routed; true means free in every call made here.
        apiInterface.updateSubStatus("user", "updateSubStatus", user.getSubID(), status, "json").enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                // The response is only logged; nothing else depends on it.
                Log.e(TAG, "saveUserToken: Response Success-> " + sharedPrefer.getPrefDeviceToken());
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                FirebaseCrashlytics.getInstance().log(TAG + " saveUserToken=>onFailure=>" + t.getLocalizedMessage());
                AppLog.Log("saveUserToken", "Response Error->" + t.getMessage());
            }
        });
    }


    //Register FireBase Token in Server.
    private void registerFirebaseToken() {
        // With no cached device token, one is fetched from Firebase Messaging and cached before
        // the save; otherwise the cached token is sent directly, and both paths need a network.
        if (sharedPrefer.getPrefDeviceToken().isEmpty()) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    String deviceToken = task.getResult();
                    sharedPrefer.setPreDeviceToken(deviceToken);
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        saveUserToken();
                    }

                } else {
                    AppLog.Log(TAG, "Response Error->" + task.getException());
                    FirebaseCrashlytics.getInstance().log(TAG + " registerFirebaseToken=>" + task.getException());
                }
            });
        } else {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                saveUserToken();
            }
        }
    }

    //Save Generated Token with user in server
    private void saveUserToken() {
        // Sends the current user's id together with the cached device token.
        apiInterface.registerTokenUser("device", "registertokenuser", "json", user.getUserid(), sharedPrefer.getPrefDeviceToken()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                Log.e(TAG, "saveUserToken: Response Success-> " + sharedPrefer.getPrefDeviceToken());
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                FirebaseCrashlytics.getInstance().log(TAG + " saveUserToken=>onFailure=>" + t.getLocalizedMessage());
                AppLog.Log("saveUserToken", "Response Error->" + t.getMessage());
            }
        });
    }

    /**
     * Acts only when the clicked view is txtAddAccount; every other view just plays the tap sound.
     */
    public void AddAccount(View v) {
        playSound.playSound(0);
        if (v.getId() == R.id.txtAddAccount) {
            checkAdditionAction();
        }
    }

    // Check user if previously logged then sending him to login else send to Login or Signup
    public void checkAdditionAction() {
        // The decision is based only on the first stored account; with none stored, the full login
        // screen replaces this one.
        if (usersList.size() > 0) {
            User user = usersList.get(0);
            // An enabled school "35" account needs a subscription availability check; any other
            // account opens the dialog as a first, free account.
            if (user.getSchoolid().equalsIgnoreCase("35") && user.getEnabled().equalsIgnoreCase("1")) {
                checkSubscriptionAvailability(user);
            } else {
                showLoginAlert(true, true);
            }
        } else {
            startActivity(new Intent(getActivity(), LoginActivityNew.class));
            finish();
        }
    }

    public void checkSubscriptionAvailability(User user) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // A missing or "-1" id first reuses the device-level "devsubid" preference, then falls
            // back to a new random UUID; the chosen id is written to the local store.
            if (user.getSubID() == null || user.getSubID().equalsIgnoreCase("-1") || user.getSubID().equalsIgnoreCase("")) {
                if (sharedPrefer.getStringPreference(getApplicationContext(), "devsubid") != null && !sharedPrefer.getStringPreference(getApplicationContext(), "devsubid").equalsIgnoreCase("-1") && !sharedPrefer.getStringPreference(getApplicationContext(), "devsubid").equalsIgnoreCase("")) {
                    user.setSubID(sharedPrefer.getStringPreference(this, "devsubid"));
                } else {
                    String uuId = UUID.randomUUID().toString();
                    user.setSubID(uuId);
                    // The generated UUID is handed to setStringPreference under the "devsubid"
                    // name.
                    sharedPrefer.setStringPreference(getApplicationContext(), uuId, "devsubid");
                }

                User.updateUser(this, user);
            }
            AppUtils.showCustomProgressDialog(getActivity(), false);
            if (!user.getSubID().equalsIgnoreCase("-1")) {
                apiInterface.checkSubscriptionAvailability("user", "checkSubAvailability", "json", user.getUserid(), user.getSubID()).enqueue(new Callback<UnifiedSubscription>() {
                    @Override
                    public void onResponse(@NonNull Call<UnifiedSubscription> call, @NonNull Response<UnifiedSubscription> response) {
                        if (response.body() != null) {
                            AppUtils.hideCustomProgressDialog();
                            if (response.code() == 200 || response.code() == 201) {
                                UnifiedSubscription us = response.body();
                                usedSub = us;
                                // A positive available count opens the dialog as a first account
                                // with the server's free flag; zero opens it as a non-first, free
                                // account.
                                if (us.getAvailable() > 0) {
                                    showLoginAlert(true, us.isFree());
                                } else {
                                    showLoginAlert(false, true);
                                }
                            }
                        } else {
                            AppUtils.hideCustomProgressDialog();
                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                            // A null body is reported to Crashlytics as well as shown as a generic
                            // error.
                            FirebaseCrashlytics.getInstance().log(TAG + " checkAvailableFreeAccounts => response.body() == null");
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<UnifiedSubscription> call, @NonNull Throwable t) {
                        AppUtils.hideCustomProgressDialog();
                        // A transport failure falls back to the full login screen and closes this
                        // one.
                        startActivity(new Intent(getActivity(), LoginActivityNew.class));
                        finish();
                    }
                });
            } else {
                showLoginAlert(true, true);
            }

        } else {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
        }
    }

    private void showLoginAlert(boolean isFirstAccount, boolean free) {
        // The dialog receives the user field and the last usedSub, which hold whatever the latest
        // login or subscription check left in them.
        LoginDialog loginDialog = new LoginDialog(user, usedSub, isFirstAccount, free);
        loginDialog.show(getSupportFragmentManager(), "Login Dialog");
        // Hides any progress dialog still open from checkSubscriptionAvailability.
        AppUtils.hideCustomProgressDialog();
    }

    /**
     * Returns this activity as a Context so that helper calls can be written the same way they
     * would be in a fragment.
     */
    private Context getActivity() {
        return this;
    }

    @Override
    protected void onResume() {
        // The locale is applied again on every resume, before super.onResume.
        Constant.setLocalBeforeLogin(this);
        FirebaseCrashlytics.getInstance().log("Entered Fast Login Page");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Frees the sound pool loaded in findViewById before the activity is destroyed.
        playSound.releaseSoundPool();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The deep-link flag is cleared on every back press; as the task root, this screen opens
        // BeforeLoginActivity instead of closing the app.
        sharedPrefer.setDeepLink(false);
        if (isTaskRoot()) {
            startActivity(new Intent(this, BeforeLoginActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Callback pair for a tap and a long press on a list position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }


}
