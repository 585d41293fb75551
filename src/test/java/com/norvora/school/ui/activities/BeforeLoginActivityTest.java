/*
 * Robolectric tests of the pre-login screen, each starting from a fresh AppHost device and server.
 * One test taps the English and Arabic image buttons and checks that the login and register
 * buttons change label, and that the choice carries into later launches. The other checks that the
 * thread named "horizontalScrollViewTimer" is gone once the screen is destroyed.
 */
package com.norvora.school.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.norvora.school.AppHost;
import com.norvora.school.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2, the display language: BeforeLoginActivity's English and Arabic buttons. */
@RunWith(RobolectricTestRunner.class)
public class BeforeLoginActivityTest {

    /**
     * Runs before each test; the language test expects the Arabic label on its very first launch,
     * so it relies on this reset.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
    }

    private static BeforeLoginActivity launch() {
        return Robolectric.buildActivity(BeforeLoginActivity.class).setup().get();
    }

    private static String loginLabel(BeforeLoginActivity activity) {
        return ((Button) activity.findViewById(R.id.btnLogin)).getText().toString();
    }

    @Test
    public void theLanguageButtonsRelabelTheScreenAndTheChoiceHolds() {
        BeforeLoginActivity first = launch();
        assertEquals("تسجيل الدخول", loginLabel(first));

        first.findViewById(R.id.imgEnglish).performClick();
        assertEquals("Log in", loginLabel(first));
        assertEquals("Free trial", ((Button) first.findViewById(R.id.btnRegister)).getText().toString());
        // A brand-new launch still reading "Log in" shows that the choice outlives the activity
        // that made it.
        assertEquals("Log in", loginLabel(launch()));

        BeforeLoginActivity next = launch();
        next.findViewById(R.id.imgArabic).performClick();
        assertEquals("تسجيل الدخول", loginLabel(next));
        assertEquals("تجربة مجانية", ((Button) next.findViewById(R.id.btnRegister)).getText().toString());
        // The Arabic choice must hold in the same way, overriding the English one stored a few
        // lines earlier.
        assertEquals("تسجيل الدخول", loginLabel(launch()));
    }

    @Test
    public void theStripsTimerEndsWithTheScreen() {
        // The baseline is taken before building the activity, so timer threads left over from
        // other activities don't fail the test; the count only has to fall back to it.
        long before = timers();
        Robolectric.buildActivity(BeforeLoginActivity.class).setup().pause().stop().destroy();
        // The thread may stop some time after destroy, so the count is polled for up to 3000 ms
        // instead of checked once.
        assertTrue(AppHost.idleUntil(() -> timers() <= before, 3000));
    }

    private static long timers() {
        // Counts live JVM threads whose name is exactly this string.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("horizontalScrollViewTimer")).count();
    }
}
