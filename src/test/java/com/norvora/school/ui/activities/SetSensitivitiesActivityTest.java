/*
 * Tests for the sensitivities screen, which follows interests for an account that has none yet.
 * tap() compares the latest dialog before and after a click to tell whether the row opened its
 * CustomInfoDialog, and returns null when it didn't. The tests check the saved ids, the background
 * volume set by the music item, the "-1" sent when nothing is chosen, and that a refused save
 * takes the progress dialog down. ziad's server sensitivities are read before each test and
 * restored after it.
 */
package com.norvora.school.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.network.model.User;
import com.norvora.school.utils.CustomInfoDialog;
import com.norvora.school.utils.SharedPrefer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 10, sensitivities: the list shows, a chosen item is explained, the choices are saved and ProcessingActivity follows. */
@RunWith(RobolectricTestRunner.class)
public class SetSensitivitiesActivityTest {

    /**
     * ziad's sensitivities string on the server, restored in tearDown.
     */
    private String seed;

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
        seed = AppHost.account("ziad").get("sensitivities").getAsString();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.account("ziad").addProperty("sensitivities", seed);
    }

    /** Logs in as "ziad", who has interests but no sensitivities; the app opens this screen. */
    private static Activity logInZiad() throws Exception {
        Activity screen = AppHost.logIn("ziad");
        assertEquals(SetSensitivitiesActivity.class, screen.getClass());
        RecyclerView list = screen.findViewById(R.id.rvSensitivities);
        // The server gives six rows; waiting for all six lets row() find a view holder at every
        // position.
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 6, 5000));
        return screen;
    }

    private static View row(Activity screen, int position) {
        // The view holder is null for a row that has no view; logInZiad's wait makes sure all six
        // exist.
        return ((RecyclerView) screen.findViewById(R.id.rvSensitivities)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row; a newly chosen one opens its explanation, closed here with its button. */
    private static CustomInfoDialog tap(Activity screen, int position) {
        Dialog before = ShadowDialog.getLatestDialog();
        row(screen, position).findViewById(R.id.layoutMain).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        // Comparing by identity means an earlier dialog isn't taken for a new one; a new dialog of
        // any other class also gives null.
        return shown != before && shown instanceof CustomInfoDialog ? (CustomInfoDialog) shown : null;
    }

    @Test
    public void theChosenSensitivitiesAreExplainedSavedAndProcessingFollows() throws Exception {
        Activity screen = logInZiad();
        assertEquals("Scary stories", ((TextView) row(screen, 0).findViewById(R.id.tvName)).getText().toString());

        // Choosing row 0 opens an explanation whose title and message come from the server.
        CustomInfoDialog info = tap(screen, 0);
        assertEquals("Scary stories", ((TextView) info.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Stories with monsters or the dark are hidden.", ((TextView) info.findViewById(R.id.txtMessage)).getText().toString());
        info.findViewById(R.id.btnSubmit).performClick();
        assertFalse(info.isShowing());
        // Once the explanation is closed, row 0 shows its notAllowed mark.
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.notAllowed).getVisibility());
        // Row 4 is chosen as well, and its dialog is dismissed directly; rows 0 and 4 are saved as
        // "1,5".
        tap(screen, 4).dismiss();

        screen.findViewById(R.id.btnContinue).performClick();
        assertEquals(ProcessingActivity.class, AppHost.next(5000).getClass());
        assertTrue(screen.isFinishing());
        // The choices are saved on ziad's server account, as the current user, and in the stored
        // User with id 6.
        assertEquals("1,5", AppHost.account("ziad").get("sensitivities").getAsString());
        assertEquals("1,5", new SharedPrefer(screen).getUser().getSensitivities());
        assertEquals("1,5", User.getUser(screen, 6).getSensitivities());
    }

    @Test
    public void musicSetsTheBackgroundVolumeAndNothingChosenIsSentAsMinusOne() throws Exception {
        Activity screen = logInZiad();
        SharedPrefer prefs = new SharedPrefer(screen);
        // Choosing row 5 sets the background volume to 0, and unchoosing it sets the volume to 50.
        tap(screen, 5).dismiss();
        assertEquals(0, prefs.getBgVolumePreference());
        // Unchoosing an item opens no explanation.
        assertEquals(null, tap(screen, 5));
        assertEquals(50, prefs.getBgVolumePreference());

        screen.findViewById(R.id.btnContinue).performClick();
        assertEquals(ProcessingActivity.class, AppHost.next(5000).getClass());
        // With nothing chosen, "-1" is sent and saved in place of a list of ids.
        assertEquals("-1", AppHost.account("ziad").get("sensitivities").getAsString());
        assertEquals("-1", prefs.getUser().getSensitivities());
    }

    @Test
    public void aRefusedSaveTakesTheSpinnerDown() throws Exception {
        // An account the server doesn't know: it refuses the save.
        new SharedPrefer(RuntimeEnvironment.getApplication()).setUser(AppHost.saveAccount("99", "gone", "tok-gone"));
        Activity screen = Robolectric.buildActivity(SetSensitivitiesActivity.class).setup().get();
        screen.findViewById(R.id.btnContinue).performClick();
        // The newest dialog after Continue is taken to be the spinner; it must be showing now and
        // be hidden within 5 s of the refusal.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertTrue(AppHost.idleUntil(() -> !spinner.isShowing(), 5000));
    }
}
