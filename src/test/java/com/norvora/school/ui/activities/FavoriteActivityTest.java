/*
 * Signs a user in through StoryShelvesTest, opens FavoriteActivity and checks that its list has
 * one row per kind of favourite. The first test reaches the screen through the navigation menu,
 * taps the single item of each row and records which screen each tap starts. The second holds the
 * server's state monitor while the screen is set up, paused and resumed, then checks that no
 * dialog is left showing once the list has loaded. layout and findText let the tests reach
 * RecyclerView children without a real window pass.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.network.model.Books;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/** Job 22: FavoriteActivity lists the favourites by kind and opens each on its own screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    /**
     * No sign-in here; each test signs in as it needs.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
    }

    /**
     * A RecyclerView creates its children only after measure and layout; 20000 px of height fits
     * every row, so all of them exist as children at once.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    @Test
    public void theFavouritesShowByKindAndEachOpensItsScreen() throws Exception {
        Activity home = StoryShelvesTest.signIn("maya");
        // The navigation menu's favourites entry.
        RecyclerView menu = home.findViewById(R.id.rvNavigation);
        layout(menu);
        // Taps every navigation row whose first TextView reads the favourites label; findText
        // searches each row depth-first.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = findText(menu.getChildAt(i));
            if (label != null && label.getText().toString().equals(home.getString(R.string.sh_favorites))) {
                menu.getChildAt(i).performClick();
            }
        }
        Activity favourites = AppHost.next(5000);
        assertEquals(FavoriteActivity.class, favourites.getClass());
        RecyclerView list = favourites.findViewById(R.id.rvFavorite);
        // Three rows, one per kind, must appear within 5000 ms.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3, 5000));
        layout(list);

        Map<String, String> opens = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            RecyclerView items = row.findViewById(R.id.rvBook);
            layout(items);
            assertEquals(1, items.getChildCount());
            // Each row is expected to hold exactly one favourite, and its main layout is what
            // takes the tap.
            items.getChildAt(0).findViewById(R.id.layoutMain).performClick();
            assertTrue(AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
            // getNextStartedActivity removes the intent it returns, so the next row's tap is read
            // on its own.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Keyed by the row's category name; a repeated name would overwrite an entry, so the
            // size check of 3 also needs distinct names.
            opens.put(((TextView) row.findViewById(R.id.tvCateName)).getText().toString(), opened.getComponent().getShortClassName());
            if (opened.getComponent().getClassName().equals(BookDetailsActivity.class.getName())) {
                // A book favourite passes its Books object under "key_book", with id "101".
                assertEquals("101", ((Books) opened.getSerializableExtra("key_book")).getId());
            }
        }
        assertEquals(3, opens.size());
        assertTrue(opens.toString(), opens.containsValue(".ui.activities.BookDetailsActivity"));
        assertTrue(opens.toString(), opens.containsValue(".ui.activities.VideoDetailsActivity"));
        assertTrue(opens.toString(), opens.containsValue(".ui.activities.GameDetailsActivity"));
    }

    @Test
    public void comingBackDuringALoadLeavesNoSpinnerShowing() throws Exception {
        StoryShelvesTest.signIn("maya");
        ActivityController<FavoriteActivity> screen;
        // The server answers no call until the screen is left and shown again, loading twice with a spinner each time.
        synchronized (AppHost.server().state()) {
            // Both loads start inside the block, so neither gets its answer until the block ends.
            screen = Robolectric.buildActivity(FavoriteActivity.class).setup();
            screen.pause().resume();
        }
        RecyclerView list = screen.get().findViewById(R.id.rvFavorite);
        assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3, 5000));
        // Every dialog shown during the test, including the spinners of both loads, must be hidden
        // once the list has loaded.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    /**
     * Depth-first: the view itself if it is a TextView, else the first TextView among its
     * descendants in child order, or null.
     */
    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
