/*
 * Drives a cold start through the launcher intent and the one-second splash, saves the resulting
 * screen as a picture, and checks that it is the login activity with its account and password
 * fields visible.
 */
package com.pellerex.zoobii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.pellerex.zoobii.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: from the launcher, after the splash, the login screen. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    /**
     * Brings the tracker server up before the test; afterwards it closes the opened screens and
     * stops the server.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void launcherReachesLoginScreen() throws Exception {
        Activity screen = Launcher.start();
        Launcher.shot(screen, "2-login");
        // Printed before the asserts, so a failing run still shows which screen was reached.
        System.out.println("stopped on: " + screen.getClass().getSimpleName());
        assertTrue(screen instanceof LoginActivity);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_user).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_pwd).getVisibility());
    }
}
