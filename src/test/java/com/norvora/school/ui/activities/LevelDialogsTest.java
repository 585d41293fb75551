/*
 * Checks two profile dialogs against the test server: the years-of-study dialog that HomeActivity
 * shows after login for an account with none, and the level dialog that LeavingReason opens on
 * start. Each test logs in through LoginActivityNew, builds HomeActivity directly, and, where
 * needed, taps Home's menu to reach LeavingReason. The answers are read back from the server's
 * account records. For that reason, setUp snapshots the two fields the dialogs change for every
 * seeded account, and tearDown writes them back. Native graphics mode gives AppHost.screenshot
 * real rendering of the dialog windows.
 */
package com.norvora.school.ui.activities;

import static com.norvora.school.AppHost.account;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.utils.CustomCheckYosDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

/** Job 13: the years-of-study dialog (updateyos) and the level dialog hosted by LeavingReason (updatelevel). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class LevelDialogsTest {

    /**
     * Only these two account fields are restored after each test, because they are the ones the
     * dialogs write.
     */
    private static final String[] FIELDS = {"_yos", "_level"};
    /**
     * Holds one snapshot per entry of USERS, at the same index.
     */
    private final JsonObject[] seeds = new JsonObject[3];
    private static final String[] USERS = {"sara", "omar", "noor"};

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
        ShadowToast.reset();
        for (int i = 0; i < USERS.length; i++) {
            // deepCopy keeps each snapshot unchanged when the server's record is written later.
            seeds[i] = account(USERS[i]).deepCopy();
        }
    }

    @After
    public void tearDown() throws Exception {
        for (int i = 0; i < USERS.length; i++) {
            for (String field : FIELDS) {
                // JsonObject.add replaces the property, putting the seeded value back, including
                // an empty string for an account that had none.
                account(USERS[i]).add(field, seeds[i].get(field));
            }
        }
    }

    /** Logs in (the account is then the one on the device) and opens HomeActivity. */
    private static Activity home(String username) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsernameField)).setText(username);
        ((EditText) login.findViewById(R.id.etPasswordField)).setText(username + "123");
        // Every seeded password is the username followed by 123.
        login.findViewById(R.id.loginButton).performClick();
        // getNextStartedActivity consumes the screen that login starts without setting it up;
        // HomeActivity is then built directly instead of following that route.
        assertTrue(AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null, 5000));
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** HomeActivity's "level" entry opens LeavingReason, which shows the level dialog at once. */
    private static FragmentActivity leavingReason(Activity home) throws Exception {
        RecyclerView menu = home.findViewById(R.id.rvNavigation);
        // Entry 10 can lie below the visible rows, and it has a view holder only once it is laid
        // out, so the method scrolls and waits first.
        menu.scrollToPosition(10);
        assertTrue(AppHost.idleUntil(() -> menu.findViewHolderForAdapterPosition(10) != null, 5000));
        menu.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.layoutMain).performClick();
        // LeavingReason shows the level dialog as soon as it starts, so getting the activity is
        // enough to reach the dialog.
        FragmentActivity host = (FragmentActivity) AppHost.next(5000);
        assertEquals(LeavingReason.class, host.getClass());
        return host;
    }

    private static Dialog dialogOf(FragmentActivity host) {
        // Takes the first fragment as the level DialogFragment, which relies on it being the only
        // fragment LeavingReason has added.
        return ((DialogFragment) host.getSupportFragmentManager().getFragments().get(0)).getDialog();
    }

    /** Opens the level list and taps this value in it, as the popup's list does. */
    private static void chooseLevel(Dialog dialog, String value) throws Exception {
        View field = dialog.findViewById(R.id.layoutAge);
        // The click makes the field's listener prepare its popup, which is then found inside that
        // listener rather than on screen.
        field.performClick();
        // mListenerInfo and mOnClickListener are View's internal fields; reflection reaches the
        // click listener that the dialog set.
        Object opener = ReflectionHelpers.getField(ReflectionHelpers.getField(field, "mListenerInfo"), "mOnClickListener");
        PopupMenu popup = null;
        // Scans every declared field of the listener and keeps the last one that holds a
        // PopupMenu.
        for (Field f : opener.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            if (f.get(opener) instanceof PopupMenu) {
                popup = (PopupMenu) f.get(opener);
            }
        }
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            // Titles are compared as plain text, so value must equal the displayed label; if
            // nothing matches, no level is chosen.
            if (item.getTitle().toString().equals(value)) {
                ((MenuBuilder) popup.getMenu()).performItemAction(item, 0);
            }
        }
    }

    @Test
    public void theYearsOfStudyAreAskedWhenUnsetAndSent() throws Exception {
        // noor has no years of study yet.
        Activity home = home("noor");
        // The wait is on the dialog's type, because another dialog could be the latest one shown
        // after login.
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomCheckYosDialog, 5000));
        CustomCheckYosDialog dialog = (CustomCheckYosDialog) ShadowDialog.getLatestDialog();
        NumberPicker years = dialog.findViewById(R.id.pickerYear);
        // The picker starts at 1, and the label at getMaxValue reads 12 Years, so the choices run
        // up to twelve.
        assertEquals(1, years.getValue());
        assertEquals("12 Years", years.getDisplayedValues()[years.getMaxValue()]);

        // Picking 4 is sent as the string 4, which is what the record check below reads.
        years.setValue(4);
        dialog.findViewById(R.id.btnDone).performClick();
        assertTrue(AppHost.idleUntil(() -> !dialog.isShowing(), 5000));
        // Success is reported by a toast that is checked only after the dialog has closed.
        assertEquals(home.getString(R.string.info_updated_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("4", account("noor").get("_yos").getAsString());
    }

    @Test
    public void cancelSendsNothingAndAnAccountWithYearsIsNotAsked() throws Exception {
        home("noor");
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomCheckYosDialog, 5000));
        CustomCheckYosDialog dialog = (CustomCheckYosDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnCancel).performClick();
        // Cancel closes at once without a request, so no wait is needed, and the record keeps its
        // empty value.
        assertFalse(dialog.isShowing());
        assertEquals("", account("noor").get("_yos").getAsString());

        // Clears the recorded dialogs so that only those shown for the second login are checked.
        ShadowDialog.reset();
        home("sara");
        // A condition that never holds makes idleUntil idle for the full second, which gives any
        // dialog time to appear.
        AppHost.idleUntil(() -> false, 1000);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomCheckYosDialog));
    }

    @Test
    public void theChosenLevelIsSentAndItsSuccessPanelShows() throws Exception {
        FragmentActivity leaving = leavingReason(home("sara"));
        Dialog dialog = dialogOf(leaving);
        chooseLevel(dialog, "7");
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertTrue(AppHost.idleUntil(() -> dialog.findViewById(R.id.layoutSuccess).getVisibility() == View.VISIBLE, 5000));
        // The details panel turns INVISIBLE rather than GONE while the success panel shows.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.layoutDetails).getVisibility());
        assertEquals("Thank you, your level was saved.", ((TextView) dialog.findViewById(R.id.txtSubmittedLevel)).getText().toString());
        AppHost.screenshot(dialog.getWindow(), "level-en");
        // An English account gives its level as years of study.
        assertEquals("7", account("sara").get("_yos").getAsString());

        // The result is already OK before Close is tapped; tapping Close then finishes
        // LeavingReason.
        assertEquals(Activity.RESULT_OK, shadowOf(leaving).getResultCode());
        dialog.findViewById(R.id.txtClose).performClick();
        // Finishing can happen on a later looper pass, so the test idles up to two seconds before
        // asserting.
        AppHost.idleUntil(leaving::isFinishing, 2000);
        assertTrue(leaving.isFinishing());
    }

    @Test
    public void aRefusalThatComesAfterTheDialogIsClosedStillShowsItsMessage() throws Exception {
        Dialog dialog = dialogOf(leavingReason(home("omar")));
        // Submits with no level chosen and closes straight away, so the refusal arrives after the
        // dialog is gone and must still produce its toast.
        dialog.findViewById(R.id.btnSubmit).performClick();
        dialog.findViewById(R.id.txtClose).performClick();
        assertTrue(AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals(dialog.getContext().getString(R.string.error_some_things_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anArabicAccountSendsAnAgeAndNoChoiceIsRefused() throws Exception {
        Dialog dialog = dialogOf(leavingReason(home("omar")));
        AppHost.screenshot(dialog.getWindow(), "level-ar-details");
        // With no level chosen the server refuses; the test waits for the toast, and the success
        // panel must stay GONE.
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertTrue(AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals(View.GONE, dialog.findViewById(R.id.layoutSuccess).getVisibility());

        // After the refusal the same dialog stays usable, so a second submit with 9 chosen goes
        // through.
        chooseLevel(dialog, "9");
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertTrue(AppHost.idleUntil(() -> dialog.findViewById(R.id.layoutSuccess).getVisibility() == View.VISIBLE, 5000));
        // For this account the choice lands in _level and _yos stays empty, the opposite of the
        // English account.
        assertEquals("9", account("omar").get("_level").getAsString());
        AppHost.screenshot(dialog.getWindow(), "level-ar");
        assertEquals("", account("omar").get("_yos").getAsString());
    }
}
