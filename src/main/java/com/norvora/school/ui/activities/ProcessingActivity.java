/*
 * Shows a startup screen with the signed-in user's name, photo and plan badge, then syncs the book
 * catalog before opening the next screen. onCreate reads an optional Notify extra and binds the
 * views. It loads the stored user, and setUiData then starts either an ad-eligibility path or the
 * book download directly. Separately, getRemoteData stores the interstitial ad id from Firebase
 * Remote Config in preferences. The eligibility path can show an ad-choice dialog, a free-access
 * dialog and a consent form, and most of its outcomes lead to getBooks, which refills the local
 * book store and hands on to getBookCategory. getBookCategory orders the categories on a
 * background thread and opens either the interest setup screen or home. Callbacks share the user,
 * sharedPrefer, apiInterface and bookCategoryList fields, and failures in the book chain show a
 * toast and finish the activity.
 */
package com.norvora.school.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.BookCategory;
import com.norvora.school.network.model.Books;
import com.norvora.school.network.model.EligibilityResponse;
import com.norvora.school.network.model.Notify;
import com.norvora.school.network.model.User;
import com.norvora.school.network.model.UserLocation;
import com.norvora.school.ui.fragment.AdChoiceDialog;
import com.norvora.school.ui.fragment.IAdChoiceDialogResponder;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppLog;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.SharedPrefer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.singular.sdk.Events;
import com.singular.sdk.Singular;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the IAdChoiceDialogResponder for the AdChoiceDialog it opens, so the dialog's outcome
 * comes back through goToPremiumActivity or afterChoiceProcess.
 */
public class ProcessingActivity extends AppCompatActivity implements IAdChoiceDialogResponder {

    private ImageView imgProfile, imgSchool;
    TextView tvName, tvFree, tvSyncing;
    ProgressBar progressBar;
    /**
     * Fully qualified class name, used as the log tag and as a prefix in Crashlytics messages.
     */
    private String TAG = ProcessingActivity.class.getName();
    private Handler handler = new Handler();
    private int progress = 20;
    /**
     * Holds the last story list returned by getStories, after its entries have been written to the
     * local book store.
     */
    ArrayList<Books> booksArrayList;
    private ApiInterface apiInterface;
    private SharedPrefer sharedPrefer;
    private User user;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Optional notification from the launching intent, passed unchanged to HomeActivity under the
     * same key.
     */
    private Notify notify;
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    /**
     * Filled from the country lookup in checkAdEligibility before the country is sent to the
     * eligibility check.
     */
    private UserLocation userLocation;

    /**
     * Starts empty, is replaced by the category response, and is replaced again by the reordered
     * copy from loadInBackground, which is what gets saved to preferences.
     */
    ArrayList<BookCategory> bookCategoryList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, and again in onResume before super.onResume.
        Constant.setLocal(this);
        setContentView(R.layout.activity_processing);

        // The notify extra is read before findViewById starts the network chain, so it is already
        // set when getBookCategory later builds the HomeActivity intent.
        getIntentData();
        // Besides binding views, this loads the user and calls setUiData, which starts the
        // eligibility or book requests.
        findViewById();

        // The Remote Config fetch runs alongside the book chain and only writes the interstitial
        // id to preferences, so the two do not wait on each other.
        getRemoteData();
    }

    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            // Uses the same "key_notify" key that is put back on the HomeActivity intent.
            notify = (Notify) getIntent().getExtras().getSerializable("key_notify");
        }
    }

    private void findViewById() {
        // Shared Retrofit service for every request here except the country lookup, which builds
        // its own client.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        sharedPrefer = new SharedPrefer(this);
        // The stored user read here is the one every later step reads and, in fetchBase64Image,
        // updates.
        user = sharedPrefer.getUser();

        RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        // Root layout direction follows the locale: right-to-left when Constant reports an Arabic
        // locale, left-to-right otherwise.
        if (Constant.isArabicLocal(this)) {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        tvFree = (TextView) findViewById(R.id.tvFree);
        Typeface tf = AppUtils.getAppFont(this, APPFONT.TEXT);
        tvFree.setTypeface(tf);
        imgSchool = (ImageView) findViewById(R.id.imgSchool);


        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        Typeface tfBeforeLogin = AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT);
        tvVersion.setTypeface(tfBeforeLogin);
        tvVersion.setText(Constant.getVersion(getActivity()));

        tvName = (TextView) findViewById(R.id.tvName);
        Typeface tfArText = AppUtils.getAppFont(this, APPFONT.ARTEXT);
        tvName.setTypeface(tfArText);

        tvSyncing = (TextView) findViewById(R.id.tvSyncing);
        Typeface tfBtnText = AppUtils.getAppFont(this, APPFONT.TEXT);
        tvSyncing.setTypeface(tfBtnText);

        // Badge choice: adEnabled "true" gives the ad-powered badge whatever free holds; otherwise
        // free "1" gives Free; anything else gives paid. For example, free "1" with adEnabled null
        // shows Free, and free "0" with adEnabled "true" shows ad-powered.
        if (user.getFree().equalsIgnoreCase("1") || (user.getAdEnabled() != null && user.getAdEnabled().equalsIgnoreCase("true"))) {
            if (user.getAdEnabled() != null && user.getAdEnabled().equalsIgnoreCase("true")) {
                tvFree.setText(R.string.ad_powered);
                tvFree.setBackgroundResource(R.drawable.shape_adpowered);
            } else {
                tvFree.setText(R.string.Free);
                tvFree.setBackgroundResource(R.drawable.shape_free);
            }
        } else {
            tvFree.setText(R.string.paid);
            tvFree.setBackgroundResource(R.drawable.shape_paid);
        }
        // setUiData runs last so the name, photo and logo views are already bound when it fills
        // them.
        setUiData();

    }

    private void setUiData() {
        if (user != null) {
            // When the preferred language contains "ar_AE", the Arabic name is shown if present,
            // then the English name, then the plain first and last name; other languages always
            // show the English name.
            if (sharedPrefer.getPreLang().contains("ar_AE")) {
                if (Constant.checkString(String.format("%s", user.getFirstnamear())).equalsIgnoreCase("")) {

                    if (Constant.checkString(String.format("%s", user.getFirstnameen())).equalsIgnoreCase("")) {
                        tvName.setText(String.format("%s %s", Constant.checkString(user.getFirstname()), Constant.checkString(user.getLastname())));
                    } else {
                        tvName.setText(String.format("%s %s", Constant.checkString(user.getFirstnameen()), Constant.checkString(user.getLastnameen())));
                    }

                } else {
                    tvName.setText(String.format("%s %s", Constant.checkString(user.getFirstnamear()), Constant.checkString(user.getLastnamear())));
                }
            } else {
                tvName.setText(String.format("%s %s", Constant.checkString(user.getFirstnameen()), Constant.checkString(user.getLastnameen())));
            }

            // Both branches show an image right away and then call fetchBase64Image, so the photo
            // is downloaded again on each start and replaces what is shown here.
            if (Constant.isValidBase64String(user.getBase64Profile())) {
                // The base64Profile value is loaded as a file path, the same path fetchBase64Image
                // stores after saving the image.
                Glide.with(getActivity())
                        .load(new File(user.getBase64Profile()))
                        .placeholder(R.drawable.ic_user_def)
                        .error(R.drawable.ic_user_def)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .dontAnimate()
                        .into(imgProfile);
                fetchBase64Image();
            } else {
                Glide.with(getActivity())
                        .load(user.getPhoto())
                        .placeholder(R.drawable.ic_user_def)
                        .error(R.drawable.ic_user_def)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .dontAnimate()
                        .into(imgProfile);
                fetchBase64Image();
            }

            // The school logo is requested only when a logo value exists; otherwise imgSchool
            // keeps its layout image.
            if (user.getLogo() != null) {
                Glide.with(getActivity())
                        .load(user.getLogo())
                        .placeholder(R.drawable.ic_user_def)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .dontAnimate()
                        .error(R.drawable.ic_user_def)
                        .into(imgSchool);
            }
            // Only users with school id "35" whose actual free flag is "1" go through the
            // ad-eligibility checks; all others go straight to getBooks.
            if (user.getSchoolid().equals("35") && user.getActualFree().equalsIgnoreCase("1")) {
                checkAdEligibility();
            } else {
                getBooks();
            }

        }
    }

    public void getRemoteData() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // A minimum fetch interval of zero lets each fetchAndActivate contact the server instead
        // of reusing a recent fetch.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0)
                .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        Map<String, Object> remoteConfigDefaults = new HashMap<String, Object>();
        // The bundled resource value is the default for the "intersitial_ad_id" key, the same key
        // read back on success.
        remoteConfigDefaults.put("intersitial_ad_id", getResources().getString(R.string.intersitial_ad_id));
        mFirebaseRemoteConfig.setDefaultsAsync(remoteConfigDefaults);

        setupService();
    }

    public void setupService() {
        try {
            // The listener is tied to this activity, so Tasks removes it when the activity stops
            // and a late result is then not written.
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            // On success the activated value is stored; on failure, and on any
                            // exception thrown while starting the fetch, the bundled id is stored
                            // instead.
                            if (task.isSuccessful()) {
                                sharedPrefer.setPrefInterstitialId(mFirebaseRemoteConfig.getString("intersitial_ad_id"));
                            } else {
                                sharedPrefer.setPrefInterstitialId(getString(R.string.intersitial_ad_id));
                            }
                        }
                    });
        } catch (Exception ex) {
            sharedPrefer.setPrefInterstitialId(getString(R.string.intersitial_ad_id));
        }
    }

    private void checkAdEligibility() {

        // The country lookup uses a client with its own base URL rather than apiInterface.
        ApiClient.getClientCustom("https://cloud-functions.example/")
                .create(ApiInterface.class)
                .getUserCountry()
                .enqueue(new Callback<UserLocation>() {
                    @Override
                    public void onResponse(Call<UserLocation> call, Response<UserLocation> response) {
                        // A null body, as Retrofit gives for an error status, loads the books as
                        // well. onFailure covers only transport errors.
                        if (response.body() != null) {
                            try {
                                // Retrofit gives a body only for 2xx responses, so a 2xx code
                                // other than 200 also goes straight to getBooks.
                                if (response.code() == 200) {
                                    userLocation = response.body();
                                    // An exception here, such as a null location, lands in the
                                    // catch below and loads the books.
                                    verifyCountryEligibility(userLocation.getCountry());
                                } else {
                                    getBooks();
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "Failed to get user Country");
                                getBooks();
                            }
                        } else {
                            getBooks();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserLocation> call, Throwable t) {
                        Log.e(TAG, "Failed to get user Country");
                        getBooks();
                    }
                });
    }

    private void verifyCountryEligibility(String country) {
        // Sends the user id and the looked-up country to the eligibility endpoint.
        apiInterface.checkAdsEligibility("user", "checkAdEligibility", "json", user.getUserid(), country)
                .enqueue(new Callback<EligibilityResponse>() {
                    @Override
                    public void onResponse(Call<EligibilityResponse> call, Response<EligibilityResponse> response) {
                        // As above, a null body goes on to load the books.
                        if (response.body() != null) {
                            try {
                                if (response.code() == 200) {
                                    EligibilityResponse eligibilityResponse = response.body();
                                    // The choice dialog is shown only when the user is eligible
                                    // and has not yet made a choice. Otherwise account age
                                    // decides: 0 days shows the granted dialog, more than 6 days
                                    // shows the over dialog once, and anything else, such as 3
                                    // days, loads the books.
                                    if (eligibilityResponse.getEligible().equals("true") && eligibilityResponse.getChoiceSet().equals("false")) {
                                        showAdChoiceDialog(user, eligibilityResponse);
                                    } else {
                                        // The creation date is parsed in the device's default time
                                        // zone. A parse error or a null eligibility field throws
                                        // into the catch below, which loads the books.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date dateCreated = sdf.parse(user.getCreateddate());
                                        int days = days(dateCreated, new Date());

                                        if (days == 0) {
                                            showFreeAccessDialog("granted");
                                        } else if (days > 6 && !sharedPrefer.getPeriodOverInformed()) {
                                            showFreeAccessDialog("over");
                                        } else {
                                            getBooks();
                                        }
                                    }
                                } else {
                                    getBooks();
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "Failed to get Ad Eligibility");
                                getBooks();
                            }
                        } else {
                            getBooks();
                        }
                    }

                    @Override
                    public void onFailure(Call<EligibilityResponse> call, Throwable t) {
                        Log.e(TAG, "Failed to get Ad Eligibility");
                        getBooks();
                    }
                });
    }

    /**
     * Returns the absolute number of whole days between two dates, truncated. For example, 6 days
     * 23 hours gives 6 and 7 days exactly gives 7, in either argument order. API 26 and above
     * count 24-hour periods between instants; older versions divide the millisecond gap.
     */
    public static int days(Date start, Date end) throws IOException {
        long diff;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            diff = Math.abs(ChronoUnit.DAYS.between(start.toInstant(), end.toInstant()));

        } else {
            long diffInMillisec = Math.abs(start.getTime() - end.getTime());
            diff = TimeUnit.DAYS.convert(diffInMillisec, TimeUnit.MILLISECONDS);
        }

        // The long is narrowed to int, which holds for any realistic account age.
        return (int) diff;
    }

    /**
     * "over" picks the period-ended title and body; any other value, such as "granted", keeps the
     * free-week text.
     */
    private void showFreeAccessDialog(String message) {
        String title = getString(R.string.free_access_for_week);
        String body = getString(R.string.you_will_have_free_access_for_week_supported_by_ads);
        if (message.equalsIgnoreCase("over")) {
            title = getString(R.string.free_access_over);
            body = getString(R.string.over_dont_worry_can_subscribe);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        // The dialog cannot be cancelled, so OK is the only way forward from it.
        builder.setMessage(body).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Confirming "over" records that the user was told and loads the books. Confirming
                // the free week goes through consent first.
                if (message.equalsIgnoreCase("over")) {
                    sharedPrefer.setPeriodOverInformed(true);
                    getBooks();
                } else {
                    checkConsent();
                }

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Gathers ad consent through the User Messaging Platform before the books load. A failed
     * update or an unavailable form goes straight to getBooks.
     */
    private void checkConsent() {
        // Set tag for under age of consent. false means users are not under age
        // of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // Kept in a field because loadConsentForm reads its consent status both after loading and
        // after dismissal.
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        if (consentInformation.isConsentFormAvailable()) {
                            loadConsentForm();
                        } else {
                            getBooks();
                        }
                    }
                }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // Handle the error.
                        getBooks();
                    }
                });
    }

    /**
     * Each successful load can show the form again; getBooks runs when consent is obtained, when
     * none is required, or when the load fails.
     */
    private void loadConsentForm() {
        // Loads a consent form. Must be called on the main thread.
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm loadedConsentForm) {
                        consentForm = loadedConsentForm;
                        // Books load only once consent is obtained or no consent is required. A
                        // dismissal without consent reloads the form, which shows it again.
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    ProcessingActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(@Nullable FormError formError) {
                                            // Consent has been gathered.
                                            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                                getBooks();
                                            } else {
                                                loadConsentForm();
                                            }
                                        }
                                    }
                            );

                        } else {
                            getBooks();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    // A load failure goes on to the books, as a failed consent update does.
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        getBooks();
                    }
                });
    }

    /**
     * The dialog gets this activity as its responder, so its buttons lead to goToPremiumActivity
     * or afterChoiceProcess.
     */
    private void showAdChoiceDialog(User user, EligibilityResponse eligibilityResponse) {
        AdChoiceDialog eligibilityDialog = new AdChoiceDialog(user, eligibilityResponse, this, "all");
        eligibilityDialog.show(getSupportFragmentManager(), "AdChoiceDialog");
    }

    @Override
    public void goToPremiumActivity() {
        // Opens the premium screen without finishing this one and without starting getBooks.
        startActivity(new Intent(getActivity(), PremiumActivity.class));
    }

    @Override
    public void afterChoiceProcess() {
        // Resumes the normal sync once the user's ad choice is done.
        getBooks();
    }

    /**
     * Downloads the user's photo, writes it as JPEG to "IMG-<userid>.jpg", shows it, and stores
     * the file path in the user. With no network it shows a toast and finishes the activity.
     */
    private void fetchBase64Image() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            finish();
            return;
        }

        // The request is keyed by the photo URL held in the user.
        apiInterface.fetchBase64Image(user.getPhoto()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    // The app-specific Downloads folder is used only when external storage is
                    // mounted and that folder exists.
                    boolean isSDPresent = android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
                    File file;
                    // Fall back to the public Downloads folder when app-specific storage is unavailable
                    if (!isSDPresent || getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) == null) {
                        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/IMG-" + user.getUserid() + ".jpg");
                    } else {
                        file = new File(Objects.requireNonNull(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)).getPath() + "/IMG-" + user.getUserid() + ".jpg");
                    }
                    try {
                        // Any earlier file for this user is removed first so the new download
                        // replaces it.
                        if (file.exists())
                            file.delete();

                        // try-with-resources closes the stream even when compress fails; quality
                        // 100 is the JPEG maximum.
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }

                    } catch (Exception e) {
                        // A write failure is only logged, and the code below still loads and
                        // stores the path.
                        Log.d(TAG, "File not found: " + e.getMessage());
                    }
                    // After saving, the view reloads from the file, and the path is stored in both
                    // preferences and the user store so a later setUiData finds it in
                    // base64Profile.
                    if (getActivity() != null) {
                        Glide.with(getApplicationContext())
                                .load(new File(file.getAbsolutePath()))
                                .placeholder(R.drawable.ic_user_def)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .dontAnimate()
                                .error(R.drawable.ic_user_def)
                                .into(imgProfile);
                        user.setBase64Profile(file.getAbsolutePath());
                        sharedPrefer.setUser(user);
                        User.updateUser(getActivity(), user);
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed download keeps the photo shown. setUiData has already started the book
                // flow, so it is not started again here.
            }
        });
    }

    /**
     * Replaces the local book store with the server's story list, then chains to getBookCategory.
     * Without network, a null body, a non-200 code, an exception or a transport failure, it shows
     * a toast and finishes the activity.
     */
    public void getBooks() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.hideCustomProgressDialog();
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            finish();
            return;
        }
        // The stored books are cleared before the request is sent.
        Books.deleteAllBook(getActivity()); //for prevent duplicate data

        // Retrofit runs this callback on the main thread, so the views and finish can be used
        // directly.
        apiInterface.getStories("read", "stories", "json", user.getUserid()).enqueue(new Callback<ArrayList<Books>>() {
            @Override
            public void onResponse(Call<ArrayList<Books>> call, Response<ArrayList<Books>> response) {
                if (response.body() != null) {
                    try {
                        if (response.code() == 200) {
                            // Progress goes to 90 once stories arrive and to 100 once categories
                            // arrive.
                            progressBar.setProgress(90);
                            booksArrayList = response.body();

                            // Every book is written before getBookCategory runs, because
                            // loadInBackground looks books up from this store by category id.
                            for (int i = 0; i < booksArrayList.size(); i++) {
                                final Books book = booksArrayList.get(i);
                                Books.createBook(getActivity(), book);
                            }
                            getBookCategory();
                        } else {
                            FirebaseCrashlytics.getInstance().log(TAG + " getBooks => response.code() != 200");
                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                            finish();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(TAG + " getBooks => onResponse => Exception => " + e.getLocalizedMessage());
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        e.printStackTrace();
                        finish();
                    }
                } else {
                    FirebaseCrashlytics.getInstance().log(TAG + " getBooks => response.body() != null");
                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Books>> call, Throwable t) {
                AppLog.Log("TAG", "Response Error->" + t.getMessage());
                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                FirebaseCrashlytics.getInstance().log(TAG + " getBooks => onFailure => " + t.getLocalizedMessage());
                finish();
            }
        });
    }


    /**
     * Fetches the user's categories, attaches the locally stored books to each, reorders them off
     * the main thread, and then opens the next screen.
     */
    private void getBookCategory() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.hideCustomProgressDialog();
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            finish();
            return;
        }

        apiInterface.getUserCategory("user", "getCategories", user.getUserid(), "json").enqueue(new Callback<ArrayList<BookCategory>>() {
            @Override
            public void onResponse(Call<ArrayList<BookCategory>> call, Response<ArrayList<BookCategory>> response) {
                if (response.body() != null) {
                    try {
                        if (response.code() == 200) {
                            progressBar.setProgress(100);
                            bookCategoryList = response.body();
                            // loadInBackground runs on an IO thread and the subscriber runs on the
                            // main thread. The subscriber ignores the emitted list and reads the
                            // field that loadInBackground reassigned.
                            Single.fromCallable(this::loadInBackground)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(arrayList -> {
                                        // The reordered category list is saved before either
                                        // screen opens.
                                        sharedPrefer.addBooksStory(bookCategoryList);
                                        // An empty interests string sends the user to pick
                                        // interests; otherwise home opens with the forwarded
                                        // notification.
                                        if (user.getInterests().equalsIgnoreCase("")) {
                                            startActivity(new Intent(getActivity(), SetInterestActivity.class));
                                            finish();
                                        } else {
                                            // SetID in Singular for per user tracking
                                            Singular.setCustomUserId(user.getSubID());
                                            // The login event is sent only on the path that opens
                                            // HomeActivity.
                                            Singular.event(Events.sngLogin.toString());

                                            Intent intent = new Intent(getActivity(), HomeActivity.class);
                                            if (notify != null) {
                                                intent.putExtra("key_notify", notify);
                                            }
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                        } else {
                            // A non-200 code finishes the activity and then shows the error toast.
                            finish();
                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(TAG + " getBookCategory => onResponse => " + e.getLocalizedMessage());
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        e.printStackTrace();
                        finish();
                    }
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                    FirebaseCrashlytics.getInstance().log(TAG + " getBookCategory => onResponse => response.code() != 200");
                    finish();
                }
            }

            // Builds the ordered category list. The first category is set aside, each other
            // category gets its stored books, and those with none are dropped. The rest are sorted
            // by id string, interest categories are moved near the front, and the first category
            // goes back on top if it has books.
            private ArrayList<BookCategory> loadInBackground() {
                // Interest ids are matched exactly in the reordering loop below, unlike the
                // substring check further down.
                String[] interestIds = user.getInterests().split(",");
                // Do Book sort and move for cat1
                ArrayList<BookCategory> bookCategoryListCopy = new ArrayList<BookCategory>();
                if (!bookCategoryList.isEmpty()) {
                    BookCategory categoryFirst = bookCategoryList.get(0);
                    // Removing the first entry here is why the loop below never sees it; it is
                    // handled separately at the end.
                    bookCategoryList.remove(0);

                    int cntBooks = bookCategoryList.size();
                    for (int i = 0; i < cntBooks; i++) {
                        BookCategory item = bookCategoryList.get(i);
                        // A category with no catbooks value is skipped and does not appear in the
                        // result.
                        if (item.getCatbooks() != null) {
                            String[] bookCatIds = item.getCatbooks().split(",");
                            ArrayList<Books> list = null;
                            // Category "-1" is looked up with different flags than the others, and
                            // with the four-argument form when it has a non-empty recomID.
                            if (!item.getId().equals("-1")) {
                                list = Books.getAllBookByCatIDs(getActivity(), bookCatIds, true);
                            } else {
                                if (item.getRecomID() != null && !item.getRecomID().isEmpty()) {
                                    list = Books.getAllBookByCatIDs(getActivity(), bookCatIds, false, true);
                                } else {
                                    list = Books.getAllBookByCatIDs(getActivity(), bookCatIds, false);
                                }
                            }
                            if (list.size() != 0) {
                                item.setBooklist(list);
                                // contains works on the raw interests string, so interests "12"
                                // also match id "1". Because the sort below reorders the whole
                                // list by id, this front insertion only matters among equal ids.
                                if (user.getInterests().contains(item.getId())) {
                                    bookCategoryListCopy.add(0, item);
                                } else {
                                    bookCategoryListCopy.add(item);
                                }
                            }
                        }
                    }
                    // sorting the list
                    Collections.sort(bookCategoryListCopy,
                            (o1, o2) -> o1.getId().compareTo(o2.getId()));
                    // Re-arrange the list by interest preference
                    for (int index = 0; index < bookCategoryListCopy.size(); index++) {
                        BookCategory obj = bookCategoryListCopy.get(index);
                        if (Arrays.asList(interestIds).contains(obj.getId())) {
                            bookCategoryListCopy.remove(index);
                            bookCategoryListCopy.add(Math.min(1, bookCategoryListCopy.size()), obj);
                        }
                    }
                    // The set-aside first category returns at index 0 only if it has catbooks and
                    // at least one stored book; otherwise it is left out.
                    if (categoryFirst.getCatbooks() != null) {
                        String[] catIDs = categoryFirst.getCatbooks().split(",");
                        ArrayList<Books> list = Books.getAllBookByCatIDs(getActivity(), catIDs, true);
                        if (list.size() != 0) {
                            categoryFirst.setBooklist(list);
                            bookCategoryListCopy.add(0, categoryFirst);
                        }
                    }
                    // The field is reassigned so the main-thread subscriber saves the reordered
                    // list.
                    bookCategoryList = bookCategoryListCopy;
                }
                // With an empty response the empty copy is returned and the field stays empty.
                return bookCategoryListCopy;
            }

            // Like the other failure paths, this one finishes the activity after the toast.
            @Override
            public void onFailure(Call<ArrayList<BookCategory>> call, Throwable t) {
                AppLog.Log("TAG", "Response Error->" + t.getMessage());
                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                FirebaseCrashlytics.getInstance().log(TAG + " getBookCategory => onFailure => " + t.getLocalizedMessage());
                finish();
            }
        });

    }


    @Override
    protected void onResume() {
        // The locale call comes before super.onResume, the same order onCreate uses before
        // inflating the layout.
        Constant.setLocal(this);
        super.onResume();
    }

    /**
     * Returns this activity as a Context, so calls inside anonymous callbacks do not need the
     * qualified this.
     */
    private Context getActivity() {
        return ProcessingActivity.this;
    }


}
