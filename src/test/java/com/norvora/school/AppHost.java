package com.norvora.school;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import com.norvora.school.db.SchoolOpenHelper;
import com.norvora.school.network.ServerUtils;
import com.norvora.school.network.model.User;
import com.norvora.school.ui.activities.HomeActivity;
import com.norvora.school.ui.activities.LoginActivityNew;
import com.norvora.school.ui.activities.SplashActivity;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, shared by the start and the tests: the stub server, the main
 * looper, the activities that the app starts, and pictures of their screens.
 */
public final class AppHost {

    /**
     * One server for the whole test run, so its state carries over from test to test; newDevice
     * and the tests undo their changes to it.
     */
    private static StubServer server;

    private AppHost() {
    }

    /** Starts the stub server once (a fresh copy of its data file) and points the app at it. */
    public static StubServer server() throws IOException {
        if (server == null) {
            server = StubServer.start();
        }
        // Set on every call, so each test points the app at the server even when an earlier test
        // started it.
        System.setProperty(ServerUtils.SERVER_PROPERTY, server.baseUrl());
        return server;
    }

    /**
     * A new device: the next use of the app's database opens a fresh one in this test's files, and
     * no spinner is left from the last test's windows. A paid status that an earlier test gave an
     * account or had the app report to the server is taken back, as the seed keeps none.
     */
    public static void newDevice() throws ReflectiveOperationException {
        if (server != null) {
            for (JsonElement e : server.state().getAsJsonArray("subscriptions")) {
                // Subscriptions hold "free" as a boolean and accounts as the text "1"; each keeps
                // the type it already uses.
                e.getAsJsonObject().addProperty("free", true);
            }
            for (JsonElement e : server.state().getAsJsonArray("accounts")) {
                e.getAsJsonObject().addProperty("free", "1");
            }
        }
        // With the singleton cleared, the next getInstance builds a new helper and with it a new
        // database under this test's files.
        Field instance = SchoolOpenHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Without this, a dialog tied to an earlier test's window would be reused.
        Field spinner = AppUtils.class.getDeclaredField("progressDialog");
        spinner.setAccessible(true);
        spinner.set(null, null);
    }

    /** Saves an account on the device, as a login does. */
    public static User saveAccount(String userid, String username, String token) {
        User user = new User();
        user.setUserid(userid);
        user.setUsername(username);
        user.setToken(token);
        // A fixed login date; saved accounts are listed newest login first, so tests set their own
        // dates where the order matters.
        user.setLastlogindate("2026-12-01 10:00:00");
        User.createUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** Runs the main looper, its clock included, until the condition holds; false after the timeout. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Runs whatever is due before the first check, so a condition already met returns
            // without waiting.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Moves the looper clock 100 ms so delayed posts come due, and sleeps 20 ms so
            // background threads get real time to answer; the timeout counts wall time.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt counts as a timeout.
                return false;
            }
        }
    }

    /** The next activity that the app asked for, started as the system would, or null. */
    public static Activity next(long timeoutMs) throws ClassNotFoundException {
        if (!idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, timeoutMs)) {
            return null;
        }
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An intent without a component cannot be built as an activity here, so it is skipped and
        // the next one waited for, with the full timeout again.
        if (intent.getComponent() == null) {
            return next(timeoutMs);
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate and resume, and makes the activity visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Follows the screens that the app opens, each set up as the system would, until one of that type; null if none. */
    public static <T extends Activity> T nextUntil(Class<T> type) throws ClassNotFoundException {
        // Each step waits up to 10 s; the first step that times out ends the search with null.
        Activity activity = next(10000);
        while (activity != null && !type.isInstance(activity)) {
            activity = next(10000);
        }
        return type.cast(activity);
    }

    /** Logs in on LoginActivityNew with the username and its seeded password (the name and "123"); the screen that opens. */
    public static Activity logIn(String username) throws ClassNotFoundException {
        Activity login = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsernameField)).setText(username);
        ((EditText) login.findViewById(R.id.etPasswordField)).setText(username + "123");
        login.findViewById(R.id.loginButton).performClick();
        return next(10000);
    }

    /** Saves the account on the device, launches the app and follows it to HomeActivity: with one account, AccountsActivity logs it in. */
    public static HomeActivity home(String userid, String username, String token) throws ClassNotFoundException {
        saveAccount(userid, username, token);
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        // With one saved account, AccountsActivity logs in by itself, so the search passes it on
        // the way to HomeActivity.
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        HomeActivity home = nextUntil(HomeActivity.class);
        if (home == null) {
            throw new AssertionError("reached Home");
        }
        return home;
    }

    /** The stub server's record of that account. */
    public static JsonObject account(String username) {
        try {
            for (JsonElement e : server().state().getAsJsonArray("accounts")) {
                // The first account with that username; an AssertionError if there is none.
                if (e.getAsJsonObject().get("username").getAsString().equals(username)) {
                    return e.getAsJsonObject();
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError(username);
    }

    /** The row at that position of the list, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        // Rows off screen have no view holder until they are scrolled in and laid out, hence the
        // wait.
        list.scrollToPosition(position);
        if (!idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 3000)) {
            throw new AssertionError("no row " + position);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Gives MediaPlayer the media information that a device reads from the files it plays: a WAV
     * file's own length, one second for any other file or a raw resource of the app; none for a
     * missing file, which the player then refuses. Call it again in each test, as Robolectric
     * clears it between tests.
     */
    public static void media() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field name = org.robolectric.shadows.util.DataSource.class.getDeclaredField("dataSource");
                name.setAccessible(true);
                // Raw resources arrive as "android.resource:" URIs with no file path, so they get
                // one second without a read.
                if (((String) name.get(source)).startsWith("android.resource:")) {
                    return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0);
                }
                File file = new File(android.net.Uri.parse((String) name.get(source)).getPath());
                if (!file.isFile()) {
                    return null;
                }
                // Reads the 44-byte WAV header: the byte rate sits at offset 28 and the data size
                // at 40. For example, 88200 bytes at 44100 bytes/s gives 2000 ms. The 1000L keeps
                // the product in long. A shorter file or one not starting with "RIFF" keeps 1000
                // ms.
                byte[] head = new byte[44];
                int duration = 1000;
                try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
                    if (in.read(head) == 44 && new String(head, 0, 4, java.nio.charset.StandardCharsets.US_ASCII).equals("RIFF")) {
                        java.nio.ByteBuffer wav = java.nio.ByteBuffer.wrap(head).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                        duration = (int) (wav.getInt(40) * 1000L / wav.getInt(28));
                    }
                }
                return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(duration, 0);
            } catch (ReflectiveOperationException | IOException e) {
                return null;
            }
        });
    }

    /** Draws the window (an activity's or a dialog's) into a PNG under target/screens. */
    public static File screenshot(Window window, String name) throws IOException {
        View root = window.getDecorView();
        // A window not yet laid out measures 0, and createBitmap rejects a zero size, so the
        // bitmap is at least 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory of the test run.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
