/*
 * Tests for the search screen, reached through Home's navigation menu and run against AppHost's
 * server. search() signs in to a saved account, opens the menu's second row and waits for the
 * category chips to load. results() waits for the content list to get a new adapter of the
 * expected type, which is how each fresh set of results is detected. selected() tells which chip
 * is marked by the drawable its border was created from.
 */
package com.norvora.school.ui.activities;

import static com.norvora.school.AppHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.network.model.Books;
import com.norvora.school.network.model.Video;
import com.norvora.school.ui.adapter.AdapterBooksCategory;
import com.norvora.school.ui.adapter.AdapterSearchCatItem;
import com.norvora.school.ui.adapter.AdapterVideoCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 30, search: HomeActivity's search shows the categories of getSearchCategory as chips, marks
 * the selected one, and shows its story (getSearchCategoryByBook) or lesson
 * (getSearchCategoryByVideo) results, which open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        // No media setup is needed here: these tests only list stories and lessons and open their
        // screens.
        AppHost.server();
    }

    /** maya's saved account, from the launch to Home, then the search entry of the menu. */
    private static HomeActivity search() throws Exception {
        HomeActivity home = AppHost.home("7", "maya", "tok-maya-2f9d");
        home.findViewById(R.id.txtMenu).performClick();
        // Row 1 of the navigation list is the search entry.
        row(home.findViewById(R.id.rvNavigation), 1).performClick();
        RecyclerView chips = home.findViewById(R.id.rvSearchCategory);
        // Chips load from the server, so the test waits until the chip list holds an
        // AdapterSearchCatItem.
        assertTrue(AppHost.idleUntil(() -> chips.getAdapter() instanceof AdapterSearchCatItem, 10000));
        return home;
    }

    /** Waits for a new adapter of that type in the content list, then gives the list. */
    private static RecyclerView results(HomeActivity home, RecyclerView.Adapter<?> before, Class<?> type) {
        RecyclerView content = home.findViewById(R.id.rvContent);
        // The wait compares by identity with before, because every search sets a new adapter:
        // after a keyword, the old AdapterBooksCategory is still in place until the new one
        // replaces it. A null before accepts the first adapter that appears.
        assertTrue(AppHost.idleUntil(() -> content.getAdapter() != before && type.isInstance(content.getAdapter()), 10000));
        return content;
    }

    private static boolean selected(RecyclerView chips, int position) {
        View border = row(chips, position).findViewById(R.id.layoutBorder);
        // Robolectric's drawable shadow keeps the resource id the drawable was created from, which
        // marks the selected chip's border.
        return shadowOf(border.getBackground()).getCreatedFromResId() == R.drawable.shape_search_category_selected;
    }

    @Test
    public void theSelectedCategoryShowsItsStoriesOrLessonsWhichOpen() throws Exception {
        HomeActivity home = search();
        RecyclerView chips = home.findViewById(R.id.rvSearchCategory);
        // The server gives five categories, and the first, "All stories", starts out selected.
        assertEquals(5, chips.getAdapter().getItemCount());
        assertEquals("All stories", ((TextView) row(chips, 0).findViewById(R.id.tvName)).getText().toString());
        assertTrue(selected(chips, 0));
        assertFalse(selected(chips, 4));

        // The first category is searched at once: one shelf of the stories stored on the device.
        RecyclerView stories = results(home, null, AdapterBooksCategory.class);
        // The first category fills the content list with a single shelf.
        assertEquals(1, stories.getAdapter().getItemCount());
        RecyclerView shelf = row(stories, 0).findViewById(R.id.rvBook);
        // The shelf has more than one story, so a one-story result later shows the keyword filter
        // at work.
        assertTrue(shelf.getAdapter().getItemCount() > 1);
        // The first story opens its details with a Books record under "key_book".
        row(shelf, 0).findViewById(R.id.layoutMain).performClick();
        Activity details = AppHost.next(10000);
        assertEquals(BookDetailsActivity.class, details.getClass());
        assertTrue(details.getIntent().getSerializableExtra("key_book") instanceof Books);

        // The lessons chip becomes the selected one and shows the lessons.
        RecyclerView.Adapter<?> found = stories.getAdapter();
        // Chip 4 is the lessons category.
        row(chips, 4).performClick();
        assertTrue(selected(chips, 4));
        assertFalse(selected(chips, 0));
        // Passing the stories adapter makes the wait skip it and hold out for the lesson results.
        RecyclerView lessons = results(home, found, AdapterVideoCategory.class);
        RecyclerView strip = row(lessons, 0).findViewById(R.id.rvBook);
        // The first strip holds four lessons, and the first one opens "Animal Homes".
        assertEquals(4, strip.getAdapter().getItemCount());
        row(strip, 0).findViewById(R.id.layoutMain).performClick();
        Activity video = AppHost.next(10000);
        assertEquals(VideoDetailsActivity.class, video.getClass());
        assertEquals("Animal Homes", ((Video) video.getIntent().getSerializableExtra(VideoDetailsActivity.KEY_VIDEO)).getTitle());
    }

    @Test
    public void aKeywordNarrowsTheResultsAndNoResultShowsAnEmptyList() throws Exception {
        HomeActivity home = search();
        RecyclerView content = results(home, null, AdapterBooksCategory.class);
        EditText keyword = home.findViewById(R.id.etSearch);

        keyword.setText("turtle");
        // onEditorAction with IME_ACTION_SEARCH acts like the keyboard's search key, which runs
        // the search with the typed text.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // content is the same RecyclerView after the wait, so row(content, 0) reads the new
        // results.
        results(home, content.getAdapter(), AdapterBooksCategory.class);
        RecyclerView shelf = row(content, 0).findViewById(R.id.rvBook);
        assertEquals(1, shelf.getAdapter().getItemCount());
        assertEquals("The Brave Little Turtle", ((TextView) row(shelf, 0).findViewById(R.id.tvBookName)).getText().toString());

        keyword.setText("zzz");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        results(home, content.getAdapter(), AdapterBooksCategory.class);
        // A keyword with no match leaves no shelves at all, rather than one empty shelf.
        assertEquals(0, content.getAdapter().getItemCount());
    }
}
