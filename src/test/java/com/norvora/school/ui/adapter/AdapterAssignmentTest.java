/*
 * Checks AdapterAssignment inside HomeActivity and on its own. The first test opens the
 * assignments entry in Home's menu for a paid account. It finds the first row of each view type
 * and taps each button. The application shadow's started-activity queue shows the target screen
 * and its extras. The second test binds hand-made lists to check how articleType maps to a view
 * type and how the mode picks the header title.
 */
package com.norvora.school.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.network.model.Assignment;
import com.norvora.school.network.model.Books;
import com.norvora.school.network.model.WorkSheet;
import com.norvora.school.ui.activities.BookExercisesActivity;
import com.norvora.school.ui.activities.HomeActivity;
import com.norvora.school.ui.activities.ReadBookStoryActivity;
import com.norvora.school.ui.activities.VideoPlayerActivity;
import com.norvora.school.ui.activities.VocabularyExercisesActivity;
import com.norvora.school.ui.activities.WorksheetDetailsActivity;
import com.norvora.school.utils.PlaySound;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Job 26, assignments: Home's menu shows a paid account the class's current assignments, each kind
 * (story, lesson, exercise, worksheet) in its own row under a header, and each row opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterAssignmentTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
    }

    /** The first row of that view type. */
    private static View row(RecyclerView list, int viewType) {
        // Scans the adapter's items, not the laid-out children, then asks AppHost.row for the view
        // at the first matching position.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == viewType) {
                return AppHost.row(list, i);
            }
        }
        // Thrown when no item in the adapter has that type.
        throw new AssertionError("no row of type " + viewType);
    }

    /** Taps the view and gives the screen that the app asked for. */
    private static Intent opens(View view, Class<?> screen) {
        view.performClick();
        // The next intent in the application's queue; if the tap started nothing this is null and
        // the next line fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String header(Activity host, String mode) {
        // A single item with articleType "header" is enough to get the header row.
        ArrayList<Assignment> list = new Gson().fromJson("[{\"id\":\"0\",\"articleType\":\"header\"}]",
                new TypeToken<ArrayList<Assignment>>() { }.getType());
        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(host));
        // Setting it as the content view attaches the RecyclerView to the activity's window before
        // its rows are asked for.
        host.setContentView(rv);
        // A new PlaySound is passed because the constructor takes one.
        rv.setAdapter(new AdapterAssignment(host, list, mode, new PlaySound(host)));
        return ((TextView) AppHost.row(rv, 0).findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void eachKindOfAssignmentOpensItsScreen() throws Exception {
        // The class account is paid: its record on the server says so.
        AppHost.account("maya").addProperty("free", "0");
        HomeActivity home = AppHost.home("7", "maya", "tok-maya-2f9d");
        home.findViewById(R.id.txtMenu).performClick();
        // Row 4 of the navigation list is the assignments entry.
        AppHost.row(home.findViewById(R.id.rvNavigation), 4).performClick();
        RecyclerView content = home.findViewById(R.id.rvContent);
        // The content list gets an AdapterAssignment once the assignments load; this is polled for
        // up to 5000 ms.
        assertTrue(AppHost.idleUntil(() -> content.getAdapter() instanceof AdapterAssignment, 5000));

        // Row 0 is the header, titled for the current assignments.
        assertEquals(home.getString(R.string.assignments_given_by_teacher),
                ((TextView) AppHost.row(content, 0).findViewById(R.id.tvTitle)).getText().toString());

        View story = row(content, AdapterAssignment.VIEW_BOOK);
        assertEquals("Why Is the Sky Blue?", ((TextView) story.findViewById(R.id.tvTitle)).getText().toString());
        Intent read = opens(story.findViewById(R.id.layoutReadBook), ReadBookStoryActivity.class);
        // The story row opens book 104 under "key_book".
        assertEquals("104", ((Books) read.getSerializableExtra("key_book")).getId());
        opens(story.findViewById(R.id.layoutSolveExercises), BookExercisesActivity.class);
        // Recording asks for the microphone first, and opens the reader in "record" mode once granted.
        story.findViewById(R.id.layoutRecord).performClick();
        // The first tap only asks for RECORD_AUDIO and starts no screen.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Once the permission is granted, the same button opens the reader with key_mode "record".
        assertEquals("record", opens(story.findViewById(R.id.layoutRecord), ReadBookStoryActivity.class).getStringExtra("key_mode"));

        View lesson = row(content, AdapterAssignment.VIEW_VIDEO);
        Intent video = opens(lesson.findViewById(R.id.layoutViewLesson), VideoPlayerActivity.class);
        // The lesson passes its video id with mode "video"; its exercises button opens the same
        // player with mode "exercises".
        assertEquals("nrvAnimal01", video.getStringExtra("key_video_id"));
        assertEquals("video", video.getStringExtra("key_mode"));
        assertEquals("exercises", opens(lesson.findViewById(R.id.layoutSolveExercises), VideoPlayerActivity.class).getStringExtra("key_mode"));

        View exercise = row(content, AdapterAssignment.VIEW_EXERCISE);
        // The exercise row opens vocabulary exercises for book 101.
        assertEquals("101", opens(exercise.findViewById(R.id.layoutSolveExercises), VocabularyExercisesActivity.class)
                .getStringExtra("key_book_id"));

        View worksheet = row(content, AdapterAssignment.VIEW_WORKSHEET);
        Intent sheet = opens(worksheet.findViewById(R.id.layoutViewWorksheet), WorksheetDetailsActivity.class);
        assertEquals("Turtle Colouring", ((WorkSheet) sheet.getSerializableExtra("key_worksheet")).getTitle());

        // A tap while the list is being refreshed, before its rows are laid out again, is dropped.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // notifyDataSetChanged marks the rows stale, and no layout runs before the tap below.
        content.getAdapter().notifyDataSetChanged();
        story.findViewById(R.id.layoutReadBook).performClick();
        // The dropped tap leaves the queue empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theRowFollowsTheArticleTypeAndTheHeaderTheMode() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // One item of each kind, a header, and the unknown articleType "quiz".
        ArrayList<Assignment> list = new Gson().fromJson("[{\"articleType\":\"story\"},{\"articleType\":\"lesson\"},"
                        + "{\"articleType\":\"exercise\"},{\"articleType\":\"worksheet\"},{\"articleType\":\"header\"},{\"articleType\":\"quiz\"}]",
                new TypeToken<ArrayList<Assignment>>() { }.getType());
        AdapterAssignment adapter = new AdapterAssignment(host, list, "current", new PlaySound(host));
        // The expected types in list order: "quiz" falls back to VIEW_VIDEO, as a lesson does.
        int[] types = {AdapterAssignment.VIEW_BOOK, AdapterAssignment.VIEW_VIDEO, AdapterAssignment.VIEW_EXERCISE,
                AdapterAssignment.VIEW_WORKSHEET, AdapterAssignment.VIEW_HEADER, AdapterAssignment.VIEW_VIDEO};
        for (int i = 0; i < types.length; i++) {
            // The articleType is the failure message, so a mismatch names the item.
            assertEquals(list.get(i).getArticleType(), types[i], adapter.getItemViewType(i));
        }

        // "all", in any case, is the list of assignments done earlier; any other mode the current ones.
        assertEquals(host.getString(R.string.assignments_completed_earlier), header(host, "all"));
        // Upper-case "ALL" gives the same title, so the mode is matched without regard to case.
        assertEquals(host.getString(R.string.assignments_completed_earlier), header(host, "ALL"));
        assertEquals(host.getString(R.string.assignments_given_by_teacher), header(host, "current"));
    }
}
