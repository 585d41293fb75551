/*
 * Robolectric tests of the two profile-completion screens that logIn opens: the regular one
 * (email, birth date, photo) and the anonymous one (names, phone or email, birth date, photo).
 * Successful saves reach the fake server's account records and the device's SharedPrefer user,
 * then lead to SetInterestActivity. Validation tests tap save repeatedly, filling one field at a
 * time, to check each message in the order the screens check them. The birth-date picker is tested
 * around the two-year minimum age. The helpers pickPhoto and pickDate drive the chooser dialog,
 * the gallery result and the date dialog.
 */
package com.norvora.school.ui.activities;

import static com.norvora.school.AppHost.logIn;
import static com.norvora.school.AppHost.account;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.network.model.User;
import com.norvora.school.utils.SharedPrefer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

/** Job 8, profile completion: the regular and the anonymous screens save through the server and go on to the interests. */
@RunWith(RobolectricTestRunner.class)
public class CompleteProfileTest {

    /**
     * account(...) is read again after a save to see the server's changes, so it is the live
     * record; these deep copies keep its values from before the test for tearDown.
     */
    private JsonObject noor, anon;

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
        ShadowToast.reset();
        noor = account("noor").deepCopy();
        anon = account("anon").deepCopy();
    }

    /** The seed accounts go back as they were, for the other tests on this server. */
    @After
    public void tearDown() throws Exception {
        // Each saved field is written back onto the live record. Keys that the seed lacked and a
        // test added stay in place.
        for (JsonObject seed : new JsonObject[]{noor, anon}) {
            JsonObject a = account(seed.get("username").getAsString());
            seed.entrySet().forEach(e -> a.add(e.getKey(), e.getValue()));
        }
    }

    /** Taps the photo, picks "gallery" and answers the ImagePicker's request with a picture file. */
    private static void pickPhoto(Activity screen) throws Exception {
        screen.findViewById(R.id.imgProfile).performClick();
        // The chooser is the latest AlertDialog, and its gallery entry is found by its string, not
        // by a fixed position.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = java.util.Arrays.asList(shadowOf(chooser).getItems());
        shadowOf(chooser).clickOnItem(items.indexOf(screen.getString(R.string.profile_pick_from_gallery)));
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        // The same request is also taken off the application's started-activity queue. Later
        // assertNull checks on that queue therefore see only what comes after it.
        assertEquals(asked.intent, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A real 40×40 PNG is written to the cache, so the file Uri handed back as the picked
        // image can be opened and decoded.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** Taps the birth date and sets this date in its picker; returns the toast it gave, if any. */
    private static String pickDate(Activity screen, int year, int month, int day) {
        // The toast record is cleared first, so a null result means this pick raised no toast.
        ShadowToast.reset();
        screen.findViewById(R.id.etDob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, for example Calendar.MAY is 4. The date is set on the dialog
        // directly and then confirmed with the positive button.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any toast or field update posted by the confirm run before
        // the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String error(Activity screen, int id) {
        // A field with no error gives the string "null", which never equals a message resource.
        return String.valueOf(((EditText) screen.findViewById(id)).getError());
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void aRegularProfileSavesEmailBirthDateAndPhotoThenGoesToInterests() throws Exception {
        Activity screen = logIn("noor");
        assertEquals(CompleteUserProfileRegulerActivity.class, screen.getClass());
        // Edits start only once the loading dialog has closed, within 5000 ms.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.idleUntil(() -> !loading.isShowing(), 5000));

        pickPhoto(screen);
        type(screen, R.id.etEmail, "noor.parent@example.com");
        // A null result means the chosen date raised no age-limit toast.
        assertNull(pickDate(screen, 2018, Calendar.MAY, 9));
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals(SetInterestActivity.class, AppHost.next(5000).getClass());

        JsonObject saved = account("noor");
        assertEquals("noor.parent@example.com", saved.get("email").getAsString());
        // The picked month 4 (Calendar.MAY) is stored as 05 in the yyyy-MM-dd string, so the month
        // is shifted by one when saved.
        assertEquals("2018-05-09", saved.get("birthdate").getAsString());
        // The stored photo path contains "photos/" followed by this account's id, 4, the same id
        // saveAccount uses for it below.
        assertTrue(saved.get("photo").getAsString().contains("photos/4-"));
        assertEquals("noor.parent@example.com", new SharedPrefer(screen).getUser().getEmail());
    }

    @Test
    public void anAnonymousProfileSavesNamesPhoneBirthDateAndPhotoThenGoesToInterests() throws Exception {
        // The device's network is Jordan's: the picker starts on +962, and the number goes with it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso("jo");
        Activity screen = logIn("anon");
        assertEquals(CompleteUserFullProfileAnonymousActivity.class, screen.getClass());

        pickPhoto(screen);
        type(screen, R.id.etFirstName, "Adam");
        type(screen, R.id.etLastName, "Fares");
        type(screen, R.id.etMobile, "791234567");
        assertNull(pickDate(screen, 2017, Calendar.MARCH, 9));
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals(SetInterestActivity.class, AppHost.next(5000).getClass());

        JsonObject saved = account("anon");
        assertEquals("Adam", saved.get("firstname").getAsString());
        assertEquals("Fares", saved.get("lastname").getAsString());
        // The saved mobile is the +962 dial code followed directly by the typed digits.
        assertEquals("+962791234567", saved.get("mobile").getAsString());
        assertEquals("2017-03-09", saved.get("birthdate").getAsString());
        assertTrue(saved.get("photo").getAsString().contains("photos/5-"));
        User user = new SharedPrefer(screen).getUser();
        assertEquals("Adam", user.getFirstname());
        assertEquals(screen.getString(R.string.info_updated_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachInvalidFieldOfTheAnonymousScreenGetsItsMessage() throws Exception {
        Activity screen = logIn("anon");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals(screen.getString(R.string.student_photo_must_be_set), ShadowToast.getTextOfLatestToast());

        pickPhoto(screen);
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals(screen.getString(R.string.first_name_needs_to_be_filled), error(screen, R.id.etFirstName));
        type(screen, R.id.etFirstName, "Adam");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals(screen.getString(R.string.last_name_needs_to_be_filled), error(screen, R.id.etLastName));
        type(screen, R.id.etLastName, "Fares");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals(screen.getString(R.string.invalid_phone_number), error(screen, R.id.etMobile));

        // By email instead of a phone.
        screen.findViewById(R.id.radioEmail).performClick();
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals(screen.getString(R.string.need_to_fill_email), error(screen, R.id.etEmail));
        // "adam@" has no domain and gets the valid-email message, not the empty one.
        type(screen, R.id.etEmail, "adam@");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals(screen.getString(R.string.need_to_fill_valid_email), error(screen, R.id.etEmail));
        type(screen, R.id.etEmail, "adam@example.com");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals(screen.getString(R.string.need_to_fill_date_of_birth), error(screen, R.id.etDob));

        // After a short idle, nothing has been started and the server's first name still holds its
        // seed value, so no failed attempt reached the server.
        AppHost.idleUntil(() -> false, 300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", account("anon").get("firstname").getAsString());
    }

    @Test
    public void eachInvalidFieldOfTheRegularScreenGetsItsMessage() throws Exception {
        // A regular account saved on the device without a photo yet.
        User user = AppHost.saveAccount("4", "noor", "tok-noor-9c4a");
        user.setFirstname("Noor");
        user.setLastname("Saleh");
        user.setPhoto("");
        new SharedPrefer(RuntimeEnvironment.getApplication()).setUser(user);
        Activity screen = Robolectric.buildActivity(CompleteUserProfileRegulerActivity.class,
                new Intent().putExtra("mode", "complete")).setup().get();

        screen.findViewById(R.id.btnSave).performClick();
        assertEquals(screen.getString(R.string.student_photo_must_be_set), ShadowToast.getTextOfLatestToast());
        pickPhoto(screen);
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals(screen.getString(R.string.need_to_fill_email), error(screen, R.id.etEmail));
        // "noor@example" has no dot after the domain and still counts as not valid.
        type(screen, R.id.etEmail, "noor@example");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals(screen.getString(R.string.need_to_fill_valid_email), error(screen, R.id.etEmail));
        type(screen, R.id.etEmail, "noor@example.com");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals(screen.getString(R.string.need_to_fill_date_of_birth), error(screen, R.id.etDob));

        AppHost.idleUntil(() -> false, 300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", account("noor").get("email").getAsString());
    }

    @Test
    public void theBirthDatePickerRefusesAChildUnderTwoOnBothScreens() throws Exception {
        // Both screens share the same limit: today minus two years. One day later than the limit
        // is refused with the age-limit toast and leaves the field empty. One day earlier is
        // accepted and shown as yyyy-MM-dd. The limit day itself is not tried.
        for (String username : new String[]{"noor", "anon"}) {
            Activity screen = logIn(username);
            Calendar limit = Calendar.getInstance();
            limit.add(Calendar.YEAR, -2);

            Calendar tooYoung = (Calendar) limit.clone();
            tooYoung.add(Calendar.DAY_OF_MONTH, 1);
            assertEquals(username, screen.getString(R.string.age_limit),
                    pickDate(screen, tooYoung.get(Calendar.YEAR), tooYoung.get(Calendar.MONTH), tooYoung.get(Calendar.DAY_OF_MONTH)));
            assertEquals("", ((EditText) screen.findViewById(R.id.etDob)).getText().toString());

            Calendar oldEnough = (Calendar) limit.clone();
            oldEnough.add(Calendar.DAY_OF_MONTH, -1);
            assertNull(pickDate(screen, oldEnough.get(Calendar.YEAR), oldEnough.get(Calendar.MONTH), oldEnough.get(Calendar.DAY_OF_MONTH)));
            // %tF in Locale.US prints yyyy-MM-dd with Western digits, which is the field's
            // expected format.
            assertEquals(String.format(java.util.Locale.US, "%tF", oldEnough), ((EditText) screen.findViewById(R.id.etDob)).getText().toString());
        }
    }
}
