/*
 * Drives SplashActivity under Robolectric and checks which screen it hands off to for saved
 * accounts, deep links, a notification extra, a lost network and a stop during loading. Each test
 * builds the splash through launch. Launch runs the full lifecycle and then waits on AppHost.next
 * for the activity the splash starts. setUp calls AppHost.newDevice and AppHost.server before
 * every test, so each test starts from that state.
 */
package com.norvora.school.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.norvora.school.AppHost;
import com.norvora.school.network.model.Notify;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Job 1, the launch: SplashActivity routes by the saved accounts, the deep link and the network. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
    }

    private static Activity launch(Intent intent) throws Exception {
        // setClassName turns the action-only or data-only intent into an explicit one for
        // SplashActivity.
        intent.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        // setup() runs create, start and resume in one call, so the routing code has run before
        // AppHost.next is polled.
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // Gives the next started activity, waiting up to 5000 ms; the no-network test expects null
        // here because nothing is started.
        return AppHost.next(5000);
    }

    @Test
    public void noAccountOpensBeforeLoginAndASavedOneOpensAccounts() throws Exception {
        // The first launch expects BeforeLoginActivity, so this test relies on setUp leaving no
        // saved account.
        assertEquals(BeforeLoginActivity.class, launch(new Intent(Intent.ACTION_MAIN)).getClass());
        // Saving one account between two identical MAIN launches is what changes the route to
        // AccountsActivity.
        AppHost.saveAccount("1", "sara", "tok-sara");
        assertEquals(AccountsActivity.class, launch(new Intent(Intent.ACTION_MAIN)).getClass());
    }

    @Test
    public void deepLinksOpenLoginOrTheAccountsWithTheirCredentials() throws Exception {
        Uri story = Uri.parse("https://kids-reading.example/index?page=story&id=3");
        // A link that is not the oAuthLogin path goes to LoginActivityNew.
        assertEquals(LoginActivityNew.class, launch(new Intent(Intent.ACTION_VIEW, story)).getClass());

        Uri oauth = Uri.parse("https://kids-reading.example/oAuthLogin?user=sara&token=abc");
        Activity accounts = launch(new Intent(Intent.ACTION_VIEW, oauth));
        assertEquals(AccountsActivity.class, accounts.getClass());
        // The forwarded intent carries the link's path as the "mode" extra and its token query
        // value as "token", e.g. token=abc becomes "abc".
        assertEquals("oAuthLogin", accounts.getIntent().getStringExtra("mode"));
        assertEquals("abc", accounts.getIntent().getStringExtra("token"));
    }

    @Test
    public void aNotificationOpensTheAccountsWithIt() throws Exception {
        // Gson builds a Notify with only its type set, without using a Notify constructor.
        Notify notify = new com.google.gson.Gson().fromJson("{\"type\":\"message\"}", Notify.class);
        Activity accounts = launch(new Intent(Intent.ACTION_MAIN).putExtra(SplashActivity.KEY_NOTIFY, notify));
        assertEquals(AccountsActivity.class, accounts.getClass());
        // The notification is passed on under the same key.
        assertTrue(accounts.getIntent().hasExtra(SplashActivity.KEY_NOTIFY));
    }

    @Test
    public void withoutNetworkTheDialogRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before the retry click.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, no activity follows the splash and a dialog is shown instead.
        assertNull(launch(new Intent(Intent.ACTION_MAIN)));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The positive button retries; now online, routing goes on as for a device with no
        // account.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(BeforeLoginActivity.class, AppHost.next(5000).getClass());
    }

    @Test
    public void anOAuthLinksUserAndTokenStayOutOfTheCrashLog() throws Exception {
        // The distinctive token value lets any log line that contains it be found.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://kids-reading.example/oAuthLogin?user=sara&token=tok-9f2e")));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            // The log message is the assertion text, so a failure prints the line that held the
            // credentials.
            assertFalse(item.msg, item.msg.contains("tok-9f2e") || item.msg.contains("user=sara"));
        }
    }

    @Test
    public void aStopWhileTheConfigLoadsStillRoutesOnReturn() throws Exception {
        // The intent is built here because launch would call setup() and rule out the custom
        // lifecycle sequence below.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        // The user leaves before the fetch answers, then comes back.
        Robolectric.buildActivity(SplashActivity.class, intent).create().start().resume().pause().stop().restart().start().resume();
        // Routing must still happen after the restart and resume.
        assertEquals(BeforeLoginActivity.class, AppHost.next(5000).getClass());
    }
}
