/*
 * Checks Constant.isValidEmail, which, unlike AppUtils' rule, also accepts a semicolon-separated
 * list of addresses; setUp prepares AppHost's device and server first.
 */
package com.norvora.school.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvora.school.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The email rule that login routing and the forgotten-password field rest on. */
@RunWith(RobolectricTestRunner.class)
public class ConstantTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newDevice();
        AppHost.server();
    }

    @Test
    public void isValidEmailAcceptsOneAddressOrASemicolonList() {
        // Each semicolon-separated part must be a full address. One trailing semicolon is allowed.
        // An empty part at the start or in the middle fails, and so does a part with no domain.
        assertTrue(Constant.isValidEmail("sara@example.com"));
        assertTrue(Constant.isValidEmail("sara@example.com;omar@example.org"));
        assertTrue(Constant.isValidEmail("sara@example.com;"));
        assertFalse(Constant.isValidEmail("sara@example.com;;omar@example.org"));
        assertFalse(Constant.isValidEmail(";sara@example.com"));
        assertFalse(Constant.isValidEmail("sara@example.com;omar"));
        // A comma followed by a space does not separate addresses.
        assertFalse(Constant.isValidEmail("sara@example.com, omar@example.org"));
        assertFalse(Constant.isValidEmail(""));
        assertFalse(Constant.isValidEmail(null));
    }
}
