/*
 * Collects a signed-in user's profile photo, email and birth date, then uploads them to complete
 * or edit the profile. onCreate reads the launch extras, then binds the views and loads the stored
 * User, then pre-fills the form from that User. Photos picked with the camera or gallery, or
 * downloaded from the stored photo URL, end up in selectedImage64 as Base64 text. Clicks go
 * through a single onClick switch: validate() guards updateProfile(), and on success
 * updateProfile() writes the User back to SharedPrefer and to User.updateUser. It then either
 * returns RESULT_OK or continues to SetInterestActivity.
 */
package com.norvora.school.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.norvora.school.R;
import com.norvora.school.network.ApiClient;
import com.norvora.school.network.ApiInterface;
import com.norvora.school.network.model.CompleteProfileanonymousResponse;
import com.norvora.school.network.model.User;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.bumptech.glide.Glide;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for its own views, so every click is routed through the view-id
 * switch in onClick.
 */
public class CompleteUserProfileRegulerActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = CompleteUserProfileRegulerActivity.class.getName();
    private ImageView imgBack;
    private CircleImageView imgProfile;
    /**
     * Boolean extra read in getIntentData; when true, a successful save or the back arrow finishes
     * with a result code instead of moving on to SetInterestActivity.
     */
    public static final String KEY_IS_EDIT = "isEdit";
    private EditText etEmail, etDob;
    private PlaySound playSound;
    private SharedPrefer sharedPrefer;
    private User user;
    private ApiInterface apiInterface;
    /**
     * Base64 of the chosen photo, filled by onActivityResult or fetchBase64Image; validate()
     * rejects the form while it is null or empty, so a user with no stored photo must pick one
     * before saving.
     */
    private String selectedImage64 = "";
    /**
     * Off-screen picker used only to hold the last chosen birth date; when non-null its date
     * overrides myCalendar's as the date dialog's start date.
     */
    private DatePicker datepicker;
    /**
     * Shared by every date dialog opened from etDob, so it keeps the last date the user set
     * between openings.
     */
    private final Calendar myCalendar = Calendar.getInstance();
    private boolean isEdit = false;
    /**
     * Launch extra; the value "complete" (any case) hides the back arrow and both links.
     * getStringExtra leaves it null when extras exist but lack "mode", hence the null check in
     * findViewById.
     */
    private String mode ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.setLocal(this);
        setContentView(R.layout.activity_complete_user_profile_regular);
        // The extras must be read before findViewById, because findViewById uses mode to hide
        // views.
        getIntentData();
        findViewById();
        // Runs last because it needs both the User loaded in findViewById and the bound EditTexts.
        setUiData();

    }

    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            isEdit = getIntent().getExtras().getBoolean(KEY_IS_EDIT);
            mode = getIntent().getStringExtra("mode");
        }
    }

    /**
     * Does nothing when no User is stored. Without a photo it only pre-fills the fields and seeds
     * datepicker from the saved birth date, for example "2015-03-07" gives year 2015, month index
     * 2, day 7. With a photo it also downloads the image so that selectedImage64 is filled.
     */
    private void setUiData() {
        if (user != null) {
            if (user.getPhoto() == null || user.getPhoto().isEmpty()) {
                etDob.setText(user.getBirthdate());
                etEmail.setText(user.getEmail());
               datepicker= new DatePicker(getActivity());
                if (!etDob.getText().toString().isEmpty()) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    // A birth date that does not parse as yyyy-MM-dd is only logged, leaving
                    // datepicker at its default date.
                    try {
                        Date mDate = dateFormat.parse(etDob.getText().toString());
                        Calendar c = Calendar.getInstance();
                        c.setTime(mDate);
                        datepicker.init(c.get(Calendar.YEAR),c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "setUiData: "+e );
                    }
                }
            } else {
                etDob.setText(user.getBirthdate());
                etEmail.setText(user.getEmail());
                fetchBase64Image(user.getPhoto());
            }
        }
    }

    /**
     * Besides binding views, this creates the click sound, the preferences wrapper, the stored
     * User and the API client that later methods depend on.
     */
    private void findViewById() {
        playSound = new PlaySound(getActivity());
        playSound.loadClickSound();
        sharedPrefer = new SharedPrefer(this);
        user = sharedPrefer.getUser();

        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        LinearLayout layoutMain = findViewById(R.id.layoutMain);
        if (Constant.isArabicLocal(this))
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.profile_personly));
        tvTitle.setTypeface(AppUtils.getAppFont(this, APPFONT.TITLE));

        TextView tvProfilePhoto = findViewById(R.id.tvProfilePhoto);
        tvProfilePhoto.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));

        TextView tvDOB = findViewById(R.id.tvDOB);
        tvDOB.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        TextView tvDOBhint = findViewById(R.id.tvDOBhint);
        tvDOBhint.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));

        TextView txtInterests = findViewById(R.id.txtInterests);
        txtInterests.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        TextView txtSensitivities = findViewById(R.id.txtSensitivities);
        txtSensitivities.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));

        TextView tvEmail = findViewById(R.id.tvEmail);
        tvEmail.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        etEmail = findViewById(R.id.etEmail);
        etEmail.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        etDob = findViewById(R.id.etDob);
        etDob.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        etDob.setOnClickListener(this);
        etEmail = findViewById(R.id.etEmail);
        etEmail.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        Button btnSave = findViewById(R.id.btnSave);
        btnSave.setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));

        imgBack = findViewById(R.id.imgBack);
        // Rotation 0 in Arabic layout and 180 otherwise, so that the same arrow image points
        // toward the start edge in either direction.
        if (Constant.isArabicLocal(this))
           imgBack.setRotation(0);
        else
            imgBack.setRotation(180);

        if(mode!=null && mode.equalsIgnoreCase("complete")){
            imgBack.setVisibility(View.GONE);
            txtInterests.setVisibility(View.GONE);
            txtSensitivities.setVisibility(View.GONE);
        }
        imgBack.setOnClickListener(this);
        imgProfile = findViewById(R.id.imgProfile);
        imgProfile.setOnClickListener(this);
    }

    /**
     * Checks in a fixed order and stops at the first failure, so only one message shows: photo
     * (toast), then empty email, then email format, then blank birth date (field errors with
     * focus).
     */
    private boolean validate() {
        if (selectedImage64 == null) {
            Toast.makeText(this,getString(R.string.student_photo_must_be_set),Toast.LENGTH_SHORT).show();
            return false;
        }else if (selectedImage64.equals("")) {
            Toast.makeText(this,getString(R.string.student_photo_must_be_set),Toast.LENGTH_SHORT).show();
            return false;
        }else if (etEmail.getText().toString().isEmpty()) {
            etEmail.setError(getString(R.string.need_to_fill_email));
            etEmail.requestFocus();
            return false;
        }else if (!AppUtils.isValidEmail(etEmail.getText().toString())) {
            etEmail.setError(getString(R.string.need_to_fill_valid_email));
            etEmail.requestFocus();
            return false;
        }else if(etDob.getText().toString().trim().isEmpty()){
            etDob.setError(getString(R.string.need_to_fill_date_of_birth));
            etDob.requestFocus();
            return false;
        }else {
            return true;
        }
    }

    /**
     * Sends the user id, the email, the birth date text and the Base64 photo as plain-text parts.
     * The progress dialog shown here is hidden on every response and failure path. Without a
     * network connection the method returns after a toast, and nothing is sent.
     */
    private void updateProfile() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            return;
        }
        AppUtils.showCustomProgressDialog(getActivity(), false);
        AppUtils.hideKeyboard(this);
        apiInterface.completeProfileRegular("user", "completeProfile", "json",
                RequestBody.create(MediaType.parse("text/plain"), user.getUserid()),
                RequestBody.create(MediaType.parse("text/plain"), etEmail.getText().toString()),
                RequestBody.create(MediaType.parse("text/plain"), etDob.getText().toString()),
                RequestBody.create(MediaType.parse("text/plain"), selectedImage64))
                .enqueue(new Callback<CompleteProfileanonymousResponse>() {
                    @Override
                    public void onResponse(Call<CompleteProfileanonymousResponse> call, Response<CompleteProfileanonymousResponse> response) {
                        AppUtils.hideCustomProgressDialog();
                        if (response.body() != null) {
                            try {
                                // Only reached with a non-null body; any code other than 200 or
                                // 201 is logged and reported as a generic error.
                                if(response.code()!=200 && response.code()!=201){
                                    FirebaseCrashlytics.getInstance().log(TAG+" updateProfile => onResponse => response.code() != 200");
                                    AppUtils.showToast(getActivity(),getString(R.string.error_some_things_wrong));
                                }else{
                                    CompleteProfileanonymousResponse profileResponse = response.body();
                                    // A result other than Constant.SUCCESS just closes the
                                    // progress dialog, and the form stays open unchanged.
                                    if (profileResponse.getResult().equalsIgnoreCase(Constant.SUCCESS)) {
                                        user.setPhoto(profileResponse.getImage());
                                        user.setEmail(etEmail.getText().toString());
                                        user.setBirthdate(etDob.getText().toString());
                                        // Decodes the uploaded Base64 back into a bitmap and saves
                                        // it as the local profile file; the stored value is the
                                        // file path, or "" if saving failed.
                                        user.setBase64Profile(saveProfilePic(Constant.convertBase64ToImage(selectedImage64)));
                                        // Writes the User both to preferences and through
                                        // User.updateUser, so both copies hold the new photo URL,
                                        // email, birth date and local picture path.
                                        sharedPrefer.setUser(user);
                                        User.updateUser(getActivity(), user);
                                        if (isEdit) {
                                            Intent returnIntent = new Intent();
                                            setResult(RESULT_OK, returnIntent);
                                            finish();
                                            AppUtils.showToast(getActivity(), getString(R.string.info_updated_successfully));
                                        }else {
                                            startActivity(new Intent(getActivity(), SetInterestActivity.class));
                                            finish();
                                        }
                                    }
                                }
                            }catch (Exception exception){
                                FirebaseCrashlytics.getInstance().log(TAG+" updateProfile => onResponse => "+exception.getLocalizedMessage());
                                AppUtils.showToast(getActivity(),getString(R.string.error_some_things_wrong));
                                exception.printStackTrace();
                            }
                            AppUtils.hideCustomProgressDialog();
                        } else {
                            FirebaseCrashlytics.getInstance().log(TAG+" updateProfile => response.body() == null =>");
                            AppUtils.hideCustomProgressDialog();
                            AppUtils.showToast(getActivity(),getString(R.string.error_some_things_wrong));
                        }
                    }

                    @Override
                    public void onFailure(Call<CompleteProfileanonymousResponse> call, Throwable t) {
                        AppUtils.hideCustomProgressDialog();
                        FirebaseCrashlytics.getInstance().log(TAG+" updateProfile => onFailure => "+t.getLocalizedMessage());
                        AppUtils.showToast(getActivity(),getString(R.string.error_some_things_wrong));
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                playSound.playSound(0);
                if (validate()) {
                    updateProfile();
                }
                break;
            case R.id.etDob:
                // Starts the dialog from the date already in the field when it parses; otherwise
                // myCalendar keeps its earlier value, which is the current time on the first
                // opening.
                Date date = AppUtils.getDateFromString(etDob.getText().toString());
                if(date != null){
                    myCalendar.setTime(date);
                }

                DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Dialog,  new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // A date later than exactly two years before now is rejected with a toast
                        // and the field is left as it was, so a child picked as one year old never
                        // reaches etDob.
                        Calendar twoYearsBefore = new GregorianCalendar();
                        twoYearsBefore.add(Calendar.YEAR, -2);
                        if (twoYearsBefore.before(myCalendar)) {
                            Toast.makeText(getActivity(), getString(R.string.age_limit), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // Keeps the accepted date in datepicker so that the next opening
                            // starts on it through updateDate below.
                            datepicker= new DatePicker(getActivity());
                            datepicker.init(year,monthOfYear, dayOfMonth,null);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            etDob.setText(simpleDateFormat.format(myCalendar.getTime()));
                        }
                    }
                }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                if(datepicker != null){
                    mDatePicker.updateDate(datepicker.getYear(),datepicker.getMonth(),datepicker.getDayOfMonth());
                }
                mDatePicker.show();
                // Move the negative button to the end of the button row
                Button nbutton = mDatePicker.getButton(DialogInterface.BUTTON_NEGATIVE);
                ViewParent parent = nbutton.getParent();
                if (parent instanceof LinearLayout) {
                    LinearLayout buttonLayout = (LinearLayout) parent;
                    buttonLayout.removeView(nbutton);
                    buttonLayout.addView(nbutton);
                }
                break;
            case R.id.imgProfile:
                playSound.playSound(0);
                final ArrayList<CharSequence> options = new ArrayList<>();
                final PackageManager pm = getApplicationContext().getPackageManager();
                // Offers "take photo" only on devices with a camera, so the item positions shift;
                // the handler below therefore compares the item text, not its index.
                if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    options.add(getString(R.string.profile_take_photo));
                }
                options.add(getString(R.string.profile_pick_from_gallery));
                options.add(getString(R.string.profile_cancel));

                CharSequence[] items = options.toArray(new CharSequence[options.size()]);
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                builder.setTitle(getString(R.string.profile_add_photo));
                builder.setItems(items, (dialog, item) -> {
                    if (items[item].equals(getString(R.string.profile_take_photo))) {
                        // Both picker branches crop to a 1:1 square, compress to about 1024 KB and
                        // cap the size at 1080 x 1080; the result comes back in onActivityResult.
                        ImagePicker.Companion.with(this)
                                .crop(1f, 1f)//Crop image(Optional)
                                .compress(1024)            //Final image size will be less than 1 MB(Optional)
                                .cameraOnly()
                                .maxResultSize(1080, 1080)    //Final image resolution will be less than 1080 x 1080(Optional)
                                .start();
                    } else if (items[item].equals(getString(R.string.profile_pick_from_gallery))) {
                        ImagePicker.Companion.with(this)
                                .crop(1f, 1f)
                                .compress(1024)
                                .galleryOnly()
                                .maxResultSize(1080, 1080) //Final image resolution will be less than 1080 x 1080(Optional)
                                .start();

                    } else if (items[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            case R.id.imgBack:
                playSound.playSound(0);
                // When editing, the caller gets RESULT_CANCELED so it knows nothing was saved.
                if (isEdit) {
                    setResult(RESULT_CANCELED, new Intent());
                    finish();
                }else
                    onBackPressed();
                break;
            case R.id.txtInterests:
                playSound.playSound(0);
                startActivity(new Intent(getActivity(),SetInterestActivity.class));
                finish();
                break;
            case R.id.txtSensitivities:
                playSound.playSound(0);
                startActivity(new Intent(getActivity(),SetSensitivitiesActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            File file = ImagePicker.Companion.getFile(data);
            if (file != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if(bitmap!=null){
                    Glide.with(this)
                            .load(file)
                            .into(imgProfile);
                    // The Base64 is built from the decoded bitmap, not from the raw file bytes.
                    selectedImage64 = Constant.convertImageToBase64(bitmap);
                }else{
                    AppUtils.showToast(this,getString(R.string.error_some_things_wrong));
                    FirebaseCrashlytics.getInstance().log(TAG+" onActivityResult => bitmap1 == null");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the stored profile photo so that a user who already has one can save without picking a
     * new one. Without a network connection the activity finishes instead of leaving the form
     * without a photo.
     */
    private void fetchBase64Image(String photoUrl) {
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showToast(this, getString(R.string.check_internet));
            finish();
            return;
        }
        AppUtils.showCustomProgressDialog(this, false);
        
        final Long unixtime = System.currentTimeMillis() / 1000L;

        String path1 = photoUrl;
        path1 = AppUtils.safeCDNURL(path1);

        // Appends the current Unix time in seconds as a query parameter, so the URL changes from
        // one second to the next and no cached copy of an older photo is served.
        path1+= "?t="+unixtime.toString();

        apiInterface.fetchBase64Image(path1).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()){
                        if(response.body()!=null){
                            Bitmap bm = BitmapFactory.decodeStream(response.body().byteStream());
                            // Saves the download as the user's local profile file, then builds
                            // selectedImage64 from that saved path.
                            String base64Profile = saveProfilePic(bm);
                            selectedImage64 = Constant.getImageBase64(base64Profile);
                            Glide.with(CompleteUserProfileRegulerActivity.this)
                                    .load(bm)
                                    .skipMemoryCache(true)
                                    .into(imgProfile);
                            AppUtils.hideCustomProgressDialog();
                        } else {
                            FirebaseCrashlytics.getInstance().log(TAG+" fetchBase64Image => response.body()==null");
                            AppUtils.hideCustomProgressDialog();
                            AppUtils.showToast(getActivity(),getString(R.string.error_some_things_wrong));
                        }
                    } else {
                        FirebaseCrashlytics.getInstance().log(TAG+" onResponse => !response.isSuccessful()");
                        AppUtils.hideCustomProgressDialog();
                        AppUtils.showToast(getActivity(),getString(R.string.error_some_things_wrong));
                    }

                } catch (Exception e) {
                    AppUtils.hideCustomProgressDialog();
                    FirebaseCrashlytics.getInstance().log(TAG+"Unable to load image");
                    AppUtils.showToast(getActivity(),getString(R.string.error_some_things_wrong));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AppUtils.hideCustomProgressDialog();
                AppUtils.showToast(getActivity(),getString(R.string.error_some_things_wrong));
                FirebaseCrashlytics.getInstance().log(TAG+" fetchBase64Image => onFailure => "+t.getLocalizedMessage());
            }
        });
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named IMG-<userid>.jpg, so each user has one file
     * that is replaced on every save. The file goes in the app's external Downloads folder when
     * storage is mounted and that folder exists, and in the public Downloads folder otherwise. It
     * returns the absolute path, or "" if writing throws.
     */
    private String saveProfilePic(Bitmap bm){
        File file;
        boolean hasExternalFilesDir = false;

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) && getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null)
            hasExternalFilesDir = true;

        if (hasExternalFilesDir)
            file = new File(Objects.requireNonNull(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)).getPath() + "/" + "IMG-" + user.getUserid() + ".jpg");
        else
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + "IMG-" + user.getUserid() + ".jpg");
        try {
            if(file.exists()){
                file.delete();
            }
            // Try-with-resources closes the stream even when compress throws.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.d(TAG, "File not found: " + e.getMessage());
        }
        return "";
    }

    @Override
    protected void onDestroy() {
        // Frees the sound pool created in findViewById.
        playSound.releaseSoundPool();
        super.onDestroy();
    }

    /**
     * Gives the anonymous callbacks a way to reach the activity, where "this" would refer to the
     * callback object.
     */
    private Context getActivity() {
        return this;
    }

    @Override
    protected void onResume() {
        // Applies the app locale again on every resume, before the superclass runs, so text loaded
        // later uses the chosen language.
        Constant.setLocal(this);
        super.onResume();
    }
}
