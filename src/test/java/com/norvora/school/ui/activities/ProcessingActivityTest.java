/*
 * Tests ProcessingActivity, the screen between sign-in and the books, under Robolectric with
 * AppHost's stub server. It checks the account card, the ad-choice or notice dialog that the
 * server's answers lead to, the shelves and books stored through SharedPrefer, and which screen
 * opens next. setUp keeps a deep copy of one server account record, and tearDown writes its fields
 * back and clears the stubserver.country property, so changes to that record's flags do not reach
 * the next test. Tests that change other parts of the server state put them back in finally
 * blocks.
 */
package com.norvora.school.ui.activities;

import static com.norvora.school.AppHost.logIn;
import static com.norvora.school.AppHost.account;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.network.model.BookCategory;
import com.norvora.school.network.model.Books;
import com.norvora.school.network.model.User;
import com.norvora.school.utils.SharedPrefer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 11, processing: the child's card, the ad-eligibility branch, the stored catalogue, and the next screen. */
@RunWith(RobolectricTestRunner.class)
public class ProcessingActivityTest {

    /**
     * The server record as it was before the test, taken in setUp.
     */
    private JsonObject omar;

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
        // deepCopy keeps the snapshot apart from the live record, which tests and the server
        // change in place.
        omar = account("omar").deepCopy();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("stubserver.country");
        JsonObject a = account("omar");
        // add replaces the value under each saved key on the live record, so every saved field
        // gets its earlier value back.
        omar.entrySet().forEach(e -> a.add(e.getKey(), e.getValue()));
    }

    private static List<String> shelves() {
        List<String> ids = new ArrayList<>();
        // Returns shelf ids in the stored order, and fails with the shelf's id as the message if
        // any shelf has no books.
        for (BookCategory c : new SharedPrefer(RuntimeEnvironment.getApplication()).getBooksStoryList()) {
            assertFalse(c.getId(), c.getBooklist().isEmpty());
            ids.add(c.getId());
        }
        return ids;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The notice dialog ProcessingActivity shows, once it is up. */
    private static AlertDialog notice() {
        // Waits up to 5000 ms for a showing androidx AlertDialog, then returns whatever dialog is
        // latest.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theCardShowsAndTheCatalogueIsStoredBeforeHome() throws Exception {
        Activity processing = logIn("sara");
        assertEquals(ProcessingActivity.class, processing.getClass());
        // The card shows the account's full name.
        assertEquals("Sara Haddad", text(processing, R.id.tvName));
        assertEquals(processing.getString(R.string.Free), text(processing, R.id.tvFree));

        // The screen opens HomeActivity and finishes itself, within 8000 ms.
        assertEquals(HomeActivity.class, AppHost.next(8000).getClass());
        assertTrue(processing.isFinishing());
        // Eight books and six shelves are stored before home opens.
        assertEquals(8, Books.getAllBooks(processing).size());
        assertEquals(6, shelves().size());
    }

    @Test
    public void anEligibleAccountWithoutAChoiceChoosesAdsThenPicksItsInterests() throws Exception {
        logIn("omar");
        FragmentActivity processing = Robolectric.buildActivity(ProcessingActivity.class).setup().get();
        assertTrue(AppHost.idleUntil(() -> processing.getSupportFragmentManager().findFragmentByTag("AdChoiceDialog") != null, 5000));
        Dialog choice = ((DialogFragment) processing.getSupportFragmentManager().findFragmentByTag("AdChoiceDialog")).getDialog();
        // Here the limited ad-free option is visible, unlike on the premium teaser.
        assertEquals(View.VISIBLE, choice.findViewById(R.id.limitedadfreebtn).getVisibility());

        choice.findViewById(R.id.specialadpoweredbtn).performClick();
        assertEquals(SetInterestActivity.class, AppHost.next(5000).getClass());
        // Choosing ads sets the flag both on the server record and in the user stored on the
        // device.
        assertEquals("true", account("omar").get("adenabled").getAsString());
        assertEquals("true", new SharedPrefer(processing).getUser().getAdEnabled());
    }

    @Test
    public void outsideTheAdCountriesANewAccountGetsItsFreeWeekAndAnOldOneHearsItIsOverOnce() throws Exception {
        System.setProperty("stubserver.country", "FR");
        logIn("omar");
        Activity processing = Robolectric.buildActivity(ProcessingActivity.class).setup().get();
        AlertDialog granted = notice();
        assertEquals(processing.getString(R.string.you_will_have_free_access_for_week_supported_by_ads),
                ((TextView) granted.findViewById(android.R.id.message)).getText().toString());
        granted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After a new account confirms, SetInterestActivity opens.
        assertEquals(SetInterestActivity.class, AppHost.next(5000).getClass());

        // lina's account is 40 days old.
        logIn("lina");
        processing = Robolectric.buildActivity(ProcessingActivity.class).setup().get();
        AlertDialog over = notice();
        assertEquals(processing.getString(R.string.over_dont_worry_can_subscribe),
                ((TextView) over.findViewById(android.R.id.message)).getText().toString());
        over.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(HomeActivity.class, AppHost.next(5000).getClass());

        // Told once: the next time goes straight on.
        Robolectric.buildActivity(ProcessingActivity.class).setup();
        assertEquals(HomeActivity.class, AppHost.next(5000).getClass());
        String overText = processing.getString(R.string.over_dont_worry_can_subscribe);
        // Counts every dialog shown so far in the test, so a second "over" notice from the last
        // run would make the count 2.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && d.findViewById(android.R.id.message) != null
                && overText.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())).count());
    }

    @Test
    public void theCardIsLabelledFreeAdPoweredOrPaid() throws Exception {
        // Each row holds the free flag, the ad flag and the name of the expected label string; an
        // account with ads enabled is "ad_powered" whatever its free flag, and only free "0" with
        // no ads is "paid".
        String[][] cases = {{"1", "false", "Free"}, {"1", "true", "ad_powered"}, {"0", "true", "ad_powered"}, {"0", "false", "paid"}};
        // maya's school account, as saved on the device with these plan fields.
        User user = AppHost.saveAccount("7", "maya", "tok-maya-2f9d");
        for (String[] c : cases) {
            user.setSchoolid("12");
            user.setFirstnameen("Maya");
            user.setPhoto(AppHost.server().baseUrl() + "photos/maya.png");
            user.setInterests("2,4");
            user.setFree(c[0]);
            user.setAdEnabled(c[1]);
            // The account is saved again on each pass with the case's flags before a fresh screen
            // reads it.
            new SharedPrefer(RuntimeEnvironment.getApplication()).setUser(user);
            Activity processing = Robolectric.buildActivity(ProcessingActivity.class).setup().get();
            // Resolves the label's name from the table to its string resource id.
            int label = processing.getResources().getIdentifier(c[2], "string", processing.getPackageName());
            // The message, for example "0/true", names the case that failed.
            assertEquals(c[0] + "/" + c[1], processing.getString(label), text(processing, R.id.tvFree));
            // Each case must reach home before the next one starts, so no screen from one pass
            // carries into the next.
            assertEquals(HomeActivity.class, AppHost.next(8000).getClass());
        }
    }

    @Test
    public void theShelvesPutTheInterestsRightAfterTheFirstAndTheRecommendedOnes() throws Exception {
        // The server's first shelf stays first, the recommended one (-1) follows, then the
        // account's interests (the later one first), then the other shelves by id.
        logIn("sara");
        assertEquals(HomeActivity.class, AppHost.next(8000).getClass());
        assertEquals(List.of("0", "-1", "2", "1", "3", "4"), shelves());

        logIn("ziad");
        // A new screen is built for the second account, because logIn alone is not relied on to
        // open one here.
        Robolectric.buildActivity(ProcessingActivity.class).setup();
        assertEquals(HomeActivity.class, AppHost.next(8000).getClass());
        assertEquals(List.of("0", "-1", "4", "3", "1", "2"), shelves());
    }

    /** maya's school account as saved on the device, with this photo: it goes straight to the books. */
    private static void maya(String photo) {
        // A school account saved straight onto the device as free, with interests 2 and 4.
        User user = AppHost.saveAccount("7", "maya", "tok-maya-2f9d");
        user.setSchoolid("12");
        user.setFree("1");
        user.setInterests("2,4");
        user.setPhoto(photo);
        new SharedPrefer(RuntimeEnvironment.getApplication()).setUser(user);
    }

    @Test
    public void oneShelfBesideTheFirstThatIsAnInterestStillOpensHome() throws Exception {
        // maya has read story 101, so no recommended shelf comes: the first shelf and her interest 2.
        JsonObject state = AppHost.server().state();
        JsonElement seed = state.get("categories");
        // JsonParser reads this leniently, so unquoted keys and single quotes are accepted; both
        // shelves list story 101.
        state.add("categories", JsonParser.parseString("[{id:'0',key:'featured',catbooks:'101'},{id:'2',key:'space',catbooks:'101'}]"));
        try {
            maya(AppHost.server().baseUrl() + "photos/maya.png");
            Robolectric.buildActivity(ProcessingActivity.class).setup();
            assertEquals(HomeActivity.class, AppHost.next(8000).getClass());
            assertEquals(List.of("0", "2"), shelves());
        } finally {
            state.add("categories", seed);
        }
    }

    @Test
    public void aPhotoThatFailsToDownloadOpensHomeOnce() throws Exception {
        // Nothing listens on port 1.
        maya("http://127.0.0.1:1/photos/maya.png");
        Robolectric.buildActivity(ProcessingActivity.class).setup();
        assertEquals(HomeActivity.class, AppHost.next(8000).getClass());
        // A second next() that gives null after 3000 ms shows home was opened only once.
        assertNull(AppHost.next(3000));
    }

    @Test
    public void aCountryLookupErrorStillLoadsTheBooks() throws Exception {
        logIn("omar");
        JsonObject state = AppHost.server().state();
        JsonElement settings = state.get("settings");
        // Settings the stub server can't read: its lookup answers 500.
        state.add("settings", new JsonArray());
        try {
            Robolectric.buildActivity(ProcessingActivity.class).setup();
            // The error answer still leads on to SetInterestActivity.
            assertEquals(SetInterestActivity.class, AppHost.next(8000).getClass());
        } finally {
            state.add("settings", settings);
        }
    }

    @Test
    public void anEligibilityErrorStillLoadsTheBooks() throws Exception {
        logIn("omar");
        // An account record without its choice flag: the check answers 500.
        JsonElement choiceSet = account("omar").remove("_choiceSet");
        try {
            Robolectric.buildActivity(ProcessingActivity.class).setup();
            assertEquals(SetInterestActivity.class, AppHost.next(8000).getClass());
        } finally {
            account("omar").add("_choiceSet", choiceSet);
        }
    }

    @Test
    public void aCategoryAnswerThatFailsClosesTheScreen() throws Exception {
        JsonObject state = AppHost.server().state();
        JsonElement seed = state.get("categories");
        // A label the app can't read as text: Retrofit reports the call as failed.
        state.add("categories", JsonParser.parseString("[{id:'0',labelen:{}}]"));
        try {
            maya(AppHost.server().baseUrl() + "photos/maya.png");
            Activity processing = Robolectric.buildActivity(ProcessingActivity.class).setup().get();
            // The screen closes itself within 8000 ms instead of going on.
            assertTrue(AppHost.idleUntil(processing::isFinishing, 8000));
        } finally {
            state.add("categories", seed);
        }
    }
}
