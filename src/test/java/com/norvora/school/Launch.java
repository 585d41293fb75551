package com.norvora.school;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.norvora.school.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the launcher activity under Robolectric against the stub server, follows each
 * screen that opens until one waits for the user, prints their names and saves a PNG of each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        System.out.println("stub server at " + AppHost.server().baseUrl());
        // Set before the first screen, as Robolectric clears the media information for each test.
        AppHost.media();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The number prefix keeps the PNGs in the order the screens opened.
        int screen = 1;
        while (activity != null) {
            String name = activity.getClass().getSimpleName();
            System.out.println("opened " + name + " -> " + AppHost.screenshot(activity.getWindow(), screen++ + "-" + name));
            // Each screen gets up to 10 s to open the next; the first screen that opens none ends
            // the loop.
            Activity next = AppHost.next(10000);
            if (next == null) {
                System.out.println("waits for the user on " + name);
            }
            activity = next;
        }
    }
}
