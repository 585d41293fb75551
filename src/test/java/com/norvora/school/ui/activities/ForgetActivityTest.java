/*
 * Opens ForgetActivity, types an email and taps send, then reads the dialog that the server's
 * answer brings. send resets the dialog shadow first and skips the progress dialog, so it returns
 * only the answer dialog, or null when no dialog follows. Tests compare the server's "requests"
 * count before and after, to show that a sent email adds one request and a refused one adds none.
 */
package com.norvora.school.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.utils.CustomProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 4, the forgotten password: ForgetActivity sends the email and shows the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {

    /**
     * No sign-in; the forgotten-password flow runs signed out.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
    }

    /** Types the email, taps send and returns the dialog that the answer brings, or null. */
    private static AlertDialog send(Activity forget, String email) {
        // The reset keeps a dialog from an earlier send from being taken as this one's answer.
        ShadowDialog.reset();
        ((EditText) forget.findViewById(R.id.etUsernameField)).setText(email);
        forget.findViewById(R.id.btSendCredential).performClick();
        // The progress dialog appears first, so the wait ends only on a dialog of another type; if
        // none comes within 3000 ms, the latest dialog is still returned, which is null for a
        // refused email.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog), 3000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // An AlertDialog shows its message in the platform view android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aKnownEmailGetsTheSuccessDialog() throws Exception {
        // Reached the way a user would, through the login screen's forget link.
        Robolectric.buildActivity(LoginActivityNew.class).setup().get().findViewById(R.id.tvForget).performClick();
        Activity forget = AppHost.next(5000);
        assertEquals(ForgetActivity.class, forget.getClass());

        int requests = AppHost.server().state().getAsJsonArray("requests").size();
        AlertDialog dialog = send(forget, "sara@example.com");
        assertEquals(forget.getString(R.string.dialog_message_success), message(dialog));
        // One successful send adds exactly one entry to the server's "requests" list.
        assertEquals(requests + 1, AppHost.server().state().getAsJsonArray("requests").size());
        // The positive button of the success dialog closes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.idleUntil(forget::isFinishing, 1000));
    }

    @Test
    public void anUnknownEmailFailsAndAMalformedOneIsRefusedInTheField() throws Exception {
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        // An unknown email gets the failure message, and the screen stays open.
        assertEquals(forget.getString(R.string.dialog_message_fail), message(send(forget, "nobody@example.com")));
        assertTrue(!forget.isFinishing());

        int requests = AppHost.server().state().getAsJsonArray("requests").size();
        // An empty email, one with no domain and one with a space are each refused in the field:
        // no dialog appears and the field shows the email error.
        for (String malformed : new String[]{"", "sara@", "sara example.com"}) {
            assertNull(send(forget, malformed));
            assertEquals(forget.getString(R.string.email_error),
                    String.valueOf(((EditText) forget.findViewById(R.id.etUsernameField)).getError()));
        }
        // Refused emails never reach the server, so the count stays the same.
        assertEquals(requests, AppHost.server().state().getAsJsonArray("requests").size());
    }
}
