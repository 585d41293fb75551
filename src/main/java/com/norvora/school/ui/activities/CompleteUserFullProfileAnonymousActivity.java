/*
 * Collects a profile for the user stored in SharedPrefer (photo, first and last name, date of
 * birth, and an email or a mobile number) and sends it to the server. onCreate reads the "mode"
 * extra, binds the views and fills them from the stored user, in that order. The photo comes back
 * from ImagePicker in onActivityResult as base64, and the date comes from a picker dialog that
 * refuses recent dates. Validate runs before updateProfile, which posts every field as a text
 * part. On success it saves the edited user and replaces this screen with SetInterestActivity.
 */
package com.norvora.school.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.CompleteProfileanonymousResponse;
import com.norvora.school.network.model.User;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppLog;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.SharedPrefer;
import com.bumptech.glide.Glide;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hbb20.CountryCodePicker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompleteUserFullProfileAnonymousActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used as the prefix of every Crashlytics log line written here, so the entries can be traced
     * back to this screen.
     */
    private String TAG = CompleteUserFullProfileAnonymousActivity.class.getName();
    private EditText etFirstName, etLastName, etEmail, etDob, etMobile;
    private SharedPrefer sharedPrefer;
    private ApiInterface apiInterface;
    private User user;
    /**
     * Stays null until a date is accepted in the picker. From then on it holds that date so the
     * dialog can reopen on it.
     */
    private DatePicker datepicker;
    /**
     * Empty until a picked image decodes. Validate rejects an empty value, so a photo must be
     * picked on this screen even when the stored user already has one; setUiData only shows that
     * photo and never fills this field.
     */
    private String selectedImage64 = "";
    private CircleImageView imgProfile;
    private RelativeLayout layoutMobile;
    private LinearLayout layoutEmail, layoutToggle;
    private RadioButton radioEmail, radioSMS;
    private TextView tvEmail;
    private CountryCodePicker ccPicker;

    /**
     * Takes every picked date, including one that the age check refuses. With no accepted date
     * yet, the dialog therefore reopens on the last refused date.
     */
    private final Calendar myCalendar = Calendar.getInstance();
    /**
     * Set from the intent. When it is "complete" (any case), the back arrow is hidden.
     */
    private String mode="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.setLocal(this);
        setContentView(R.layout.activity_complete_user_profile_anonymous);
        // Order matters: findViewById reads mode, and setUiData needs both the views and the user
        // that findViewById loads.
        getIntentData();
        findViewById();
        setUiData();
    }
    private void getIntentData(){
        if(getIntent().getExtras() != null) {
            // Can be null when extras exist but have no "mode" key. The check in findViewById
            // allows for that.
            mode=getIntent().getStringExtra("mode");
        }
    }
    /**
     * Besides binding views, this loads the stored user and builds the API client. Both must exist
     * before setUiData, Validate and updateProfile run.
     */
    private void findViewById(){
        sharedPrefer = new SharedPrefer(this);
        user = sharedPrefer.getUser();
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        imgProfile = findViewById(R.id.imgProfile);

        LinearLayout layoutMain = findViewById(R.id.layoutMain);
        // Layout direction uses the before-login Arabic check, while the back arrow rotation below
        // uses a different check, isArabicLocal.
        if (Constant.isArabicLocalBeforeLogin(this)) {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        ImageView imgBack = findViewById(R.id.imgBack);
        if (Constant.isArabicLocal(this)) {
            imgBack.setRotation(0);
        } else {
            imgBack.setRotation(180);
        }        if(mode!= null && mode.equalsIgnoreCase("complete")){
            imgBack.setVisibility(View.GONE);
        }
        ccPicker = findViewById(R.id.ccPicker);
        TextView tvTitle;
        TextView tvFirstName;
        TextView tvLastName;
        TextView tvDob;
        Button btnSave;


        layoutToggle = findViewById(R.id.layoutToggle);
        layoutMobile = findViewById(R.id.layoutMobile);
        layoutEmail = findViewById(R.id.layoutEmail);
        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // The picker starts on the network's country. Its code with a plus sign is later put in
        // front of the typed mobile number.
        ccPicker.setCountryForNameCode(telephonyManager.getNetworkCountryIso());
        etMobile = findViewById(R.id.etMobile);
        etMobile.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        radioEmail = findViewById(R.id.radioEmail);
        radioEmail.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        radioSMS = findViewById(R.id.radioSms);
        radioSMS.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        tvTitle.setText(getString(R.string.profile_personly));
        TextView tvProfilePhoto = findViewById(R.id.tvProfilePhoto);
        tvProfilePhoto.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        tvFirstName = findViewById(R.id.tvFirstName);
        tvFirstName.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        tvLastName = findViewById(R.id.tvLastName);
        tvLastName.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        tvEmail = findViewById(R.id.tvEmail);
        tvEmail.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));

        tvDob = findViewById(R.id.tvDob);
        tvDob.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        etFirstName = findViewById(R.id.etFirstName);
        etFirstName.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        etLastName = findViewById(R.id.etLastName);
        etLastName.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        etEmail = findViewById(R.id.etEmail);
        etEmail.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        etDob = findViewById(R.id.etDob);
        etDob.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));


        btnSave = findViewById(R.id.btnSave);
        btnSave.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));


        imgBack.setOnClickListener(this);
        etDob.setOnClickListener(this);
        imgProfile.setOnClickListener(this);
        // Switching modes clears the field being hidden, so only the visible contact value is
        // sent. For example, choosing SMS empties etEmail, and its part then goes out as an empty
        // string. The chosen option is shown in white and the other in green.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (R.id.radioSms == group.getCheckedRadioButtonId()) {
                etEmail.setText("");
                radioSMS.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_white));
                radioEmail.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_green));
                layoutEmail.setVisibility(View.GONE);
                layoutMobile.setVisibility(View.VISIBLE);
            } else {
                etMobile.setText("");
                radioEmail.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_white));
                radioSMS.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_green));
                layoutEmail.setVisibility(View.VISIBLE);
                layoutMobile.setVisibility(View.GONE);
            }
        });
    }

    /**
     * If no user is stored, the screen stays blank.
     */
    private void setUiData() {
        if (user != null) {
            if (user.getPhoto() != null) {
                Glide.with(getActivity())
                        .load(user.getPhoto())
                        .into(imgProfile);
            }
            // A stored mobile of "0" means email only: the toggle is hidden and only the email
            // field shows. Any other value shows the toggle with the mobile field first.
            if (Constant.checkString(user.getMobile()).equalsIgnoreCase("0")) {
                layoutToggle.setVisibility(View.GONE);
                layoutMobile.setVisibility(View.GONE);
                layoutEmail.setVisibility(View.VISIBLE);
                tvEmail.setVisibility(View.VISIBLE);
            } else {
                radioSMS.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_white));
                radioEmail.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_green));
                layoutEmail.setVisibility(View.GONE);
                layoutMobile.setVisibility(View.VISIBLE);
                tvEmail.setVisibility(View.GONE);
                layoutToggle.setVisibility(View.VISIBLE);
                layoutMobile.setVisibility(View.VISIBLE);
                layoutEmail.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Checks run in a fixed order and stop at the first failure. Each failure puts an error and
     * focus on the field, except the photo, which uses a toast. The names and the date are trimmed
     * before the empty check, but the email and mobile fields are not.
     */
    private boolean Validate() {

        if (selectedImage64.isEmpty()) {
            Toast.makeText(this, R.string.student_photo_must_be_set, Toast.LENGTH_SHORT).show();
            return false;
        } else if (etFirstName.getText().toString().trim().isEmpty()) {
            etFirstName.setError(getString(R.string.first_name_needs_to_be_filled));
            etFirstName.requestFocus();
            return false;
        } else if (etLastName.getText().toString().trim().isEmpty()) {
            etLastName.setError(getString(R.string.last_name_needs_to_be_filled));
            etLastName.requestFocus();
            return false;
        } else {

            // Uses the same "0" mobile rule as setUiData. Email-only users must enter a
            // well-formed email. Other users are checked on whichever contact option is selected,
            // and the mobile is only checked for being non-empty.
            if (Constant.checkString(user.getMobile()).equalsIgnoreCase("0")) {
                if (etEmail.getText().toString().isEmpty()) {
                    etEmail.setError(getString(R.string.need_to_fill_email));
                    etEmail.requestFocus();
                    return false;
                } else if (!AppUtils.isValidEmail(etEmail.getText().toString())) {
                    etEmail.setError(getString(R.string.need_to_fill_valid_email));
                    etEmail.requestFocus();
                    return false;
                }
            } else if (radioSMS.isChecked()) {
                if (etMobile.getText().toString().isEmpty()) {
                    etMobile.setError(getString(R.string.invalid_phone_number));
                    etMobile.requestFocus();
                    return false;
                }
            } else {
                if (etEmail.getText().toString().isEmpty()) {
                    etEmail.setError(getString(R.string.need_to_fill_email));
                    etEmail.requestFocus();
                    return false;
                } else if (!AppUtils.isValidEmail(etEmail.getText().toString())) {
                    etEmail.setError(getString(R.string.need_to_fill_valid_email));
                    etEmail.requestFocus();
                    return false;
                }
            }
        }
        // Reached only after the photo, name and contact checks pass.
        if (etDob.getText().toString().trim().isEmpty()) {
            etDob.setError(getString(R.string.need_to_fill_date_of_birth));
            etDob.requestFocus();
            return false;
        }
        return true;
    }

    private void updateProfile() {
        // Without a network, only a toast appears and nothing is sent.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
        } else {
            AppUtils.showCustomProgressDialog(getActivity(), false);
            AppUtils.hideKeyboard(this);
            // Every field goes out as a text/plain part, the photo included as a base64 string.
            // The hidden contact field is sent as an empty string; a mobile number goes with the
            // picker's country code.
            Call<CompleteProfileanonymousResponse> call = apiInterface.completeProfileanonymous("user", "completeProfileanonymous", "json",
                    RequestBody.create(MediaType.parse("text/plain"), user.getUserid()),
                    RequestBody.create(MediaType.parse("text/plain"), etFirstName.getText().toString()),
                    RequestBody.create(MediaType.parse("text/plain"), etLastName.getText().toString()),
                    RequestBody.create(MediaType.parse("text/plain"), etEmail.getText().toString()),
                    RequestBody.create(MediaType.parse("text/plain"), etDob.getText().toString()),
                    RequestBody.create(MediaType.parse("text/plain"), selectedImage64),
                    RequestBody.create(MediaType.parse("text/plain"), etMobile.getText().toString().isEmpty() ? ""
                            : ccPicker.getSelectedCountryCodeWithPlus() + etMobile.getText().toString()));
            // The call runs asynchronously, and Retrofit delivers both callbacks on the main
            // thread on Android. Every path closes the progress dialog first.
            call.enqueue(new Callback<CompleteProfileanonymousResponse>() {
                @Override
                public void onResponse(Call<CompleteProfileanonymousResponse> call, Response<CompleteProfileanonymousResponse> response) {
                    AppUtils.hideCustomProgressDialog();
                    if (response.body() != null) {
                        try {

                            // Only 200 or 201 with a result equal to Constant.SUCCESS (any case)
                            // changes anything. Any other result leaves the screen open with its
                            // fields intact and shows no message.
                            if (response.code() == 200 || response.code() == 201) {
                                CompleteProfileanonymousResponse profileResponse = response.body();
                                if (profileResponse.getResult().equalsIgnoreCase(Constant.SUCCESS)) {
                                    user.setFirstname(etFirstName.getText().toString());
                                    user.setLastname(etLastName.getText().toString());
                                    user.setEmail(etEmail.getText().toString());
                                    user.setBirthdate(etDob.getText().toString());
                                    // The upload time in seconds is added as "?t=". For example,
                                    // 1234567890 gives "<image url>?t=1234567890". Each save
                                    // therefore stores a new photo URL string, so a loader keyed
                                    // by URL fetches the new image again.
                                    Long tsLong = System.currentTimeMillis() / 1000;
                                    user.setPhoto(AppUtils.safeCDNURL(profileResponse.getImage()) + "?t=" + tsLong.toString());
                                    // The user is written to preferences and through
                                    // User.updateUser before navigating. finish removes this
                                    // screen, so back does not return to it.
                                    sharedPrefer.setUser(user);
                                    User.updateUser(getActivity(), user);
                                    startActivity(new Intent(getActivity(), SetInterestActivity.class));
                                    finish();
                                    AppUtils.showToast(getActivity(), getString(R.string.info_updated_successfully));
                                }
                            } else {
                                FirebaseCrashlytics.getInstance().log(TAG + " updateProfile => onResponse => response.code() != 200");
                                AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                            }
                        } catch (Exception ex) {
                            FirebaseCrashlytics.getInstance().log(TAG + " updateProfile => onResponse => " + ex.getLocalizedMessage());
                            AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                            ex.printStackTrace();
                        }
                    } else {
                        FirebaseCrashlytics.getInstance().log(TAG + " updateProfile => response.body() == null =>");
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                    }
                }

                // A failure is only logged. The screen stays open with its fields kept, and no
                // message is shown.
                @Override
                public void onFailure(Call<CompleteProfileanonymousResponse> call, Throwable t) {
                    AppUtils.hideCustomProgressDialog();
                    FirebaseCrashlytics.getInstance().log(TAG + " updateProfile => onFailure => " + t.getLocalizedMessage());
                    AppLog.Log("TAG", "onFailure Error->" + t.getMessage());

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                if (Validate()) {
                    updateProfile();
                }
                break;
            case R.id.etDob:
                // The dialog starts on myCalendar's date. The updateDate below replaces that with
                // the last accepted date once one exists.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Dialog, (v1, year, month, dayOfMonth) -> {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, month);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // c is now minus two years. A picked date after c, for example one year ago,
                    // is refused with a toast, and etDob keeps its previous text.
                    Calendar c = new GregorianCalendar();
                    c.add(Calendar.YEAR, -2);
                    if (c.before(myCalendar)) {
                        Toast.makeText(getActivity(), getString(R.string.age_limit), Toast.LENGTH_SHORT).show();
                    } else {
                        datepicker = new DatePicker(getActivity());
                        // The month is stored zero-based, as the dialog gives it, so a day such as
                        // the 31st is kept with its own month when the dialog reopens.
                        datepicker.init(year, month, dayOfMonth, null);
                        // Locale.US keeps the yyyy-MM-dd digits in Western form whatever language
                        // the app uses. This is the text that Validate checks and that is sent.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        etDob.setText(sdf.format(myCalendar.getTime()));
                    }
                }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                if (datepicker != null) {
                    // Reopening the picker shows the last accepted date rather than today.
                    datePickerDialog.updateDate(datepicker.getYear(), datepicker.getMonth(), datepicker.getDayOfMonth());
                }
                datePickerDialog.show();
                // getButton returns the button only after show(), so this step must follow it.
                // Removing and re-adding the negative button moves it to the end of its row, but
                // only when its parent is a LinearLayout.
                Button neg = datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (neg.getParent() instanceof LinearLayout) {
                    LinearLayout lay = (LinearLayout) neg.getParent();
                    lay.removeView(neg);
                    lay.addView(neg);
                }
                break;
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.imgProfile:
                // The camera option is added only if the device has a camera. Options are later
                // matched by their label text, not their position.
                final ArrayList<String> list = new ArrayList<>();
                if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    //if device support camera?
                    list.add(getString(R.string.profile_take_photo));
                }
                list.add(getString(R.string.profile_pick_from_gallery));
                list.add(getString(R.string.profile_cancel));
                final CharSequence[] items = list.toArray(new CharSequence[list.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // This flag is added to the activity window each time the chooser opens and is
                // never cleared here.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                builder.setTitle(getString(R.string.profile_add_photo));
                builder.setItems(items, (dialog, item) -> {
                    if (items[item].equals(getString(R.string.profile_take_photo))) {
                        // The image is cropped square, compressed to about 1024 KB, limited to
                        // 1080 by 1080, and returned in onActivityResult.
                        ImagePicker.Companion.with(this)
                                .crop((float) 1, 1)//Crop square image, its same as crop(1f, 1f)
                                .compress(1024)
                                .cameraOnly()
                                .maxResultSize(1080, 1080)
                                .start();
                    } else if (items[item].equals(getString(R.string.profile_pick_from_gallery))) {
                        ImagePicker.Companion.with(this)
                                .crop((float) 1, 1)//Crop square image, its same as crop(1f, 1f)
                                .compress(1024)
                                .galleryOnly()
                                .maxResultSize(1080, 1080)
                                .start();
                    } else if (items[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                });
                // The dialog is shown only while the activity is not finishing, because showing
                // one on a finishing activity can fail.
                if (!((Activity) getActivity()).isFinishing()) {
                    builder.show();
                }
                break;
        }
    }

    /**
     * Returns true when the given date is at or after two years from now. The month is zero-based,
     * as Calendar.set expects. For example, a date three years ahead gives true, and one a year
     * ahead gives false.
     */
    public static boolean isAfterToday(int year, int month, int day) {
        Calendar present = Calendar.getInstance();
        present.add(Calendar.YEAR, 2);
        Calendar past = Calendar.getInstance();
        past.set(year, month, day);
        return !past.before(present);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful result carrying an ImagePicker file is handled, whatever its requestCode.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                File file = ImagePicker.Companion.getFile(data);
                if (file != null) {
                    Glide.with(getActivity())
                            .load(file)
                            .into(imgProfile);

                    // The base64 value is taken from the decoded bitmap. If decoding fails, a
                    // toast is shown and selectedImage64 keeps its earlier value, even though the
                    // view shows the new file.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    if (bitmap != null) {
                        Glide.with(getActivity())
                                .load(file)
                                .into(imgProfile);
                        selectedImage64 = Constant.convertImageToBase64(bitmap);
                    } else {
                        AppUtils.showToast(getActivity(), getString(R.string.error_some_things_wrong));
                        FirebaseCrashlytics.getInstance().log(TAG + " onActivityResult => bitmap1 == null");
                    }
                }
            }
        }
        // Called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // Applied again each time the screen comes back, before super.onResume.
        Constant.setLocal(this);
        super.onResume();
    }

    /**
     * Returns the activity itself as a Context. This is used inside listeners and callbacks, where
     * `this` would refer to the anonymous class instead.
     */
    private Context getActivity() {
        return CompleteUserFullProfileAnonymousActivity.this;
    }
}
