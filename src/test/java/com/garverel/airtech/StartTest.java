/*
 * Checks that MainActivity, launched with no stored login, finishes at once and starts
 * LoginActivity in its place.
 */
package com.garverel.airtech;

import static org.junit.Assert.assertTrue;

import com.garverel.airtech.activities.LoginActivity;
import com.garverel.airtech.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestSupport {

    @Test
    public void launcherOpensLoginWithoutStoredLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        startNext(LoginActivity.class);
    }
}
