/*
 * Tests for the screen listing a series' parts, opened from a book's details or directly with an
 * intent that gives the part ids and a mode. parts() measures and lays out the list and its first
 * row's inner book strip by hand at fixed sizes, so that every part gets a child view. tap()
 * clicks one part and returns the intent it started, without waiting for the activity. The mode
 * decides whether a part opens its details, the reader or the player.
 */
package com.norvora.school.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/** Job 21: SeriesPartsActivity shows the parts of a story's series and opens one. */
@RunWith(RobolectricTestRunner.class)
public class SeriesPartsActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
    }

    private static RecyclerView parts(Activity series) {
        RecyclerView rows = series.findViewById(R.id.rvPartsOfSeries);
        // The list is measured and laid out by hand at fixed sizes, so it creates its child views;
        // the 4000 px height leaves room for every row.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        // The parts sit in the first row's inner rvBook, laid out 4000 px wide so that all three
        // parts get views and getChildAt reaches each by position.
        RecyclerView books = rows.getChildAt(0).findViewById(R.id.rvBook);
        books.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        books.layout(0, 0, 4000, 1000);
        return books;
    }

    private static Intent tap(RecyclerView books, int position) {
        books.getChildAt(position).findViewById(R.id.layoutMain).performClick();
        // The shadow application records the started intent without running the activity; the
        // result is null if nothing started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aSeriesShowsItsPartsAndOpensOne() throws Exception {
        Activity home = StoryShelvesTest.signIn("sara");
        Activity details = BookDetailsActivityTest.details(home, 106);
        View series = details.findViewById(R.id.layoutSeries);
        // The series row appears only once the details have loaded; if the 5 s wait runs out, the
        // next assert fails.
        AppHost.idleUntil(() -> series.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, series.getVisibility());
        series.performClick();
        Activity parts = AppHost.next(5000);
        assertEquals(SeriesPartsActivity.class, parts.getClass());

        RecyclerView books = parts(parts);
        // Book 106's series has three parts, and the third part opens the details of book 107.
        assertEquals(3, books.getChildCount());
        assertEquals("Luna's Trip 1: The Rocket", ((TextView) books.getChildAt(0).findViewById(R.id.tvBookName)).getText().toString());
        Intent opened = tap(books, 2);
        assertEquals(BookDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("107", ((Books) opened.getSerializableExtra("key_book")).getId());
    }

    @Test
    public void inReadOrListenModeAPartOpensTheReaderOrThePlayer() throws Exception {
        Activity home = StoryShelvesTest.signIn("sara");
        // KEY_PARTS lists the ids separated by commas in display order: position 0 is 105 and
        // position 1 is 106.
        Intent read = new Intent(home, SeriesPartsActivity.class).putExtra(SeriesPartsActivity.KEY_PARTS, "105,106,107")
                .putExtra(SeriesPartsActivity.KEY_MODE, "read");
        Intent opened = tap(parts(Robolectric.buildActivity(SeriesPartsActivity.class, read).setup().get()), 0);
        assertEquals(ReadBookStoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("105", ((Books) opened.getSerializableExtra("key_book")).getId());

        // A copy of the read intent with the mode replaced by "listen" and the same parts.
        Intent listen = new Intent(read).putExtra(SeriesPartsActivity.KEY_MODE, "listen");
        opened = tap(parts(Robolectric.buildActivity(SeriesPartsActivity.class, listen).setup().get()), 1);
        assertEquals(PlayBookStoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("106", ((Books) opened.getSerializableExtra("key_book")).getId());
    }
}
