package com.norvora.school;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.norvora.school.db.SchoolOpenHelper;
import com.norvora.school.network.ServerUtils;
import com.norvora.school.network.model.User;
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

    private static StubServer server;

    private AppHost() {
    }

    /** Starts the stub server once (a fresh copy of its data file) and points the app at it. */
    public static StubServer server() throws IOException {
        if (server == null) {
            server = StubServer.start();
        }
        System.setProperty(ServerUtils.SERVER_PROPERTY, server.baseUrl());
        return server;
    }

    /** A new device: the next use of the app's database opens a fresh one in this test's files. */
    public static void newDevice() throws ReflectiveOperationException {
        Field instance = SchoolOpenHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Saves an account on the device, as a login does. */
    public static User saveAccount(String userid, String username, String token) {
        User user = new User();
        user.setUserid(userid);
        user.setUsername(username);
        user.setToken(token);
        user.setLastlogindate("2026-12-01 10:00:00");
        User.createUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** Runs the main looper, its clock included, until the condition holds; false after the timeout. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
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
        if (intent.getComponent() == null) {
            return next(timeoutMs);
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Draws the activity's window into a PNG under target/screens. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
