/*
 * Signs a user in and checks HomeActivity's category shelves, then the AdapterBooks cards. The
 * shelves are nested RecyclerViews: one content row per category, each with its own book list.
 * Rows are measured and laid out by hand so child views exist, and a shelf is found by its title
 * text. Two tests bind AdapterBooks directly. The first uses server book 108 after its stored age
 * level is edited. The second uses a Books object built in memory.
 */
package com.norvora.school.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.network.model.Books;
import com.norvora.school.ui.adapter.AdapterBooks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 14, the library part: HomeActivity's story shelves from the stored categories. */
@RunWith(RobolectricTestRunner.class)
public class StoryShelvesTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
    }

    /** Logs in with LoginActivityNew and follows the app until HomeActivity. */
    static Activity signIn(String name) throws Exception {
        // logIn may already land on HomeActivity; otherwise later screens are followed until it
        // appears.
        Activity screen = AppHost.logIn(name);
        return screen instanceof HomeActivity ? screen : AppHost.nextUntil(HomeActivity.class);
    }

    /** The rows of a laid-out list. */
    private static List<View> rows(RecyclerView list) {
        // An exact 1080 x 20000 px measure and layout makes the RecyclerView attach a child view
        // for each item that fits, so getChildCount covers every row the tests look for.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The book cards of the shelf with this title. */
    private static List<View> shelf(Activity home, String title) {
        // Each content row is one category, matched exactly on its tvCateName text.
        for (View row : rows(home.findViewById(R.id.rvContent))) {
            if (((TextView) row.findViewById(R.id.tvCateName)).getText().toString().equals(title)) {
                // The row's inner rvBook list is laid out the same way to get its book cards.
                return rows(row.findViewById(R.id.rvBook));
            }
        }
        // Reached when no row has that title, including when the list is empty.
        throw new AssertionError("no shelf " + title);
    }

    private static String title(View card) {
        return ((TextView) card.findViewById(R.id.tvBookName)).getText().toString();
    }

    @Test
    public void theShelvesShowTheirBooksAndATapOpensTheDetails() throws Exception {
        Activity home = signIn("sara");
        assertNotNull(home);
        // Counts come from the test server's stored categories: four books on Space, two on
        // Animals.
        List<View> space = shelf(home, "Space");
        assertEquals(4, space.size());
        assertEquals("Stars for Sami", title(space.get(0)));
        List<View> animals = shelf(home, "Animals");
        assertEquals(2, animals.size());

        // The tap goes to the second Animals card's layoutMain view.
        animals.get(1).findViewById(R.id.layoutMain).performClick();
        Activity details = AppHost.next(5000);
        assertEquals(BookDetailsActivity.class, details.getClass());
        // The Books handed over under "key_book" must be the tapped card's book, compared by
        // title.
        assertEquals(title(animals.get(1)), ((Books) details.getIntent().getSerializableExtra("key_book")).getTitle());
    }

    @Test
    public void aBookAboveLevel24HasAWhiteBadge() throws Exception {
        JsonObject camel = null;
        // Finds book 108 in the server's state; camel stays null if no book has that id.
        for (JsonElement b : AppHost.server().state().getAsJsonArray("books")) {
            if (b.getAsJsonObject().get("id").getAsString().equals("108")) {
                camel = b.getAsJsonObject();
            }
        }
        // The old age is kept so the finally block can restore it for later tests.
        String age = camel.get("user-age").getAsString();
        // 26 is above the level 24 that the test name gives as the white-badge boundary.
        camel.addProperty("user-age", "26");
        try {
            Activity home = signIn("sara");
            // Cards share their badge drawable, so the colour is read right after binding one.
            ArrayList<Books> books = new ArrayList<>();
            // Reads book 108 as the app stored it after this sign-in, with the edited age.
            books.add(Books.getBook(home, 108));
            // onClickItem is a no-op because the card is only bound, never tapped.
            AdapterBooks adapter = new AdapterBooks(home, books) {
                @Override
                public void onClickItem(int position) {
                }
            };
            // rvContent only serves as the parent for inflating a view of type 0.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(home.findViewById(R.id.rvContent), 0);
            adapter.onBindViewHolder(holder, 0);
            TextView badge = holder.itemView.findViewById(R.id.tvAgeLevel);
            assertEquals("ض", badge.getText().toString());
            // The default colour of the GradientDrawable's colour list is the fill set while
            // binding.
            assertEquals(Color.WHITE, ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
        } finally {
            camel.addProperty("user-age", age);
        }
    }

    @Test
    public void aBookThatIsNotInTheStoreShowsItsOwnEntry() {
        Activity host = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Books> books = new ArrayList<>();
        // Id 999 is not among the server's books, so the card can only take its title from this
        // object.
        books.add(new Books("999", "Not Kept Here", "cover", "4", "3", "about", "", "author", "narrator",
                "publisher", "1", "1", "12", "0", "0", "0", "2024-05-06"));
        AdapterBooks adapter = new AdapterBooks(host, books) {
            @Override
            public void onClickItem(int position) {
            }
        };
        // A plain FrameLayout is enough as a parent for inflating the card.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new android.widget.FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Not Kept Here", title(holder.itemView));
    }
}
