/*
 * Runs the launch sequence. With a network, it fetches and activates remote config, stores the
 * interstitial ad id (from the config, or from the bundled string on failure), starts an
 * advertising-id lookup in the background, and asks the update manager whether an immediate update
 * applies. When no update applies or the query fails, getIntentData routes notification launches
 * to AccountsActivity. All other launches go through startNewActivity, which waits one second and
 * picks a screen from the deep link and the saved users. With no network, a non-cancelable dialog
 * retries the whole sequence, and fetchPending lets onRestart repeat a fetch whose listener was
 * dropped.
 */
package com.norvora.school.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.norvora.school.R;
import com.norvora.school.network.model.Notify;
import com.norvora.school.network.model.User;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.SharedPrefer;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.revenuecat.purchases.Purchases;

import java.util.HashMap;
import java.util.Objects;

public class SplashActivity extends AppCompatActivity {

    /**
     * Extra keys written onto the AccountsActivity intent: KEY_NOTIFY holds a Notify and
     * KEY_USER_ID the user id that goes with it.
     */
    public static final String KEY_NOTIFY = "key_notify";
    public static final String KEY_USER_ID = "key_user_id";
    /**
     * Delay in milliseconds before each routing step starts its next screen, so the splash stays
     * up for one second.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private Notify notify;
    private SharedPrefer sharedPrefer;


    private static final String TAG = "SplashActivity";


    private static final int REQ_CODE_VERSION_UPDATE = 4;
    /**
     * Request code passed to startUpdateFlowForResult; onActivityResult only reacts to results
     * that carry it.
     */
    private static final int REQUEST_UPDATE = 100;
    private InstallStateUpdatedListener updateListener;
    /**
     * Set while the remote config fetch has not answered its listener, which the task drops if
     * this activity stops first; onRestart then fetches again.
     */
    private boolean fetchPending;
    /**
     * Used both for isUpdateTypeAllowed and for starting the flow, so only an immediate update is
     * ever offered.
     */
    private static final int APP_UPDATE_TYPE_SUPPORTED = AppUpdateType.IMMEDIATE;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Constant.setLocalBeforeLogin(this);

        setContentView(R.layout.activity_splash);

        // Must exist before getRemoteData, since both setupPrefs and setupPrefsFailed write to it.
        sharedPrefer = new SharedPrefer(getActivity());


        getRemoteData();

    }

    /**
     * Re-entered from the retry button, so each tap checks the network again and either starts the
     * fetch or shows a fresh dialog.
     */
    public void getRemoteData() {
        if (AppUtils.isNetworkAvailable(this)) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // A zero minimum interval makes every launch fetch from the server instead of reusing
            // a cached result.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(0)
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            // The default binds "intersitial_ad_id" to the bundled string, so getString in
            // setupPrefs returns it when the server sets no value.
            HashMap<String, Object> defaultConfigMap = new HashMap<>();
            defaultConfigMap.put("intersitial_ad_id", getResources().getString(R.string.intersitial_ad_id));
            mFirebaseRemoteConfig.setDefaultsAsync(defaultConfigMap);
            setupService();
        } else {
            try {

                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setMessage(getString(R.string.internet_warning));
                builder.setTitle(getString(R.string.no_internet));
                // Not cancelable, so the only way past this dialog is the retry button or
                // restoring the network.
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.try_now), (dialog, which) -> {
                    dialog.cancel();
                    getRemoteData();

                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();


            } catch (Exception e) {
                // If the dialog cannot be shown, launch continues with the bundled ad id instead
                // of stalling on this screen.
                setupPrefsFailed();
            }
        }
    }

    public void setupService() {
        try {
            // The listener is bound to this activity, so it is dropped if the activity stops
            // before the fetch ends; fetchPending then stays set for onRestart.
            fetchPending = true;
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this,
                    task -> {
                        fetchPending = false;
                        if (task.isSuccessful()) {
                            setupPrefs();
                        } else {
                            setupPrefsFailed();
                        }
                    });
        } catch (Exception e) {
            fetchPending = false;
            setupPrefsFailed();
        }
    }

    /**
     * Saves the fetched ad id, then starts the ad-id lookup and the update check side by side;
     * only the update check leads on to routing.
     */
    public void setupPrefs() {
        sharedPrefer.setPrefInterstitialId(mFirebaseRemoteConfig.getString("intersitial_ad_id"));

        getADID();
        checkForUpdate();
    }

    /**
     * Same steps as setupPrefs but with the bundled ad id, so launch goes on when the fetch fails.
     */
    public void setupPrefsFailed(){
        sharedPrefer.setPrefInterstitialId(getString(R.string.intersitial_ad_id));
        getADID();
        checkForUpdate();
    }


    /**
     * Called again after a cancelled or failed update, so an available immediate update is offered
     * on every return. Routing onward only happens when no update applies, the query fails or the
     * update flow can't be started.
     */
    private void checkForUpdate() {
        // A new manager per call; success hands the info to handleUpdate, while a failed query
        // skips the update and routes straight away.
        AppUpdateManager mAppUpdateManager = AppUpdateManagerFactory.create(SplashActivity.this);
        com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> handleUpdate(mAppUpdateManager, appUpdateInfo));
        appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                getIntentData();
            }
        });

    }

    /**
     * Starts the immediate flow when an update is available or a developer-triggered one is in
     * progress, and the type is allowed. For example, UPDATE_NOT_AVAILABLE goes to getIntentData.
     * A started flow reports back through onActivityResult with REQUEST_UPDATE.
     */
    private void handleUpdate(AppUpdateManager mAppUpdateManager, @NonNull AppUpdateInfo appUpdateInfo) {
        try {
            if ((appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
                    && appUpdateInfo.isUpdateTypeAllowed(APP_UPDATE_TYPE_SUPPORTED)) {

                mAppUpdateManager.startUpdateFlowForResult(
                        // Pass the info returned by 'getAppUpdateInfo()'.
                        appUpdateInfo,
                        APP_UPDATE_TYPE_SUPPORTED,
                        this,
                        // Include a request code to later monitor this update request.
                        REQUEST_UPDATE);
            } else {
                getIntentData();
            }
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            // If the update screen cannot be launched, launch routes on as if no update existed.
            getIntentData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_UPDATE) {

            Log.d(TAG, "Updated ended. Result code=" + resultCode);
            // Cancel and failure both rerun checkForUpdate, which offers the update again if it
            // still applies; RESULT_OK shows a toast only, and other codes do nothing.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Toast.makeText(getBaseContext(), R.string.app_updated_successfully, Toast.LENGTH_LONG).show();
                    break;

                case Activity.RESULT_CANCELED:
                    Toast.makeText(getBaseContext(), R.string.app_update_cancelled, Toast.LENGTH_LONG).show();
                    checkForUpdate();
                    break;

                case ActivityResult.RESULT_IN_APP_UPDATE_FAILED:
                    Toast.makeText(getBaseContext(), R.string.app_update_failed, Toast.LENGTH_LONG).show();
                    checkForUpdate();
                    break;

                default:
                    break;
            }
        }

        // Reached for every request code, so results not meant for the update flow still go to the
        // superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a non-cancelable dialog whose button dismisses it, calls completeUpdate to install a
     * downloaded update, and then routes through startNewActivity.
     */
    private final void launchRestartDialog(final AppUpdateManager mAppUpdateManager) {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.ActionDialog));

        builder.setCancelable(false);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_update_actions, findViewById(R.id.root_view));
        builder.setView(dialogView);

        TextView customTitle = new TextView(this);
        customTitle.setText(getString(R.string.app_update_title));
        customTitle.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TITLE));
        customTitle.setPadding(10, 10, 10, 10);
        customTitle.setGravity(Gravity.CENTER);
        customTitle.setTextColor(Color.WHITE);
        customTitle.setTextSize(20);

        builder.setCustomTitle(customTitle);

        builder.setMessage(getString(R.string.app_update_message));

        Button btnRestartApp = dialogView.findViewById(R.id.btnRestartApp);
        btnRestartApp.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));


        AlertDialog alert = builder.create();

        alert.show();

        // Set after show, on the button found in the view that was inflated before the dialog was
        // built.
        btnRestartApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                mAppUpdateManager.completeUpdate();
                startNewActivity();
            }
        });

    }

    /**
     * Three cases, in order: a serialized Notify under KEY_NOTIFY, a JSON "notif" extra, then the
     * normal route. No extras, or any exception while reading them, also ends in startNewActivity.
     */
    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            try {
                Bundle extra = getIntent().getExtras();
                notify = (Notify) getIntent().getExtras().getSerializable(KEY_NOTIFY);
                if (notify != null) {
                    new Handler().postDelayed(() -> {
                        Intent intent = new Intent(SplashActivity.this, AccountsActivity.class);
                        intent.putExtra(KEY_NOTIFY, notify);
                        // Passes the incoming KEY_USER_ID value through unchanged, with no check
                        // against saved users.
                        intent.putExtra(KEY_USER_ID, Objects.requireNonNull(getIntent().getExtras()).getSerializable(KEY_USER_ID));
                        startActivity(intent);
                        finish();
                    }, SPLASH_DISPLAY_LENGTH);
                } else if (extra.get("notif") != null) {
                    Gson gson = new Gson();
                    Object extras = extra.get("notif");
                    // The "notif" extra is turned into a string and parsed as JSON into Notify,
                    // whatever its stored type.
                    notify = gson.fromJson(String.valueOf(extras), Notify.class);
                    // The recipient string is parsed as an int; a non-numeric value throws
                    // NumberFormatException, which the catch below turns into the normal route.
                    User notificationUser = User.getUser(this, Integer.parseInt(notify.getObject().getV4().getRecepient()));
                    // No saved user for the recipient means the notification is dropped and the
                    // usual screen opens.
                    if (notificationUser == null) {
                        startNewActivity();
                    } else {
                        Runnable runnable = () -> {
                            Intent intent = new Intent(SplashActivity.this, AccountsActivity.class);
                            intent.putExtra(KEY_NOTIFY, notify);
                            intent.putExtra(KEY_USER_ID, notificationUser.getUserid());
                            startActivity(intent);
                            finish();

                        };
                        new Handler().postDelayed(runnable, SPLASH_DISPLAY_LENGTH);
                    }
                } else {
                    startNewActivity();
                }
            } catch (Exception e) {
                Log.e(TAG, "getIntentData: " + e);
                startNewActivity();
            }
        } else {
            startNewActivity();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        // Reapplies the pre-login locale each time the screen comes back, before the superclass
        // resume runs.
        Constant.setLocalBeforeLogin(getActivity());
        super.onResume();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A fetch whose listener was dropped when this activity stopped is made again, so the
        // splash still routes when the user comes back.
        if (fetchPending) {
            setupService();
        }
    }

    /**
     * Runs on a background thread because the advertising id lookup may not run on the main
     * thread; routing does not wait for it.
     */
    public void getADID() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    // Stays empty when the lookup returns no info, so an empty id is saved rather
                    // than none.
                    String AdID = "";
                    if (adInfo != null) {
                        AdID = adInfo.getId();
                    }

                    // Asks Purchases to collect device identifiers, then saves the id; an
                    // exception in either step skips the save and is only logged.
                    Purchases.getSharedInstance().collectDeviceIdentifiers();

                    sharedPrefer.setPrefAdId(AdID);


                } catch (Exception exception) {
                    // Some exceptions carry no message, so a fixed text is logged instead.
                    String error = exception.getMessage() == null ? "Failed to get Advertising ID" : exception.getMessage();
                    Log.e("error", error);

                }
            }
        });
    }

    public void startNewActivity(){
        // Posted on the main looper after the splash delay, so navigation runs on the UI thread
        // even when called from a background callback.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                Uri data = getIntent().getData();
                if (data != null) {

                    // Record the deep link in the crash report log, without its query: an
                    // oAuthLogin link carries the user name and login token there.
                    FirebaseCrashlytics.getInstance().log("DeepLink:" + data.buildUpon().clearQuery().build());

                    String pageName = Constant.checkString(data.getQueryParameter("page"));

                    // Matches "oAuthLogin" anywhere in the full link, path or query, and is
                    // checked first, so such a link never sets any deep link preference.
                    if (data.toString().contains("oAuthLogin")) {
                        Intent intent = new Intent(SplashActivity.this, AccountsActivity.class);
                        String email = Constant.checkString(data.getQueryParameter("user"));
                        String token = Constant.checkString(data.getQueryParameter("token"));
                        // Hands the user name and token from the query to AccountsActivity under
                        // the "mode", "username" and "token" extras.
                        intent.putExtra("mode", "oAuthLogin").putExtra("username", email).putExtra("token", token);
                        startActivity(intent);
                        finish();
                        return;
                    }

                    // "stream" wins over a page parameter. For example, a link containing "stream"
                    // with page=lesson is stored with type "stream", not "lesson".
                    if (data.toString().contains("stream") || !pageName.isEmpty()) {
                        sharedPrefer.setDeepLink(true);
                        if (data.toString().contains("stream")) {
                            sharedPrefer.setDeepType("stream");
                            String uid = Constant.checkString(data.getQueryParameter("uid"));
                            String ss = data.toString();
                            // The whole link string, query included, is saved as DeepSS next to
                            // the uid.
                            sharedPrefer.setDeepSS(ss);
                            sharedPrefer.setDeepUid(uid);
                        } else {
                            // Null when the link has no id parameter, and saved that way.
                            String id = data.getQueryParameter("id");
                            sharedPrefer.setDeepType(pageName);
                            sharedPrefer.setDeepID(id);
                        }
                    } else {
                        // Clears the flag so a link from an earlier launch is not acted on again.
                        sharedPrefer.setDeepLink(false);
                    }


                    //Open accounts if users are saved, otherwise open login
                    if (User.getAllUsers(getActivity()).size() != 0) {
                        Intent intent = new Intent(SplashActivity.this, AccountsActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(SplashActivity.this, LoginActivityNew.class);
                        startActivity(intent);
                        finish();
                    }

                } else {

                    // Without a deep link, a device with no saved users goes to
                    // BeforeLoginActivity instead of the login screen.
                    if (User.getAllUsers(getActivity()).size() != 0) {
                        Intent intent = new Intent(SplashActivity.this, AccountsActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(SplashActivity.this, BeforeLoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }


    /**
     * Returns this activity as a Context, for helpers that take one.
     */
    private Context getActivity() {
        return this;
    }

}
