/*
 * Checks only that Home starts from a stored login and yields a non-null activity.
 */
package com.lordato.activities;

import com.lordato.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class HomeActivityTest extends AppTestBase {

    @Test
    public void homeOpensAfterTheStoredLogin() throws Exception {
        HomeActivity home = startLoggedIn();
        assertNotNull(home);
    }
}
