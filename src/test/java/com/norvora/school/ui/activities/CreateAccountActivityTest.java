/*
 * Robolectric tests of account creation. The register button opens CreateAccountActivity with an
 * email sheet. A valid email stores the first device account, and the child's name, age, language
 * and avatar then lead to SetInterestActivity. Adding a second child from the saved-accounts
 * screen creates another server account on the same subscription, as a free or a premium child.
 * Further tests cover the empty-field messages, a server that answers "failed", and the Google
 * sign-in path. The helpers drive the popup menus, the avatar list and the "add account" flow.
 */
package com.norvora.school.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.network.ServerUtils;
import com.norvora.school.network.model.User;
import com.norvora.school.utils.SharedPrefer;
import com.revenuecat.purchases.Purchases;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

/** Job 5, create an account: the email sheet, then the child's name, age, language and avatar. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
    }

    /** Types the email on the sheet and taps sign; returns the field. */
    private static EditText signUp(Dialog sheet, String email) {
        EditText field = sheet.findViewById(R.id.etEmailField);
        field.setText(email);
        sheet.findViewById(R.id.signButton).performClick();
        return field;
    }

    /** Opens the age or language menu and taps the entry with that title. */
    private static void pick(Activity create, int layout, String title) {
        create.findViewById(layout).performClick();
        // Robolectric records the latest popup window; the menu's ListView is found somewhere
        // inside its content view.
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are matched by their string form. An entry that isn't there fails with the
            // missing title as the message.
            if (String.valueOf(list.getAdapter().getItem(i)).equals(title)) {
                // The position is passed as both the position and the row id, and no row view is
                // needed.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(title);
    }

    private static ListView findList(View view) {
        // This is a depth-first search: the first ListView in child order wins, and it returns
        // null if there is none. A view that is not a ViewGroup ends the loop at once.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static String addChild(Activity create) {
        // Resetting first makes the return value this tap's toast, or null if there was none.
        ShadowToast.reset();
        create.findViewById(R.id.btnAddChild).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills the child's name, age 6, the language and the third avatar, and taps add. */
    private static void child(Activity create, String name) {
        ((EditText) create.findViewById(R.id.edtFirstName)).setText(name);
        pick(create, R.id.layoutAge, "6");
        pick(create, R.id.layoutLanguage, create.getString(R.string.val_non_native_speaker));
        RecyclerView avatars = create.findViewById(R.id.rvAvatar);
        // The avatar at adapter position 2 must already be laid out, or
        // findViewHolderForAdapterPosition gives no holder.
        avatars.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgProfile).performClick();
        create.findViewById(R.id.btnAddChild).performClick();
    }

    /**
     * The saved accounts from BeforeLoginActivity's login, which log the one account in; once the
     * server has its status as free ("1") or not, "add account" and that LoginDialog button.
     * Returns the CreateAccountActivity that opens, with its account made.
     */
    private static Activity addAccount(String username, String free, int button) throws Exception {
        Robolectric.buildActivity(BeforeLoginActivity.class).setup().get().findViewById(R.id.btnLogin).performClick();
        AccountsActivity accounts = (AccountsActivity) AppHost.next(5000);
        // Before the add-account dialog is used, this waits for the server record's "free" flag to
        // reach the expected value.
        assertTrue(AppHost.idleUntil(() -> AppHost.account(username).get("free").getAsString().equals(free), 5000));
        AccountsActivityTest.addAccount(accounts).findViewById(button).performClick();
        Activity create = AppHost.nextUntil(CreateAccountActivity.class);
        // The new account counts as made once the device holds two users.
        assertTrue(AppHost.idleUntil(() -> User.getAllUsers(create).size() == 2, 5000));
        return create;
    }

    /** The server's record of the account saved on the device that isn't this one. */
    private static JsonObject other(Activity activity, JsonObject first) {
        // This returns the server record of the first stored user whose id differs from the given
        // record's id.
        for (User user : User.getAllUsers(activity)) {
            if (!user.getUserid().equals(first.get("userid").getAsString())) {
                return AppHost.account(user.getUsername());
            }
        }
        throw new AssertionError("no second account");
    }

    @Test
    public void anEmailThenTheChildsDetailsEndOnTheInterestsAndASecondChildHasItsOwnAccount() throws Exception {
        Robolectric.buildActivity(BeforeLoginActivity.class).setup().get().findViewById(R.id.btnRegister).performClick();
        Activity create = AppHost.next(5000);
        assertEquals(CreateAccountActivity.class, create.getClass());
        // The email sheet is the latest dialog shown by the new activity.
        Dialog sheet = ShadowDialog.getLatestDialog();
        signUp(sheet, "rami@example.com");
        assertTrue(AppHost.idleUntil(() -> !sheet.isShowing(), 5000));
        // The signed-up email becomes the first device account.
        assertEquals("rami@example.com", User.getAllUsers(create).get(0).getEmail());

        child(create, "Rami");
        assertEquals(SetInterestActivity.class.getName(), LoginActivityNewTest.started(() -> false));
        JsonObject account = AppHost.account("rami@example.com");
        assertEquals("Rami", account.get("firstnameen").getAsString());
        assertEquals("en_US", account.get("locale").getAsString());
        // A picked avatar replaces the default profile.png on both the server and the device.
        assertFalse(account.get("photo").getAsString().contains("profile.png"));
        User saved = User.getAllUsers(create).get(0);
        assertEquals("Rami", saved.getFirstname());
        assertFalse(saved.getPhoto().contains("profile.png"));

        // The next child, with the email stored on the device, is a new account on the same subscription.
        Activity second = addAccount("rami@example.com", "1", R.id.createfreebtn);
        child(second, "Lama");
        assertTrue(AppHost.idleUntil(() -> "Lama".equals(other(second, account).get("firstnameen").getAsString()), 5000));
        assertEquals("Rami", AppHost.account("rami@example.com").get("firstnameen").getAsString());
        // Both children share the first account's subid.
        assertEquals(account.get("subid"), other(second, account).get("subid"));
    }

    @Test
    public void afterThePaidReportCreatePremiumPutsTheChildOnThatSubscription() throws Exception {
        Robolectric.buildActivity(BeforeLoginActivity.class).setup().get().findViewById(R.id.btnRegister).performClick();
        Activity create = AppHost.next(5000);
        Dialog sheet = ShadowDialog.getLatestDialog();
        signUp(sheet, "dana@example.com");
        assertTrue(AppHost.idleUntil(() -> !sheet.isShowing(), 5000));
        JsonObject account = AppHost.account("dana@example.com");
        // With premium on, the test waits for the server to report "0", then uses the premium
        // create button. The finally block clears the flag even if an assertion fails.
        Purchases.setTestPremium(true);
        try {
            Activity second = addAccount("dana@example.com", "0", R.id.createpremiumbtn);
            JsonObject child = other(second, account);
            assertEquals(account.get("subid"), child.get("subid"));
            assertEquals("0", child.get("free").getAsString());
        } finally {
            Purchases.setTestPremium(false);
        }
    }

    @Test
    public void eachEmptyFieldHasItsMessage() throws Exception {
        // The first activity only checks the sheet: an empty email, then one without a domain. The
        // sheet stays up and no user is stored.
        Intent free = new Intent().putExtra(CreateAccountActivity.MODE, "free");
        Activity create = Robolectric.buildActivity(CreateAccountActivity.class, free).setup().get();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(create.getString(R.string.need_to_fill_email), String.valueOf(signUp(sheet, "").getError()));
        assertEquals(create.getString(R.string.need_to_fill_valid_email), String.valueOf(signUp(sheet, "hala@").getError()));
        assertTrue(sheet.isShowing() && User.getAllUsers(create).isEmpty());

        // A new activity with a new sheet takes the valid email, before the child's fields are
        // checked.
        create = Robolectric.buildActivity(CreateAccountActivity.class, free).setup().get();
        Dialog next = ShadowDialog.getLatestDialog();
        signUp(next, "hala@example.com");
        assertTrue(AppHost.idleUntil(() -> !next.isShowing(), 5000));

        // The child's fields are checked in order: name, then age, then language. Each one is
        // filled before the next message is expected.
        assertEquals(create.getString(R.string.error_msg_fill_child_name), addChild(create));
        ((EditText) create.findViewById(R.id.edtFirstName)).setText("Hala");
        assertEquals(create.getString(R.string.error_msg_select_age), addChild(create));
        pick(create, R.id.layoutAge, "9");
        assertEquals(create.getString(R.string.error_msg_select_lng), addChild(create));
        // None of these refused taps changed the server record.
        assertEquals("", AppHost.account("hala@example.com").get("firstname").getAsString());
    }

    @Test
    public void aChildTheServerRefusesIsNotShownAsSaved() throws Exception {
        // sara is on the device; a server that answers the update "failed".
        new SharedPrefer(RuntimeEnvironment.getApplication()).setUser(AppHost.saveAccount("1", "sara", "tok-sara"));
        // Port 0 binds a free local port, and every path answers 200 with a "failed" result.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", ex -> {
            byte[] body = "{\"result\":\"failed\",\"fname\":\"\",\"birthdate\":\"\",\"image\":\"\"}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        refusing.start();
        // The property points the app's client at the refusing server. The finally block stops
        // that server and calls AppHost.server() again, as setUp does.
        System.setProperty(ServerUtils.SERVER_PROPERTY, "http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
        try {
            Activity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
            ShadowToast.reset();
            child(create, "Rami");
            // The refusal arrives asynchronously, so the test polls for up to 5000 ms until a
            // toast appears, then checks its text.
            assertTrue(AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
            assertEquals(create.getString(R.string.error_some_things_wrong), ShadowToast.getTextOfLatestToast());
        } finally {
            refusing.stop(0);
            AppHost.server();
        }
    }

    @Test
    public void theGooglePathStartsTheSignInIntent() {
        Activity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutSignUpGoogle).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(create).getNextStartedActivityForResult();
        // The Google path starts the Google Sign-In hub activity for a result, with request code
        // 111.
        assertEquals(111, signIn.requestCode);
        assertTrue(signIn.intent.getComponent().getClassName().endsWith(".SignInHubActivity"));

        // Backing out of the sign-in leaves the sheet up and takes the spinner down.
        shadowOf(create).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google sign in failed"));
        assertFalse(create.isFinishing());
        assertTrue(User.getAllUsers(create).isEmpty());
    }
}
