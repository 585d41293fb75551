/*
 * Tests the premium screens under Robolectric against AppHost's stub server. setUp signs in
 * through the login screen, so every test starts with a free account stored on the device. Helpers
 * open screens from HomeActivity's navigation list, read TextViews, load English strings to
 * compare with, look for the account's purchase records on the server, and answer the parents'
 * gate by reading its two number words and tapping keypad cells. Some tests set the
 * stubserver.country property to put the server outside the ad countries; tearDown clears it after
 * each test.
 */
package com.norvora.school.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.utils.SharedPrefer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job 12: PremiumActivity's plans and purchase (refused as unpaid), TryPremiumActivity's way there, and the parents' gate. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Compared character for character with the latest toast, so it must match the app's text
     * exactly.
     */
    private static final String REFUSED = "An error occured: The device or user is not allowed to make the purchase.";
    /**
     * The gate's words in order; the index plus one gives the digit, so "Three" is at index 2 and
     * means 3.
     */
    private static final List<String> NUMBERS = Arrays.asList("One", "Two", "Three", "Four", "Five");
    /**
     * Indexed by digit: entry 0 is a filler so that KEYS[d] is the key for digit d from 1 to 9.
     */
    private static final int[] KEYS = {0, R.id.rlNum1, R.id.rlNum2, R.id.rlNum3, R.id.rlNum4, R.id.rlNum5,
            R.id.rlNum6, R.id.rlNum7, R.id.rlNum8, R.id.rlNum9};

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
        // Without this, a toast left from an earlier test could satisfy the toast checks here.
        ShadowToast.reset();
        // sara, a free account, is the one on the device.
        Activity login = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsernameField)).setText("sara");
        ((EditText) login.findViewById(R.id.etPasswordField)).setText("sara123");
        login.findViewById(R.id.loginButton).performClick();
        // Takes the activity that login starts off the queue, so later checks of started
        // activities see only what the test itself opens.
        assertTrue(AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null, 5000));
    }

    @After
    public void tearDown() {
        System.clearProperty("stubserver.country");
    }

    /** Opens HomeActivity's menu entry at this position and returns the activity it starts. */
    private static Activity fromHomeMenu(int position) throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView menu = home.findViewById(R.id.rvNavigation);
        // Only rows on screen have view holders, so the list is scrolled and the test waits until
        // the holder at that position is bound.
        menu.scrollToPosition(position);
        assertTrue(AppHost.idleUntil(() -> menu.findViewHolderForAdapterPosition(position) != null, 5000));
        menu.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layoutMain).performClick();
        // Returns the activity the click starts, waiting up to 5000 ms.
        return AppHost.next(5000);
    }

    /** sara's language is English. */
    private static String english(int id) {
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.setLocale(java.util.Locale.ENGLISH);
        // A context with English configuration resolves strings in English, whatever locale the
        // app itself uses.
        return RuntimeEnvironment.getApplication().createConfigurationContext(config).getString(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean sarasPurchases() throws Exception {
        for (JsonElement e : AppHost.server().state().getAsJsonArray("purchases")) {
            // True as soon as any purchase record has uid "1", the signed-in account.
            if (e.getAsJsonObject().get("uid").getAsString().equals("1")) {
                return true;
            }
        }
        return false;
    }

    /** Taps the digits of the two numbers that the gate shows in words. */
    private static void answer(Activity gate, boolean right) {
        // The gate shows two words split by ", ", for example "Three, Five", which gives digits 3
        // and 5.
        String[] words = text(gate, R.id.tvDigit).split(", ");
        int first = NUMBERS.indexOf(words[0]) + 1;
        int second = NUMBERS.indexOf(words[1]) + 1;
        gate.findViewById(KEYS[first]).performClick();
        // A wrong answer taps second % 9 + 1 instead: 5 becomes 6 and 9 would become 1, so it
        // never equals the right digit.
        gate.findViewById(KEYS[right ? second : second % 9 + 1]).performClick();
    }

    @Test
    public void premiumShowsThePlansAndTheSliderAndAPurchaseIsRefusedAsUnpaid() throws Exception {
        Activity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // The prices come from the server, so the test waits until the annual price is filled in.
        assertTrue(AppHost.idleUntil(() -> text(premium, R.id.tvPriceAnual).length() > 0, 5000));
        // The price and currency are joined with no space, then the period suffix from resources.
        assertEquals("4.99USD" + premium.getString(R.string._month), text(premium, R.id.tvPriceMonthly));
        assertEquals("39.99USD" + premium.getString(R.string._year), text(premium, R.id.tvPriceAnual));
        // One dot for each of the three slider pages.
        assertEquals(3, ((LinearLayout) premium.findViewById(R.id.layoutDots)).getChildCount());
        assertEquals(english(R.string.prem_page1), text(premium, R.id.txtViewPagerTitle));
        // Idling the main looper for 3 seconds moves the slider on to its second page.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(premium.getString(R.string.prem_page2), text(premium, R.id.txtViewPagerTitle));

        premium.findViewById(R.id.layoutMonthly).performClick();
        View buy = premium.findViewById(R.id.btnContinue);
        buy.performClick();
        // The button is disabled while the purchase is under way and is enabled again once the
        // refusal toast appears.
        assertFalse(buy.isEnabled());
        assertTrue(AppHost.idleUntil(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(buy.isEnabled());
        assertFalse(sarasPurchases());
        // After the refusal the account stays free ("1") both on the server and in the stored
        // user.
        assertEquals("1", new SharedPrefer(premium).getUser().getFree());

        premium.findViewById(R.id.imgClose).performClick();
        assertTrue(premium.isFinishing());
    }

    @Test
    public void tryPremiumOffersTheAdChoiceAndAnAdFreeChoiceLeadsToPremium() throws Exception {
        // A free account's "games" entry opens the premium teaser for games.
        Activity teaser = fromHomeMenu(3);
        assertEquals(TryPremiumActivity.class, teaser.getClass());
        // The teaser's description matches the entry it was opened from, here games.
        assertEquals(english(R.string.game_dec), text(teaser, R.id.tvDescription));

        teaser.findViewById(R.id.btnTryNow).performClick();
        FragmentActivity host = (FragmentActivity) teaser;
        // The ad choice is a DialogFragment found by its tag, so the test waits until it has been
        // added.
        assertTrue(AppHost.idleUntil(() -> host.getSupportFragmentManager().findFragmentByTag("AdChoiceDialog") != null, 5000));
        Dialog choice = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("AdChoiceDialog")).getDialog();
        // On this screen the limited ad-free option is hidden and the ad-powered one is shown.
        assertEquals(View.GONE, choice.findViewById(R.id.limitedadfreebtn).getVisibility());
        assertEquals(View.VISIBLE, choice.findViewById(R.id.specialadpoweredbtn).getVisibility());

        choice.findViewById(R.id.specialadfreebtn).performClick();
        assertEquals(PremiumActivity.class, AppHost.next(5000).getClass());
        // The teaser finishes once it has started the premium screen.
        assertTrue(teaser.isFinishing());
        assertEquals(english(R.string.ad_choice_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outsideTheAdCountriesTryPremiumGoesStraightToPremium() throws Exception {
        System.setProperty("stubserver.country", "FR");
        Activity teaser = Robolectric.buildActivity(TryPremiumActivity.class,
                new Intent().putExtra(TryPremiumActivity.KEY_TYPE, "video")).setup().get();
        assertEquals(english(R.string.video_dec), text(teaser, R.id.tvDescription));
        teaser.findViewById(R.id.btnTryNow).performClick();
        // Outside the ad countries no choice dialog comes; the button leads to premium as soon as
        // the country lookup answers.
        assertEquals(PremiumActivity.class, AppHost.next(5000).getClass());
    }

    @Test
    public void closingTryPremiumBeforeTheLookupAnswersOpensNothing() throws Exception {
        System.setProperty("stubserver.country", "FR");
        Activity teaser = Robolectric.buildActivity(TryPremiumActivity.class,
                new Intent().putExtra(TryPremiumActivity.KEY_TYPE, "video")).setup().get();
        teaser.findViewById(R.id.btnTryNow).performClick();
        teaser.findViewById(R.id.imgClose).performClick();
        // Closing before the lookup answers means nothing is started; null after 3000 ms shows no
        // activity was launched.
        assertNull(AppHost.next(3000));
    }

    @Test
    public void theParentsGateLetsTheRightNumberThroughToTheAccounts() throws Exception {
        // Menu entry 11 opens the parents' gate.
        Activity gate = fromHomeMenu(11);
        assertEquals(ParentOnlyActivity.class, gate.getClass());
        answer(gate, true);
        assertTrue(gate.isFinishing());
        // A right answer finishes the gate with RESULT_OK for the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
    }

    @Test
    public void theParentsGateRefusesAWrongNumberAndItsBackLeavesByTheSource() throws Exception {
        Activity gate = Robolectric.buildActivity(ParentOnlyActivity.class,
                new Intent().putExtra("source", "accounts")).setup().get();
        answer(gate, false);
        assertFalse(gate.isFinishing());
        // A wrong answer clears the entry field and leaves the gate open.
        assertEquals("", text(gate, R.id.etNumber));
        // A new pair is asked; the right one still passes.
        answer(gate, true);
        assertTrue(gate.isFinishing());

        gate = Robolectric.buildActivity(ParentOnlyActivity.class, new Intent().putExtra("source", "accounts")).setup().get();
        gate.findViewById(R.id.imgBack).performClick();
        // With source "accounts", back goes to AccountsActivity.
        assertEquals(AccountsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        gate = Robolectric.buildActivity(ParentOnlyActivity.class).setup().get();
        gate.findViewById(R.id.imgBack).performClick();
        // With no source extra, back goes to the login screen, and the result is not RESULT_OK.
        assertEquals(LoginActivityNew.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
    }
}
