/*
 * Tests the log-in screen against the test server. It covers correct and wrong credentials, the
 * encoding of the password, the shape of the HTTP request, and which screen follows for accounts
 * in different states. logIn fills the form and taps the button. started then waits until either
 * an activity is started or a toast appears, and reports the started class. Screens that follow
 * are only read from the start queue, never created, so each test stays on the login step.
 */
package com.norvora.school.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.network.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;

/** Job 3, log in: LoginActivityNew sends the md5 of the password and routes by the account's state. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityNewTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
        // Each check reads the latest toast, so toasts left by an earlier test are cleared first.
        ShadowToast.reset();
    }

    /** Types the username and password and taps log in; returns the class the app starts, or null. */
    static String logIn(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.etUsernameField)).setText(username);
        ((EditText) login.findViewById(R.id.etPasswordField)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // A toast with no start means a refusal, so the wait ends on either outcome.
        return started(() -> ShadowToast.getLatestToast() != null);
    }

    /** The class of the next activity that the app starts (not set up: it belongs to a later job), or null once done holds. */
    static String started(java.util.function.BooleanSupplier done) {
        // Waits up to five seconds; timing out is not a failure here, and the result is then null
        // unless something was started.
        AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || done.getAsBoolean(), 5000);
        // Consumes the intent, so a later call sees only activities started after this one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theRightPasswordSavesTheAccountAndGoesOn() throws Exception {
        Activity before = Robolectric.buildActivity(BeforeLoginActivity.class).setup().get();
        before.findViewById(R.id.btnLogin).performClick();
        Activity login = AppHost.next(5000);
        assertEquals(LoginActivityNew.class, login.getClass());

        com.google.gson.JsonArray tokens = AppHost.server().state().getAsJsonArray("deviceTokens");
        // The token count is taken before login so that the new entry can be found at index count.
        int count = tokens.size();
        assertEquals(ProcessingActivity.class.getName(), logIn(login, "sara", "sara123"));
        // The login screen finishes itself once it moves on.
        assertTrue(login.isFinishing());
        // Account 1 is now stored on the device with the token and the email that the server
        // returned.
        User saved = User.getUser(login, 1);
        assertEquals("tok-sara-5f1c", saved.getToken());
        assertEquals("sara@example.com", saved.getEmail());
        // The device's push token reaches the server for this account.
        assertTrue(AppHost.idleUntil(() -> tokens.size() == count + 1, 5000));
        // The new token row carries the account's id, 1.
        assertEquals("1", tokens.get(count).getAsJsonObject().get("uid").getAsString());
    }

    @Test
    public void thePasswordGoesAsItsMd5AndAWrongOrEmptyOneIsRefused() throws Exception {
        // %032x pads to 32 hex digits because BigInteger drops leading zeros; a digest starting
        // with byte 0x0a would otherwise print as 31 characters.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("sara123".getBytes("UTF-8"))));
        // The server keeps only the md5; typing the md5 itself fails, since the app hashes what is typed.
        assertEquals(md5, AppHost.account("sara").get("_pwd").getAsString());
        // Four refused attempts: the stored md5 typed as the password, a wrong password, both
        // fields empty, and an empty password. Each one uses a new activity and a cleared toast,
        // so it sees only its own answer.
        for (String[] attempt : new String[][]{{"sara", md5}, {"sara", "sara124"}, {"", ""}, {"sara", ""}}) {
            ShadowToast.reset();
            LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
            assertNull(logIn(login, attempt[0], attempt[1]));
            assertEquals(login.getString(R.string.wrong_username), ShadowToast.getTextOfLatestToast());
        }
        // None of the failed attempts saved an account on the device.
        assertTrue(User.getAllUsers(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void theCredentialsTravelInTheBodyNotInTheAddress() throws Exception {
        // The Retrofit call is built but never executed; request() exposes the OkHttp request that
        // it would send.
        okhttp3.Request request = com.norvora.school.network.ApiClient.getClient()
                .create(com.norvora.school.network.ApiInterface.class).login("user", "login", "sara", "md5", "json").request();
        assertEquals("POST", request.method());
        assertNull(request.url().queryParameter("pwd"));
        okio.Buffer body = new okio.Buffer();
        request.body().writeTo(body);
        // The form body holds both fields, in the order un then pwd.
        assertEquals("un=sara&pwd=md5", body.readUtf8());
    }

    @Test
    public void postAuthRoutesByTheAccountsState() throws Exception {
        // Each seeded account, logged in with its username plus 123, routes to a different screen
        // according to its state.
        String[][] routes = {
                {"lina", InActiveAccountActivity.class.getName()},
                {"noor", CompleteUserProfileRegulerActivity.class.getName()},
                {"anon", CompleteUserFullProfileAnonymousActivity.class.getName()},
                {"omar", SetInterestActivity.class.getName()},
                {"ziad", SetSensitivitiesActivity.class.getName()},
        };
        for (String[] route : routes) {
            LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
            // The username is the assertion message, so a failure names the account that went to
            // the wrong screen.
            assertEquals(route[0], route[1], logIn(login, route[0], route[0] + "123"));
        }
    }
}
