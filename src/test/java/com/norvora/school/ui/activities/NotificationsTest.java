/*
 * Exercises the notification list and what each notification opens, using the test server's seeded
 * notifications and Robolectric's shadow media player. Most tests reach the list by launching
 * SplashActivity with a saved account and following screens to HomeActivity. They then read rows,
 * open them, and check the server's records for the read flag. Launch extras are also passed
 * straight to SplashActivity to check where a notification or push sends the app, including a push
 * for an account that is not saved on the device.
 */
package com.norvora.school.ui.activities;

import static com.norvora.school.AppHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvora.school.AppHost;
import com.norvora.school.R;
import com.norvora.school.network.model.Notify;
import com.norvora.school.ui.adapter.AdapterNotification;
import com.norvora.school.utils.AdvancedWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/**
 * Job 29, notifications and messages: the list from getNotification, a teacher's message with and
 * without its voice message (messageread), a class link, and a notification that launched the app.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
    }

    /** Launches the app with the extras and follows each screen until the one of the given type. */
    private static <T extends Activity> T launchUntil(Intent intent, Class<T> screen) throws Exception {
        // Clears queued starts so that nextUntil follows only this launch, not one left over from
        // an earlier launch in the same test.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The intent's target is set here, so callers can pass a bare ACTION_MAIN intent with only
        // extras.
        intent.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        return AppHost.nextUntil(screen);
    }

    /** maya's saved account, from the launch to Home's notification list. */
    private static RecyclerView notifications() throws Exception {
        AppHost.saveAccount("7", "maya", "tok-maya-2f9d");
        HomeActivity home = launchUntil(new Intent(Intent.ACTION_MAIN), HomeActivity.class);
        // The menu is opened first; row 8 of it is the notifications entry.
        home.findViewById(R.id.txtMenu).performClick();
        RecyclerView menu = home.findViewById(R.id.rvNavigation);
        row(menu, 8).performClick();
        RecyclerView list = home.findViewById(R.id.rvContent);
        // Waits until Home's content list uses the notification adapter and holds rows, because
        // the list is filled from the server's answer.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter() instanceof AdapterNotification
                && list.getAdapter().getItemCount() > 0, 10000));
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Whether the server has the message marked read. */
    private static boolean read(String messageId) {
        JsonObject state;
        // The state read can throw IOException; it is rethrown unchecked so that read() can be
        // called inside the wait lambdas.
        try {
            state = AppHost.server().state();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement e : state.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            // Matches on the messageid inside each notification's object, and the first match
            // decides.
            if (n.getAsJsonObject("object").get("messageid").getAsString().equals(messageId)) {
                // A missing _read property counts as unread.
                return n.has("_read") && n.get("_read").getAsBoolean();
            }
        }
        // An unknown id fails the test rather than reading as unread.
        throw new AssertionError("no message " + messageId);
    }

    @Test
    public void aMessagePlaysItsVoiceAndIsReadAndAClassOpensItsLink() throws Exception {
        String base = AppHost.server().baseUrl();
        // MediaInfo(1500, 0) gives the shadow player a 1.5 second clip with no preparation delay
        // at the voice message's address.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "audio/message-801.wav"),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        RecyclerView list = notifications();
        // Newest first: the assessment 804, the class 803, the messages 802 and 801.
        assertEquals(4, list.getAdapter().getItemCount());

        // Row 3 is the oldest row, message 801, which is the one with the voice message.
        row(list, 3).findViewById(R.id.tvButton).performClick();
        ReadMessageActivity voice = (ReadMessageActivity) AppHost.next(10000);
        assertEquals("Ms. Rania", text(voice, R.id.tvName));
        assertEquals(View.VISIBLE, voice.findViewById(R.id.viewPlayer).getVisibility());
        voice.findViewById(R.id.txtPlayPause).performClick();
        assertEquals(voice.getString(R.string.pause_circle), text(voice, R.id.txtPlayPause));
        // Starting playback alone does not mark the message read.
        assertFalse(read("801"));
        // Read once the voice message has played to its end.
        assertTrue(AppHost.idleUntil(() -> read("801"), 10000));

        // A message without a voice message is read as soon as it is opened.
        row(list, 2).findViewById(R.id.tvButton).performClick();
        ReadMessageActivity plain = (ReadMessageActivity) AppHost.next(10000);
        assertEquals(View.GONE, plain.findViewById(R.id.viewPlayer).getVisibility());
        assertTrue(AppHost.idleUntil(() -> read("802"), 10000));

        row(list, 1).findViewById(R.id.tvButton).performClick();
        RemoteClassWebActivity remote = (RemoteClassWebActivity) AppHost.next(10000);
        AdvancedWebView web = remote.findViewById(R.id.remoteClassView);
        // The class row opens RemoteClassWebActivity, which loads the class page by its id on the
        // test server.
        assertEquals(base + "class/803", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void leavingAMessageStopsItsVoice() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppHost.server().baseUrl() + "audio/message-801.wav"),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        row(notifications(), 3).findViewById(R.id.tvButton).performClick();
        // The intent is taken from the queue and the screen is built by hand, so its lifecycle can
        // be driven through pause, stop and destroy.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ReadMessageActivity> voice = Robolectric.buildActivity(ReadMessageActivity.class, intent).setup();
        voice.get().findViewById(R.id.txtPlayPause).performClick();
        // Keeps the time shown right after play starts, for comparison once the screen is gone.
        String time = text(voice.get(), R.id.txtCurrentTime);
        voice.pause().stop().destroy();
        // Advancing 1200 ms, still inside the 1500 ms clip, would move the time display if
        // playback had gone on after destroy.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        assertEquals(time, text(voice.get(), R.id.txtCurrentTime));
    }

    @Test
    public void aMessageWithoutItsNotificationCloses() {
        // Built with no extras, the screen has nothing to show; isFinishing is true only because
        // it called finish itself, since the controller's destroy does not call finish.
        assertTrue(Robolectric.buildActivity(ReadMessageActivity.class).setup().destroy().get().isFinishing());
    }

    @Test
    public void aClassWithoutItsNotificationCloses() {
        assertTrue(Robolectric.buildActivity(RemoteClassWebActivity.class).setup().destroy().get().isFinishing());
    }

    @Test
    public void eachTypeHasItsRow() throws Exception {
        RecyclerView list = notifications();
        // The list's context is the HomeActivity, used to read the expected strings.
        Activity home = (Activity) list.getContext();

        // Each row type has its own cover, a description made of a prefix plus the seeded date,
        // and a button label.
        View assessment = row(list, 0);
        assertEquals(home.getString(R.string.ballot_check), text(assessment, R.id.txtCover));
        assertEquals(home.getString(R.string.the_assessment_started_on) + "2024-03-06 12:00:00", text(assessment, R.id.tvDescription));
        assertEquals(home.getString(R.string.start_assessment), text(assessment, R.id.tvButton));

        View remoteClass = row(list, 1);
        assertEquals(home.getString(R.string.users_class), text(remoteClass, R.id.txtCover));
        assertEquals(home.getString(R.string.the_class_start_on) + "2024-03-05 11:00:00", text(remoteClass, R.id.tvDescription));
        assertEquals(home.getString(R.string.join_class), text(remoteClass, R.id.tvButton));

        View message = row(list, 2);
        assertEquals(home.getString(R.string.envelope), text(message, R.id.txtCover));
        assertEquals(home.getString(R.string.your_teacher_sent_you_message), text(message, R.id.tvTitle));
        assertEquals("Great work on your worksheets!", text(message, R.id.tvDescription));
        assertEquals(home.getString(R.string.read_message), text(message, R.id.tvButton));
        // A message with a voice message says so.
        assertEquals("Please read The Brave Little Turtle this week. - " + home.getString(R.string.voice_message),
                text(row(list, 3), R.id.tvDescription));
    }

    @Test
    public void aLaunchingNotificationReachesItsScreenThroughAccountsProcessingAndHome() throws Exception {
        AppHost.saveAccount("7", "maya", "tok-maya-2f9d");
        // With two accounts saved, the account id carried by the notification decides which one is
        // used.
        AppHost.saveAccount("1", "sara", "tok-sara-5f1c");

        // A teacher's message (the Notify extra, with its account): Home opens the notification list.
        Notify message = new com.google.gson.Gson().fromJson("{\"type\":\"message\"}", Notify.class);
        // KEY_USER_ID 7 names the saved account that the message belongs to.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(SplashActivity.KEY_NOTIFY, message)
                .putExtra(SplashActivity.KEY_USER_ID, "7");
        HomeActivity home = launchUntil(intent, HomeActivity.class);
        assertEquals(home.getString(R.string.sh_notifications), text(home, R.id.tvTitle));
        RecyclerView list = home.findViewById(R.id.rvContent);
        assertTrue(AppHost.idleUntil(() -> list.getAdapter() instanceof AdapterNotification, 10000));

        // An exercise (the JSON "notif" extra of a push) opens the exercises of its story.
        String exercise = "{\"type\":\"exercise\",\"object\":{\"v4\":{\"recepient\":\"7\"},\"exercise\":{\"storyid\":\"101\"}}}";
        // The push arrives as a JSON string under notif; its recepient 7 is a saved account, and
        // its storyid 101 is passed on to BookExercisesActivity.
        Activity exercises = launchUntil(new Intent(Intent.ACTION_MAIN).putExtra("notif", exercise), BookExercisesActivity.class);
        assertEquals("101", ((Notify) exercises.getIntent().getSerializableExtra(HomeActivity.KEY_NOTIFY))
                .getObject().getExercise().getStoryid());

        // A push for an account that is not on this device is dropped: the saved accounts open as usual.
        String stranger = "{\"type\":\"message\",\"object\":{\"v4\":{\"recepient\":\"42\"}}}";
        Activity accounts = launchUntil(new Intent(Intent.ACTION_MAIN).putExtra("notif", stranger), AccountsActivity.class);
        // The accounts screen receives no extras, so nothing from the dropped push is passed on.
        assertNull(accounts.getIntent().getExtras());
    }
}
