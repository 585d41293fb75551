/*
 * Exercises AccountsActivity under Robolectric against the stub server. One test reaches it from
 * BeforeLoginActivity, removes a saved account by long press and logs in the other by a tap, then
 * compares the stored fields with the server's record. The other changes the family subscription's
 * seat count in the stub server's state and checks which choices the add-account dialog offers.
 * setUp clears the device's database and spinner and starts or reuses the stub server, whose state
 * outlives a test, so the seat count is put back in a finally block.
 */
package com.norvora.school.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.network.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Job 6, saved accounts: AccountsActivity logs in by token, removes one, and adds one within the seats. */
@RunWith(RobolectricTestRunner.class)
public class AccountsActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
    }

    /** The row's view for the saved account with that username. */
    private static View row(Activity accounts, String username) {
        // The row's adapter position is taken as the account's index in getAllUsers, so this
        // relies on the list showing accounts in the same order as that method.
        List<User> users = User.getAllUsers(accounts);
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getUsername().equals(username)) {
                RecyclerView list = accounts.findViewById(R.id.rvAccounts);
                // findViewHolderForAdapterPosition gives a holder only for a row that is laid out.
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // Fails with the missing username as its message.
        throw new AssertionError(username);
    }

    @Test
    public void aTapLogsInByTokenAndALongPressRemoves() throws Exception {
        // saveAccount gives both accounts the same login date, so their order in the list is not
        // fixed and rows are found by username.
        AppHost.saveAccount("1", "sara", "tok-sara-5f1c");
        AppHost.saveAccount("2", "omar", "tok-omar-8a2d");
        // With saved accounts the login button must lead to AccountsActivity, which the next lines
        // check.
        Robolectric.buildActivity(BeforeLoginActivity.class).setup().get().findViewById(R.id.btnLogin).performClick();
        Activity accounts = AppHost.next(5000);
        assertEquals(AccountsActivity.class, accounts.getClass());

        View omar = row(accounts, "omar");
        // A long press on the profile image must show the remove control.
        omar.findViewById(R.id.imgProfile).performLongClick();
        // The rows are bound again on the next frame, before the user's next tap.
        AppHost.idleUntil(() -> false, 100);
        assertEquals(View.VISIBLE, omar.findViewById(R.id.tvRemove).getVisibility());
        // Removal deletes from the device store at once, leaving one account.
        omar.findViewById(R.id.tvRemove).performClick();
        assertEquals(1, User.getAllUsers(accounts).size());
        // The list updates only after the looper runs, then shows one row.
        AppHost.idleUntil(() -> false, 300);
        assertEquals(1, ((RecyclerView) accounts.findViewById(R.id.rvAccounts)).getChildCount());

        // A tap on the remaining account logs it in with its saved token, which must then start
        // ProcessingActivity.
        row(accounts, "sara").findViewById(R.id.imgProfile).performClick();
        assertEquals(ProcessingActivity.class.getName(), LoginActivityNewTest.started(() -> false));
        // Every column that the login answered survives the save on the device (classid is not kept;
        // the push token reaches the server after the answer).
        JsonObject stored = new Gson().toJsonTree(User.getUser(accounts, 1)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> column : AppHost.account("sara").entrySet()) {
            // Server keys starting with "_", keys with no User field and the three listed columns
            // are skipped.
            if (!column.getKey().startsWith("_") && stored.has(column.getKey())
                    && !java.util.Arrays.asList("lastlogindate", "classid", "devicetoken").contains(column.getKey())) {
                // The column name is the message, so a failure names the column that differs.
                assertEquals(column.getKey(), column.getValue(), stored.get(column.getKey()));
            }
        }
    }

    /** Taps "add account" and returns the LoginDialog's window. */
    static Dialog addAccount(AccountsActivity accounts) {
        // The dialog fragment may be added only after later looper work, so the wait below allows
        // up to five seconds.
        accounts.findViewById(R.id.txtAddAccount).performClick();
        AppHost.idleUntil(() -> accounts.getSupportFragmentManager().findFragmentByTag("Login Dialog") != null, 5000);
        DialogFragment dialog = (DialogFragment) accounts.getSupportFragmentManager().findFragmentByTag("Login Dialog");
        assertNotNull(dialog);
        // The dialog's own window, whose views the tests search.
        return dialog.getDialog();
    }

    @Test
    public void addAccountOffersCreationOnlyWhileTheSubscriptionHasSeats() throws Exception {
        Gson gson = new Gson();
        for (String username : new String[]{"omar", "sara"}) {
            // Each account is saved from its server record, the second with the later login so it
            // sorts first.
            User user = gson.fromJson(AppHost.account(username), User.class);
            user.setLastlogindate("2026-12-0" + (username.equals("sara") ? 2 : 1) + " 10:00:00");
            User.createUser(RuntimeEnvironment.getApplication(), user);
        }
        JsonObject family = null;
        for (JsonElement e : AppHost.server().state().getAsJsonArray("subscriptions")) {
            if (e.getAsJsonObject().get("subid").getAsString().equals("sub-family")) {
                family = e.getAsJsonObject();
            }
        }
        // Kept so the finally block can put the seat count back for later tests sharing the same
        // server.
        int seats = family.get("seats").getAsInt();
        // Created before the seat count changes, so the seats must be checked when "add account"
        // is tapped, not when the activity starts.
        AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        try {
            // Two seats and two saved accounts: the dialog must say the limit is reached and hide
            // both create buttons.
            family.addProperty("seats", 2);
            Dialog full = addAccount(accounts);
            assertEquals(accounts.getString(R.string.limit_reached), ((TextView) full.findViewById(R.id.tvTitle)).getText().toString());
            assertEquals(View.GONE, full.findViewById(R.id.createfreebtn).getVisibility());
            assertEquals(View.GONE, full.findViewById(R.id.createpremiumbtn).getVisibility());
            full.findViewById(R.id.cancelbtn).performClick();
            // Cancel must dismiss the dialog, seen as its fragment leaving the manager.
            assertTrue(AppHost.idleUntil(() -> accounts.getSupportFragmentManager().findFragmentByTag("Login Dialog") == null, 2000));

            // A third seat leaves one free: the title changes and only free creation is offered.
            family.addProperty("seats", 3);
            Dialog free = addAccount(accounts);
            assertEquals(accounts.getString(R.string.what_do_you_want), ((TextView) free.findViewById(R.id.tvTitle)).getText().toString());
            assertEquals(View.GONE, free.findViewById(R.id.createpremiumbtn).getVisibility());
            free.findViewById(R.id.createfreebtn).performClick();
            // Free creation must start CreateAccountActivity with its MODE extra set to "free".
            Intent create = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(CreateAccountActivity.class.getName(), create.getComponent().getClassName());
            assertEquals("free", create.getStringExtra(CreateAccountActivity.MODE));
        } finally {
            family.addProperty("seats", seats);
        }
    }
}
