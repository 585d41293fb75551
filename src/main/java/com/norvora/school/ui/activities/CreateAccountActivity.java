/*
 * Runs the sign-up screen where a child profile is created. onCreate builds the views and then
 * reads the launch extras. If no email is stored under "pemail", a bottom sheet asks for Google or
 * email sign-up; otherwise a free or paid account is created at once from the stored details. A
 * successful account call keeps the returned User in the local store and in the user field. The
 * add-child button then checks the picture, name, age and language and sends them to the server.
 * On success the user is saved, a registration event is recorded with signupMethod, and
 * SetInterestActivity opens. The fields user, selectedImage64, bottomSheetDialog, isUserBack and
 * signupMethod carry state between these asynchronous steps.
 */
package com.norvora.school.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.UnifiedSubscription;
import com.norvora.school.network.model.UpdateAccountData;
import com.norvora.school.network.model.User;
import com.norvora.school.ui.adapter.AdapterAvatar;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppLog;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.bumptech.glide.Glide;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.singular.sdk.Attributes;
import com.singular.sdk.Events;
import com.singular.sdk.Singular;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateAccountActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Avatar drawables in grid order. An avatar's adapter position indexes straight into this
     * array.
     */
    private final int[] images = {R.drawable.img_avatar1, R.drawable.img_avatar2, R.drawable.img_avatar3, R.drawable.img_avatar4, R.drawable.img_avatar5, R.drawable.img_avatar6, R.drawable.img_avatar7, R.drawable.img_avatar8, R.drawable.img_avatar9};
    private CircularImageView imgProfile;
    /**
     * Both hold the titles picked from the popup menus. These titles are mapped back through
     * locales and ages to the values sent to the server.
     */
    TextView txtAge, txtLanguage;
    List<String> locales = new ArrayList<>();
    List<String> ages = new ArrayList<>();
    /**
     * Parallel to ages: the title at index i of ages is sent as agesVal[i]. Both lists have 17
     * entries. The first, localized label maps to 2, and "3" through "18" map to themselves.
     */
    private final int[] agesVal = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
    /**
     * Parallel to locales: index 0, the native-speaker label, maps to "ar_AE", and index 1 maps to
     * "en_US".
     */
    private final String[] localesVal = {"ar_AE", "en_US"};
    private BottomSheetDialog bottomSheetDialog;
    private SharedPrefer sharedPrefer;
    private User user;
    /**
     * Subscription passed in under the SUBSCRIPTION extra. The paid path runs only when it is
     * non-null.
     */
    public UnifiedSubscription usedSub;
    private ApiInterface apiInterface;
    /**
     * Overwritten by the MODE extra when extras exist. Any value other than "free", ignoring case,
     * takes the paid path.
     */
    private String mode = "free";
    public static String MODE = "mode" ;
    public static String SUBSCRIPTION = "subscription";
    private PlaySound playSound;
    private EditText edtFirstName;
    /**
     * ANDROID_ID of the device. It is sent as the identifier for email sign-up, and on
     * stored-detail sign-up when no Google id is stored.
     */
    private String deviceid;
    private final String TAG = CreateAccountActivity.class.getName();
    /**
     * Base64 of the picture now shown in imgProfile. It is replaced on every avatar tap or picked
     * photo and is sent as the image field by updateProfile.
     */
    private String selectedImage64 = "";
    /**
     * Reported with the registration event. It stays "UNKNOWN" when the account was created from
     * stored details without using the bottom sheet.
     */
    private String signupMethod="UNKNOWN";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Applied before super.onCreate and setContentView, so the resources inflated afterwards
        // resolve in the pre-login locale.
        Constant.setLocalBeforeLogin(this);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_create_account);
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Must run before getIntentData. It sets sharedPrefer and deviceid, and getIntentData
        // reads both.
        findViewById();
        getIntentData();
    }

    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            mode = getIntent().getExtras().getString(MODE, "free");
            usedSub = (UnifiedSubscription) getIntent().getExtras().getSerializable(SUBSCRIPTION);
        }

        // No stored email means the person has not signed up on this device, so the sheet is
        // shown. With a stored email, the account call starts with no further input.
        if (sharedPrefer.getStringPreference(this,"pemail").equalsIgnoreCase("")) {
            showBottomSheetDialog();
        }else {

            String email=sharedPrefer.getStringPreference(this,"pemail");
            String lName=sharedPrefer.getStringPreference(this,"plname");
            String fName=sharedPrefer.getStringPreference(this,"pfname");

            String puid=sharedPrefer.getStringPreference(this,"puid");

            // without a stored Google id, fall back to the device id (or the email)
            if (puid.equalsIgnoreCase("")){
                puid=deviceid!=null ? deviceid : email;
            }else {
                puid=sharedPrefer.getStringPreference(this,"puid");
            }
            AppLog.Log("puid","puid->"+puid);
            // Free mode needs only a non-empty email. Paid mode also needs the subscription extra,
            // and with no subscription nothing is sent.
            if (mode.equalsIgnoreCase("free")) {
                if (!email.isEmpty()) {
                    createFreeAccount(email, fName, lName,puid);
                }
            } else {
                if (usedSub != null) {
                    if (!email.isEmpty()) {
                        createPaidAccount(email, fName,lName,puid,usedSub);
                    }
                }
            }
        }
    }

    private void findViewById() {
        // Read first so that the identifier is ready for the account calls that getIntentData may
        // start right away.
        deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        sharedPrefer =new SharedPrefer(this);
        // Starting user. It is replaced by the free-account response, which is what updateProfile
        // later checks for a user id.
        user = sharedPrefer.getUser();
        playSound = new PlaySound(getActivity());
        playSound.loadClickSound();

        // Menu titles are taken from these lists. Their order must match localesVal and agesVal,
        // because a title's index is the lookup key.
        locales.add(getActivity().getResources().getString(R.string.val_native_speker));
        locales.add(getActivity().getResources().getString(R.string.val_non_native_speaker));

        ages.add(getActivity().getResources().getString(R.string.zero_two_years));
        ages.add("3");
        ages.add("4");
        ages.add("5");
        ages.add("6");
        ages.add("7");
        ages.add("8");
        ages.add("9");
        ages.add("10");
        ages.add("11");
        ages.add("12");
        ages.add("13");
        ages.add("14");
        ages.add("15");
        ages.add("16");
        ages.add("17");
        ages.add("18");



        sharedPrefer = new SharedPrefer(this);
        imgProfile = findViewById(R.id.imgProfile);
        imgProfile.setOnClickListener(this);

        // Encodes the layout's default picture. This makes selectedImage64 non-empty from the
        // start, so validate's picture check passes even if no avatar is chosen, as long as the
        // encoding is non-empty. The cast needs the default drawable to be a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) imgProfile.getDrawable()).getBitmap();
        selectedImage64 = Constant.convertImageToBase64(bitmap);

        RecyclerView rvAvatar = findViewById(R.id.rvAvatar);
        rvAvatar.setLayoutManager(new GridLayoutManager(CreateAccountActivity.this, 3));
        rvAvatar.setHasFixedSize(true);
        // Each tap at position p shows images[p] in imgProfile and re-encodes that bitmap. For
        // example, p = 0 loads the first avatar drawable and stores its Base64 text.
        rvAvatar.setAdapter(new AdapterAvatar(CreateAccountActivity.this, images) {
            @Override
            public View.OnClickListener onClickItem(int position) {
                playSound.playSound(0);
                selectedImage64="";
                imgProfile.setImageResource(images[position]);
                Bitmap bitmap = ((BitmapDrawable) imgProfile.getDrawable()).getBitmap();
                String encodedImage = Constant.convertImageToBase64(bitmap);
                selectedImage64 = encodedImage;
                Log.e(TAG, "onClickItem: e"+encodedImage );
                return null;
            }
        });

        TextView tvChildName = findViewById(R.id.tvChildName);
        tvChildName.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));

        txtLanguage = findViewById(R.id.txtLanguage);
        txtAge = findViewById(R.id.txtAge);

        txtAge.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));
        txtLanguage.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));

        // Both menus use the list strings as item titles. That way the chosen title matches an
        // entry of locales or ages exactly when it is looked up in updateProfile.
        PopupMenu popupMenu_language = new PopupMenu(this, txtLanguage);
        for (String cMenu : locales) {
            popupMenu_language.getMenu().add(cMenu);
        }
        popupMenu_language.setOnMenuItemClickListener(menuItem -> {
            txtLanguage.setText(menuItem.getTitle());
            return true;
        });

        PopupMenu popupMenu_age = new PopupMenu(this, txtAge);
        for (String cMenu : ages) {
            popupMenu_age.getMenu().add(cMenu);
        }
        popupMenu_age.setOnMenuItemClickListener(menuItem -> {
            txtAge.setText(menuItem.getTitle());
            return true;
        });

        edtFirstName = findViewById(R.id.edtFirstName);
        edtFirstName.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));

        TextView tvAge = findViewById(R.id.tvAge);
        tvAge.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        TextView tvLanguage = findViewById(R.id.tvLanguage);
        tvLanguage.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        TextView tvAvatar = findViewById(R.id.tvAvatar);
        tvAvatar.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        Button btnAddChild = findViewById(R.id.btnAddChild);
        btnAddChild.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));

        btnAddChild.setOnClickListener(this);

        LinearLayout lyLanguage = findViewById(R.id.layoutLanguage);
        LinearLayout lyAge = findViewById(R.id.layoutAge);
        // The whole row opens its popup, not just the text view.
        lyLanguage.setOnClickListener(view -> popupMenu_language.show());
        lyAge.findViewById(R.id.layoutAge).setOnClickListener(view -> popupMenu_age.show());

        // Hides the keyboard once the name field loses focus, for example when another control is
        // tapped.
        edtFirstName.setOnFocusChangeListener((view, b) -> {
            if (!b)
                AppUtils.hideKeyboard(this);
        });

        // Taps on the background containers also close the keyboard, because the window hides the
        // keyboard but never resizes for it.
        findViewById(R.id.layoutMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(CreateAccountActivity.this);
            }
        });

        findViewById(R.id.layoutRelative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(CreateAccountActivity.this);
            }
        });

    }

    /**
     * Checks fields in a fixed order and stops at the first that fails, so only one toast shows at
     * a time. A name made only of spaces counts as empty.
     */
    private boolean validate() {
        boolean isValidate = true;
        if (selectedImage64.isEmpty()) {
            Toast.makeText(this, getString(R.string.error_msg_add_child_pic), Toast.LENGTH_SHORT).show();
            isValidate = false;

        } else if (edtFirstName.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, getString(R.string.error_msg_fill_child_name), Toast.LENGTH_SHORT).show();
            isValidate = false;

        } else if (txtAge.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.error_msg_select_age), Toast.LENGTH_SHORT).show();
            isValidate = false;
        } else if (txtLanguage.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.error_msg_select_lng), Toast.LENGTH_SHORT).show();
            isValidate = false;
        }

        return isValidate;
    }

    @Override
    public void onClick(View v) {
        // Handles only the profile picture and the add-child button. Other views use their own
        // listeners.
        switch (v.getId()) {
            case R.id.imgProfile: {
                playSound.playSound(0);
                final CharSequence[] items;
                ArrayList<String> list = new ArrayList<>();
                PackageManager pm = getApplicationContext().getPackageManager();
                // check if device support camera feature
                if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                    list.add(getString(R.string.profile_take_photo));
                }
                list.add(getString(R.string.profile_pick_from_gallery));
                list.add(getString(R.string.profile_cancel));
                items = list.toArray(new CharSequence[list.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                builder.setTitle(getString(R.string.profile_add_photo));
                builder.setItems(items, (dialog, item) -> {
                    // Take Photo and Choose from Gallery options
                    if (items[item].equals(getString(R.string.profile_take_photo))) {
                        // The square crop and size limits come from the image picker library. Its
                        // result comes back through onActivityResult with the picked file.
                        ImagePicker.Companion.with(CreateAccountActivity.this)
                                .crop(1f, 1f)
                                .compress(1024)
                                .cameraOnly()
                                .maxResultSize(1080, 1080)
                                .start();
                    } else if (items[item].equals(getString(R.string.profile_pick_from_gallery))) {
                        ImagePicker.Companion.with(CreateAccountActivity.this)
                                .crop(1f, 1f)
                                .compress(1024)
                                .galleryOnly()
                                .maxResultSize(1080, 1080)
                                .start();
                    } else if (items[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                });

                // Showing a dialog on an activity that is finishing can throw a window-token
                // error, so the dialog is shown only while the activity is alive.
                if (!((Activity) getActivity()).isFinishing())
                    builder.show();
                break;
            }

            case R.id.btnAddChild: {
                playSound.playSound(0);
                // Sends the profile only once every field passes validate.
                if (validate()) {
                    updateProfile();

                }
                break;
            }
        }
    }

    /**
     * Request code for the Google sign-in intent. onActivityResult matches it to route the result
     * to handleSignInResult.
     */
    private static final int RC_SIGN_IN = 111;
    //bottomSheetDialog
    private  void showBottomSheetDialog() {
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.bottom_sheet_dialog_create);

        TextView txtOr = bottomSheetDialog.findViewById(R.id.txtOr);
        Objects.requireNonNull(txtOr).setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        EditText etEmailField = bottomSheetDialog.findViewById(R.id.etEmailField);
        etEmailField.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        TextView txtSignupGoogle = bottomSheetDialog.findViewById(R.id.txtSignupGoogle);
        txtSignupGoogle.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        LinearLayout ly = bottomSheetDialog.findViewById(R.id.layoutSignUpGoogle);

        ly.setOnClickListener(view -> {
            // Set before the network check, so a failed attempt still leaves "Google" in place
            // until another method is tapped.
            signupMethod = "Google";
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showToast(getActivity(), getString(R.string.check_internet));
                return;
            }
            // The progress dialog stays up while the Google screen is open. handleSignInResult
            // hides it when the result returns.
            AppUtils.showCustomProgressDialog(getActivity(),  false);
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        });

        Button signButton = bottomSheetDialog.findViewById(R.id.signButton);
        signButton.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        signButton.setOnClickListener(view -> {
            // For email sign-up, the email is checked for being empty and then for format. Only a
            // valid address is stored under "pemail" and sent with blank names and the device id.
            signupMethod = "Email";

            playSound.playSound(0);
            if (etEmailField.getText().toString().isEmpty()) {
                etEmailField.setError(getString(R.string.need_to_fill_email));
                etEmailField.requestFocus();
            } else if (!AppUtils.isValidEmail(etEmailField.getText().toString())) {
                etEmailField.setError(getString(R.string.need_to_fill_valid_email));
                etEmailField.requestFocus();
            } else {
                String email=etEmailField.getText().toString();
                sharedPrefer.setStringPreference(CreateAccountActivity.this,email,"pemail");
                createFreeAccount(email,"","",deviceid);
            }
        });

        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.show();
        // isUserBack is still true when the sheet closes before any account call has succeeded,
        // for example through the back key, and the activity then finishes. Successful account
        // calls set it to false, so closing the sheet then keeps the activity open.
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (isUserBack)
                    finish();
            }
        });

    }

    /**
     * Wraps one string as a text/plain request body, which is the form the update call takes for
     * each field.
     */
    private RequestBody createRequestBodyText(String text) {
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }

    /**
     * Sends the profile for the current user id. The age and language titles are turned into
     * values through their index. For example, txtAge "5" is at index 3 of ages, so "5" is sent.
     * The non-native label is at index 1 of locales, so "en_US" is sent.
     */
    private void updateProfile() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }
        AppUtils.showCustomProgressDialog(getActivity(), false);
        AppUtils.hideKeyboard(this);

        // Without a user id from a finished account call there is nothing to update, so the
        // request is not sent.
        if (user == null || user.getUserid() == null || user.getUserid().isEmpty()) {
            FirebaseCrashlytics.getInstance().log(TAG + " Update Account Info => Failed to update account => no user account");
            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
            return;
        }
        apiInterface.updateFreeAccount("user", "updateFreeAccount", "json",
                createRequestBodyText(user.getUserid())
                , createRequestBodyText(edtFirstName.getText().toString())
                , createRequestBodyText(String.valueOf(agesVal[ages.indexOf(txtAge.getText().toString())]))
                , createRequestBodyText(String.valueOf(localesVal[locales.indexOf(txtLanguage.getText().toString())]))
                , createRequestBodyText(selectedImage64))
                .enqueue(new Callback<UpdateAccountData>() {
                    @Override
                    public void onResponse(@NonNull Call<UpdateAccountData> call, @NonNull Response<UpdateAccountData> response) {
                        AppUtils.hideCustomProgressDialog();
                        if (response.body() != null) {
                            try {
                                // Only a body with status 200 or 201 and a result equal to
                                // Constant.SUCCESS counts as success. Every other outcome shows
                                // the generic error toast.
                                if (response.code() == 200 || response.code() == 201) {
                                    UpdateAccountData data = response.body();
                                    if (data.getResult().equalsIgnoreCase(Constant.SUCCESS)) {
                                        // An empty name from the server means the typed name is
                                        // used. The name is stored as the main first name and also
                                        // as the Arabic or English name, chosen by the locale code
                                        // sent.
                                        if (data.getFname().isEmpty()) {
                                            user.setFirstname(edtFirstName.getText().toString());
                                            if (String.valueOf(localesVal[locales.indexOf(txtLanguage.getText().toString())]).equalsIgnoreCase("ar_AE")) {
                                                user.setFirstnamear(edtFirstName.getText().toString());
                                            } else {
                                                user.setFirstnameen(edtFirstName.getText().toString());
                                            }
                                        } else {
                                            user.setFirstname(data.getFname());
                                            if (String.valueOf(localesVal[locales.indexOf(txtLanguage.getText().toString())]).equalsIgnoreCase("ar_AE")) {
                                                user.setFirstnamear(data.getFname());
                                            } else {
                                                user.setFirstnameen(data.getFname());
                                            }
                                        }
                                        user.setBirthdate(data.getBirthdate());
                                        user.setLocale(String.valueOf(localesVal[locales.indexOf(txtLanguage.getText().toString())]));
                                        // The seconds timestamp appended as a query makes the
                                        // photo URL differ after each update. Image loaders keyed
                                        // by URL then fetch the new picture instead of a cached
                                        // one.
                                        long unixTime = System.currentTimeMillis() / 1000L;
                                        user.setPhoto(AppUtils.safeCDNURL(data.getImage()) + "?t=" + Long.toString(unixTime));
                                        // Saved to both SharedPrefer and the local user store, so
                                        // screens that read either see the new name, locale and
                                        // photo.
                                        sharedPrefer.setUser(user);
                                        User.updateUser(getActivity(), user);

                                        Singular.event(Events.sngCompleteRegistration.toString(), Attributes.sngAttrRegistrationMethod.toString(), signupMethod);

                                        // Finished after starting the next screen, so back from
                                        // SetInterestActivity does not return to this form.
                                        startActivity(new Intent(getActivity(), SetInterestActivity.class));
                                        finish();
                                        AppUtils.showToast(getActivity(), getString(R.string.info_updated_successfully));
                                    } else {
                                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                                    }
                                } else {
                                    FirebaseCrashlytics.getInstance().log(TAG + " updateProfile => onResponse => response.code() != 200");
                                    AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().log(TAG + " updateProfile => onResponse => " + e.getLocalizedMessage());
                                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                                e.printStackTrace();
                            }

                        } else {
                            FirebaseCrashlytics.getInstance().log(TAG + " updateProfile => response.body() == null =>");
                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<UpdateAccountData> call, @NonNull Throwable t) {
                        AppUtils.hideCustomProgressDialog();
                        // Timeouts get their own message. Every failure is logged whatever its
                        // type.
                        if (t instanceof SocketTimeoutException) {
                            AppUtils.showToast(getActivity(), "Socket Time out. Please try again.");
                            FirebaseCrashlytics.getInstance().log(TAG + " updateProfile => Socket time out => " + t.getLocalizedMessage());
                        } else {
                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        }
                        FirebaseCrashlytics.getInstance().log(TAG + " updateProfile => onFailure => " + t.getLocalizedMessage());
                        AppLog.Log("TAG", "onFailure Error->" + t.getMessage());
                    }
                });
    }

    /**
     * The fourth argument is sent as the device id field. Callers pass a Google account id, the
     * ANDROID_ID or the stored email, depending on the path. On success the user is upserted into
     * the local store and the sheet is closed. The user is then read back and saved to
     * SharedPrefer for updateProfile.
     */
    private void createFreeAccount(String email, String firstName, String lastName, String deviceid) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }

        FirebaseCrashlytics.getInstance().log(TAG + " createFreeAccount => Trying to create free account");
        Log.e(TAG, "createFreeAccount device id: "+deviceid );
        AppUtils.showCustomProgressDialog(getActivity(), false);
        AppUtils.hideKeyboard(this);
        apiInterface.createFreeAccount("user",
                "createFreeAccount",
                firstName,
                lastName,
                email,
                deviceid,
                "json").enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                if (response.body() != null) {
                    try {
                        AppUtils.hideCustomProgressDialog();
                        // Integer.parseInt throws on a non-numeric user id. The catch below
                        // reports that as a toast.
                        if (response.code() == 200 || response.code() == 201) {
                            user = response.body();
                            user.setLastlogindate(AppUtils.getDateString(new Date()));
                            // Updates the existing local row for this id, or inserts one, so
                            // repeated sign-ups on one device do not add a second row.
                            if (User.Exists(getActivity(), Integer.parseInt(user.getUserid()))) {
                                User.updateUser(getActivity(), user);
                            } else {
                                User.createUser(getActivity(), user);
                            }
                            // isUserBack is cleared along with the dismiss, so the sheet's dismiss
                            // listener does not finish the activity after a successful sign-up.
                            if (bottomSheetDialog != null) {
                                bottomSheetDialog.dismiss();
                                bottomSheetDialog = null;
                                isUserBack = false;
                            }

                            // Re-reading the user from the local store means the in-memory and
                            // preference copies match what was stored.
                            user = User.getUser(CreateAccountActivity.this, Integer.parseInt(user.getUserid()));
                            sharedPrefer.setUser(user);

                        } else {
                            AppUtils.showToast(getActivity(), getString(R.string.fail_create_account));
                            FirebaseCrashlytics.getInstance().log(TAG + " createFreeAccount => Failed to create free account");
                        }
                    } catch (Exception e) {
                        AppUtils.showToast(getActivity(), e.getLocalizedMessage());
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log(TAG + " createFreeAccount => onResponse => response.body() " + e.getLocalizedMessage());
                    }
                } else {
                    AppUtils.hideCustomProgressDialog();
                    FirebaseCrashlytics.getInstance().log(TAG + " createFreeAccount => onResponse => response.body() == null");
                    AppUtils.showToast(getActivity(), getString(R.string.fail_create_account));
                }

            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                AppUtils.hideCustomProgressDialog();
                AppUtils.showToast(getActivity(), t.getLocalizedMessage());
                FirebaseCrashlytics.getInstance().log(TAG + "createFreeAccount => onFailure => " + t.getLocalizedMessage());
                AppLog.Log("LOGIN", "Response Error->" + t.getMessage());
            }
        });
    }

    /**
     * Creates the account tied to the subscription by sending its identifiers and the preferred
     * language. It upserts the returned user into the local store in the same way as the free
     * path. The response object is kept as the in-memory user, and it is not read back or written
     * to SharedPrefer here.
     */
    private void createPaidAccount(String email,String firstName, String lastName, String deviceid,UnifiedSubscription usedSub) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }
        AppUtils.showCustomProgressDialog(getActivity(), false);
        AppUtils.hideKeyboard(this);
        FirebaseCrashlytics.getInstance().log(TAG + " createPaidAccount => Trying to create paid account");
        apiInterface.createPaidAccount("user",
                "createPaidAccount",
                "json",
                usedSub.getUniguid(),
                usedSub.getSource(),
                usedSub.getSourceId(),
                sharedPrefer.getPreLang(),firstName, lastName, email, deviceid).enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                if (response.body() != null) {
                    try {
                        AppUtils.hideCustomProgressDialog();
                        if (response.code() == 200 || response.code() == 201) {
                            user = response.body();
                            user.setLastlogindate(AppUtils.getDateString(new Date()));
                            if (User.Exists(getActivity(), Integer.parseInt(user.getUserid()))) {
                                User.updateUser(getActivity(), user);
                            } else {
                                User.createUser(getActivity(), user);
                            }
                            // Cleared before dismissing, so the dismiss listener sees false and
                            // the activity stays open for the profile form.
                            isUserBack = false;
                            if (bottomSheetDialog != null) {
                                bottomSheetDialog.dismiss();
                                bottomSheetDialog = null;
                            }
                        } else {
                            AppUtils.showToast(getActivity(), getString(R.string.fail_create_account));
                            FirebaseCrashlytics.getInstance().log(TAG + " createPaidAccount => Failed to create paid account");
                        }
                    } catch (Exception e) {
                        AppUtils.showToast(getActivity(), e.getLocalizedMessage());
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log(TAG + " loginUser => onResponse => Exception => " + e.getLocalizedMessage());
                    }
                } else {
                    AppUtils.hideCustomProgressDialog();
                    FirebaseCrashlytics.getInstance().log(TAG + " loginUser => onResponse => response.body() == null");
                    AppUtils.showToast(getActivity(), getString(R.string.fail_create_account));
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                AppUtils.hideCustomProgressDialog();
                AppUtils.showToast(getActivity(), t.getLocalizedMessage());
                FirebaseCrashlytics.getInstance().log(TAG + "loginUser => onFailure => " + t.getLocalizedMessage());
                AppLog.Log("LOGIN", "Response Error->" + t.getMessage());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_splash, menu);
        return true;
    }

    @Override
    protected void onResume() {
        // Reapplied on every resume, before super.onResume, so the screen keeps the pre-login
        // locale after returning from other screens.
        Constant.setLocalBeforeLogin(getActivity());
        super.onResume();
    }

    /**
     * True until an account call succeeds. While true, closing the sign-up sheet finishes the
     * activity.
     */
    private boolean isUserBack=true;
    @Override
    public void onBackPressed() {
        if (bottomSheetDialog != null) {
            if (bottomSheetDialog.isShowing()) {
                bottomSheetDialog.dismiss();
                bottomSheetDialog = null;
                onBackPressed();
            }
        } else {
          finish();
        }
    }







    /**
     * Any RESULT_OK result carrying an image file updates the picture, whatever the request code.
     * Sign-in results are routed by request code alone, so cancelled sign-ins also reach
     * handleSignInResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        if (resultCode == Activity.RESULT_OK) {

            if (data != null) {
                File file = ImagePicker.Companion.getFile(data);
                if (file != null) {
                    Glide.with(getActivity()).load(file).into(imgProfile);
                    // Decodes the file only to get a bitmap to encode. If decoding fails, the old
                    // selectedImage64 is kept and an error is shown.
                    Bitmap bitmap1 = BitmapFactory.decodeFile(file.getPath());
                    if (bitmap1 != null) {
                        Glide.with(getActivity()).load(file).into(imgProfile);
                        selectedImage64 = Constant.convertImageToBase64(bitmap1);
                    } else {
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        FirebaseCrashlytics.getInstance().log(TAG + " onActivityResult => bitmap1 == null");
                    }

                }
            }
        }



        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled. Each status code maps to
     * its own toast. On success the email, names and Google id are stored in preferences, so a
     * later launch goes straight to account creation in getIntentData. The free account is then
     * created with the Google id. The full display name is used as the first name and the family
     * name as the last name.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        // Hides the progress dialog shown when the Google row was tapped, on every outcome.
        AppUtils.hideCustomProgressDialog();
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account.getAccount() != null) {
                if (account.getEmail() == null) {
                    Toast.makeText(this, "Google sign in failed due email address not found", Toast.LENGTH_SHORT).show();
                    return;
                }
                String email = account.getEmail();
                String uid = account.getId();
                String lastName = Constant.checkEmptyString(account.getFamilyName());
                String firstName = Constant.checkEmptyString(account.getDisplayName());

                sharedPrefer.setStringPreference(this, email, "pemail");
                sharedPrefer.setStringPreference(this, firstName, "pfname");
                sharedPrefer.setStringPreference(this, lastName, "plname");
                sharedPrefer.setStringPreference(this, uid, "puid");

                if (AppUtils.isValidEmail(email)) {
                    createFreeAccount(email, firstName, lastName,uid);
                } else {
                    Toast.makeText(this, "Please use a valid email", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this, R.string.error_some_things_wrong, Toast.LENGTH_SHORT).show();
            }
        } catch (ApiException e) {
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED){
                Toast.makeText(this, "Google sign in failed canceled by user", Toast.LENGTH_SHORT).show();
            }else if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS){
                Toast.makeText(this, "Google sign in process is currently in progress and the current one cannot continue.", Toast.LENGTH_SHORT).show();
            }else  if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_FAILED){
                Toast.makeText(this, "Google sign in failed.", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this, "Google sign in failed due to service disabled in your device", Toast.LENGTH_SHORT).show();
            }
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Returns this activity as a Context for helpers and callbacks that need one.
     */
    public Context getActivity() {
        return this;
    }

}
