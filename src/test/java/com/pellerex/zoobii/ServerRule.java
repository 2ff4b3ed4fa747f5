package com.pellerex.zoobii;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

import standin.server.TrackerServer;

/** Runs the tracker server stand-in around a test, and waits for the app's socket replies. */
public class ServerRule extends ExternalResource {
    public TrackerServer server;

    @Override
    protected void before() throws Throwable {
        // The bind is retried for up to 60 s, after which the last BindException fails the test;
        // any other start failure is thrown at once.
        long end = System.currentTimeMillis() + 60000;
        while (server == null) {
            try {
                server = TrackerServer.start();
            } catch (java.net.BindException busy) {
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
                Thread.sleep(200); // another test run on this machine holds the port
            }
        }
    }

    @Override
    protected void after() {
        // Screens go down first, while the server still runs.
        Launcher.closeAll();
        try {
            // A failure to stop is swallowed so that it never replaces the test's own result.
            server.stop();
        } catch (Exception ignored) {
        }
    }

    /**
     * Idles the main looper until the condition holds (socket replies arrive on other threads). A
     * condition that fails an assertion, as a list read while a reply changes it can, is tried again;
     * at the end its last failure is thrown.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The failure thrown when the condition only ever returned false.
        AssertionError failed = new AssertionError("timed out waiting for the server's reply");
        while (System.currentTimeMillis() < end) {
            // Idles before each check so that callbacks posted by reply threads have run.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (AssertionError e) {
                failed = e;
            }
            // Each round takes at least 20 ms, so there are at most about 1000 checks in the 20 s.
            Thread.sleep(20);
        }
        throw failed;
    }
}
