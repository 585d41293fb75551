/*
 * Unit checks of AppUtils: MD5 digests as lower-case hex, single-address email checks including
 * empty and null input, and safeCDNURL. safeCDNURL forces https, and once ServerUtils' system
 * property is set it points links at that server instead.
 */
package com.norvora.school.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvora.school.network.ServerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The AppUtils rules that the login, profile and worksheet jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void md5IsLowerCaseHex() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", AppUtils.md5(""));
        // The digest comes out as 32 hex digits with the letters in lower case.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AppUtils.md5("abc"));
    }

    @Test
    public void emailIsOneAddress() {
        assertTrue(AppUtils.isValidEmail("kid@school.example"));
        // An address whose domain has no dot is rejected.
        assertFalse(AppUtils.isValidEmail("kid@school"));
        assertFalse(AppUtils.isValidEmail("kid school.example"));
        assertFalse(AppUtils.isValidEmail(""));
        assertFalse(AppUtils.isValidEmail(null));
    }

    @Test
    public void safeCdnUrlForcesHttpsThenFollowsTheServerSetting() {
        // Cleared first, so a server setting from earlier does not affect the https cases.
        System.clearProperty(ServerUtils.SERVER_PROPERTY);
        assertEquals("https://cdn.example/a.png", AppUtils.safeCDNURL("http://cdn.example/a.png"));
        assertEquals("https://cdn.example/a.png", AppUtils.safeCDNURL("//cdn.example/a.png"));
        assertEquals("https://cdn.example/a.png", AppUtils.safeCDNURL("https://cdn.example/a.png"));
        System.setProperty(ServerUtils.SERVER_PROPERTY, "http://127.0.0.1:9/");
        // With the property set, a scheme-relative link takes the server base in place of scheme
        // and host, keeping the path; the property is still set when the test ends.
        assertEquals("http://127.0.0.1:9/a.png", AppUtils.safeCDNURL("//cdn.example/a.png"));
    }
}
