/*
 * Tests for the interests screen, which login opens for an account that has no interests yet, with
 * the interest groups coming from AppHost's server. Each tap toggles a card. Continue either saves
 * the picks on the server and the device and opens the sensitivities screen, or, with nothing
 * picked, shows a toast and makes the cards pulse. omar's server account is deep-copied before
 * each test and its interests are put back afterwards, since the tests change them. NATIVE
 * graphics mode lets the pulse drawable and the screenshot render.
 */
package com.norvora.school.ui.activities;

import static com.norvora.school.AppHost.account;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 9, interests: the server's interest groups show, the picks are saved on the server and the device, and the flow goes on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SetInterestActivityTest {

    /**
     * A snapshot of omar's server account, taken before the test changes it.
     */
    private JsonObject omar;

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
        ShadowToast.reset();
        // deepCopy keeps the snapshot separate from the live account object the tests change.
        omar = account("omar").deepCopy();
    }

    @After
    public void tearDown() throws Exception {
        // Only the interests field is put back from the snapshot, as a string.
        account("omar").addProperty("interests", omar.get("interests").getAsString());
    }

    /** Logs in as "omar", who has no interests yet; the app opens this screen. */
    private static Activity logInOmar() throws Exception {
        Activity screen = AppHost.logIn("omar");
        assertEquals(SetInterestActivity.class, screen.getClass());
        RecyclerView list = screen.findViewById(R.id.rvInterests);
        // The server gives four interest groups; waiting until all four rows exist keeps
        // findViewHolderForAdapterPosition from returning null.
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 4, 5000));
        return screen;
    }

    private static void tap(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.rvInterests);
        // The view holder is null for a position that has no view; logInOmar's wait makes sure all
        // four exist.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layoutMain).performClick();
    }

    @Test
    public void theChosenInterestsAreSavedAndTheSensitivitiesComeNext() throws Exception {
        Activity screen = logInOmar();
        RecyclerView list = screen.findViewById(R.id.rvInterests);
        // omar's language is Arabic: the cards show the Arabic labels from the server.
        assertEquals("حيوانات", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName)).getText().toString());

        // Tapping 0, 2, 3 and 3 again leaves positions 0 and 2 chosen, which the asserts below
        // expect to be saved as "1,3".
        tap(screen, 0);
        tap(screen, 2);
        tap(screen, 3);
        tap(screen, 3);
        screen.findViewById(R.id.btnContinue).performClick();
        assertEquals(SetSensitivitiesActivity.class, AppHost.next(5000).getClass());
        assertTrue(screen.isFinishing());

        // The picks are saved in three places: omar's server account, the current user in
        // SharedPrefer, and the stored User with id 2.
        assertEquals("1,3", account("omar").get("interests").getAsString());
        assertEquals("1,3", new SharedPrefer(screen).getUser().getInterests());
        assertEquals("1,3", User.getUser(screen, 2).getInterests());
    }

    @Test
    public void withNothingChosenNothingIsSentAndTheCardsPulse() throws Exception {
        Activity screen = logInOmar();
        // A second tap unchooses the card, which leaves nothing chosen.
        tap(screen, 1);
        tap(screen, 1);
        screen.findViewById(R.id.btnContinue).performClick();
        assertEquals(screen.getString(R.string.ss_select_interest), ShadowToast.getTextOfLatestToast());
        RecyclerView list = screen.findViewById(R.id.rvInterests);
        // The refusal shows the ss_select_interest toast and makes the cards' pulse image visible.
        assertEquals(android.view.View.VISIBLE,
                list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pulseImage).getVisibility());

        // 300 ms of looper time lets the pulse draw before its drawable is checked.
        AppHost.idleUntil(() -> false, 300);
        // The pulse is a ring: the card's icon and name show through it.
        assertEquals(PixelFormat.TRANSLUCENT,
                ((ImageView) AppHost.row(list, 0).findViewById(R.id.pulseImage)).getDrawable().getOpacity());
        AppHost.screenshot(screen.getWindow(), "interest-pulse");
        assertFalse(screen.isFinishing());
        // No screen starts and omar's interests stay empty on the server.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", account("omar").get("interests").getAsString());
    }

    @Test
    public void theServerMarksTheInterestsAlreadyChosenAndTheyAreSentAgain() throws Exception {
        // ziad already has interests 3 and 4 and no sensitivities.
        AppHost.saveAccount("6", "ziad", "tok-ziad-7e2b");
        // saveAccount stores ziad with id 6; reading the User back and making it current lets the
        // screen open directly, without logging in.
        User ziad = User.getUser(RuntimeEnvironment.getApplication(), 6);
        new SharedPrefer(RuntimeEnvironment.getApplication()).setUser(ziad);
        Activity screen = Robolectric.buildActivity(SetInterestActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvInterests);
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 4, 5000));
        // A card with no border background is unchosen, so ziad's existing pick shows as a
        // background on position 2.
        assertEquals(null, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutBorder).getBackground());
        assertTrue(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layoutBorder).getBackground() != null);

        // Continuing without any taps sends the existing picks again, "3,4".
        screen.findViewById(R.id.btnContinue).performClick();
        assertEquals(SetSensitivitiesActivity.class, AppHost.next(5000).getClass());
        assertEquals("3,4", account("ziad").get("interests").getAsString());
    }
}
