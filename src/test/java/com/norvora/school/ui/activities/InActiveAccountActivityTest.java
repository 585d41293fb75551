/*
 * Logs in a disabled account, which lands on InActiveAccountActivity, and checks that screen
 * against the AppHost test server. StoreProduct and Purchases test hooks set the prices shown and
 * whether a purchase succeeds. The tests check that a refused purchase changes nothing, that a
 * completed purchase opens profile completion, that a missing subscription id is replaced by one
 * kept on the device, and that the reactivation dialog checks the email before it sends the
 * request. `toasted` polls the latest toast, and `reactivationRequests` counts the requests the
 * server recorded.
 */
package com.norvora.school.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.network.model.User;
import com.norvora.school.utils.CustomActivateAccountDialog;
import com.norvora.school.utils.SharedPrefer;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.models.StoreProduct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 7, a disabled account: the plans' prices, a purchase refused as unpaid, and the reactivation request. */
@RunWith(RobolectricTestRunner.class)
public class InActiveAccountActivityTest {

    /**
     * Compared with equals against the toast text, so it has to match the app's message exactly,
     * character for character.
     */
    private static final String REFUSED = "An error occured: The device or user is not allowed to make the purchase.";

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
        // Clearing toasts keeps a toast from an earlier test from satisfying `toasted`.
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        // The price hook is static, so the USD prices are restored after every test; otherwise the
        // JOD prices set in one test would carry over to later ones.
        StoreProduct.setTestPrices(4_990_000L, 39_990_000L, "USD");
    }

    /** Logs in as the disabled account "lina"; the app opens its paywall. */
    private static Activity logInLina() throws Exception {
        return AppHost.logIn("lina");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean toasted(String text) {
        // Polls for up to 5000 ms until the most recent toast has exactly this text.
        return AppHost.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    private static long reactivationRequests(String uid) throws Exception {
        long count = 0;
        for (JsonElement e : AppHost.server().state().getAsJsonArray("requests")) {
            JsonObject r = e.getAsJsonObject();
            // Only requests of kind "reactivation" for the given uid are counted.
            if (r.get("kind").getAsString().equals("reactivation") && r.get("uid").getAsString().equals(uid)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aDisabledAccountSeesThePricesAndItsPurchaseIsRefusedAsUnpaid() throws Exception {
        // Prices are given in millionths of the currency unit: 2_500_000 is shown as 2.5 and
        // 20_000_000 as 20.0.
        StoreProduct.setTestPrices(2_500_000L, 20_000_000L, "JOD");
        Activity paywall = logInLina();
        assertEquals(InActiveAccountActivity.class, paywall.getClass());
        // The prices arrive after the screen opens, so the test waits for the annual one before it
        // checks both texts exactly.
        assertTrue(AppHost.idleUntil(() -> text(paywall, R.id.tvPriceAnual).startsWith("20.0JOD"), 5000));
        assertEquals("2.5JOD" + paywall.getString(R.string._month), text(paywall, R.id.tvPriceMonthly));
        assertEquals("20.0JOD" + paywall.getString(R.string._year), text(paywall, R.id.tvPriceAnual));

        // The purchase count is taken before the click, so the final check proves the refused
        // purchase added no record.
        int purchases = AppHost.server().state().getAsJsonArray("purchases").size();
        paywall.findViewById(R.id.layoutMonthly).performClick();
        paywall.findViewById(R.id.btnContinue).performClick();
        assertTrue(toasted(REFUSED));
        // Nothing was bought: the account stays disabled and no screen opens.
        assertFalse(paywall.isFinishing());
        // The saved user still has enabled "0".
        assertEquals("0", new SharedPrefer(paywall).getUser().getEnabled());
        assertEquals(purchases, AppHost.server().state().getAsJsonArray("purchases").size());
    }

    @Test
    public void aCompletedPurchaseOfAnAccountWithTheDefaultPhotoOpensTheProfileToComplete() throws Exception {
        Activity paywall = logInLina();
        JsonObject lina = AppHost.account("lina");
        String photo = lina.get("photo").getAsString();
        // Both names and a valid email, but the default photo.
        lina.addProperty("photo", photo.replace("lina.png", "profile.png"));
        // Makes the purchase succeed; it is switched off again in finally so other tests still get
        // the refusal.
        Purchases.setTestPremium(true);
        try {
            assertTrue(AppHost.idleUntil(() -> text(paywall, R.id.tvPriceAnual).length() > 0, 5000));
            paywall.findViewById(R.id.btnContinue).performClick();
            assertEquals(CompleteUserProfileRegulerActivity.class.getName(), LoginActivityNewTest.started(() -> false));
        } finally {
            Purchases.setTestPremium(false);
            lina.addProperty("photo", photo);
        }
    }

    @Test
    public void aUserWithoutASubscriptionIdGetsADeviceOneBeforeThePurchase() throws Exception {
        Activity paywall = logInLina();
        // The account as it would be saved with no subscription id yet.
        User user = new SharedPrefer(paywall).getUser();
        // The empty id is saved both to the preferences and through User.updateUser before a fresh
        // screen is built, so the new screen reads the account without a subscription id.
        user.setSubID("");
        new SharedPrefer(paywall).setUser(user);
        User.updateUser(paywall, user);

        Activity again = Robolectric.buildActivity(InActiveAccountActivity.class).setup().get();
        assertTrue(AppHost.idleUntil(() -> text(again, R.id.tvPriceAnual).length() > 0, 5000));
        again.findViewById(R.id.btnContinue).performClick();
        assertTrue(toasted(REFUSED));
        String made = new SharedPrefer(again).getStringPreference(again, "devsubid");
        // The id made for the device has 36 characters and is also written into the stored user.
        assertEquals(36, made.length());
        assertEquals(made, User.getUser(again, 3).getSubID());

        // A second purchase on the device reuses that id.
        ShadowToast.reset();
        again.findViewById(R.id.btnContinue).performClick();
        assertTrue(toasted(REFUSED));
        // The device id stays unchanged after the second attempt, so it is made only once.
        assertEquals(made, new SharedPrefer(again).getStringPreference(again, "devsubid"));
    }

    @Test
    public void theReactivationRequestChecksTheEmailThenShowsTheConfirmation() throws Exception {
        Activity paywall = logInLina();
        paywall.findViewById(R.id.layoutReActiveAccount).performClick();
        CustomActivateAccountDialog dialog = (CustomActivateAccountDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        EditText email = dialog.findViewById(R.id.edtRequestEmail);
        View send = dialog.findViewById(R.id.btnSend);

        send.performClick();
        // An empty field and an address without a domain part each set an error, and neither
        // attempt reaches the server.
        assertEquals(paywall.getString(R.string.need_to_fill_email), String.valueOf(email.getError()));
        email.setText("lina@example");
        send.performClick();
        assertEquals(paywall.getString(R.string.need_to_fill_valid_email), String.valueOf(email.getError()));
        assertEquals(0, reactivationRequests("3"));

        email.setText("parent.lina@example.com");
        send.performClick();
        // A valid address sends one request; the dialog then hides the request form and shows the
        // response.
        assertTrue(AppHost.idleUntil(() -> dialog.findViewById(R.id.layoutResponse).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, dialog.findViewById(R.id.layoutRequest).getVisibility());
        assertEquals(1, reactivationRequests("3"));

        // The same button now closes the dialog.
        send.performClick();
        assertFalse(dialog.isShowing());
    }
}
