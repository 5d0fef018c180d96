/*
 * Checks the crash handler end to end. A worker thread throws an uncaught exception, the handler
 * runs on that thread, and the test then reads the crash log it wrote and the activity start it
 * asked for. Meanwhile a security manager intercepts System.exit and records each requested
 * status; it is removed in a finally block so later tests run without it.
 */
package com.ixravan.command.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixravan.command.ui.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The crash handler that the Application installs: a crash is logged and the app starts again from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerJobTest {

    @Test
    @SuppressWarnings("removal")
    public void anUncaughtExceptionIsLoggedAndRelaunchesTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The log path comes from the handler's own disk-cache directory. Deleting the file first
        // means the file read below can only come from this run's crash.
        File log = new File(CrashHandler.getDiskCachePath(app), "FusionCommandCrashLog/_crash.txt");
        log.delete();
        // the handler ends the process with System.exit: refuse it, and note that it was asked for
        List<Integer> exits = new CopyOnWriteArrayList<>();
        System.setSecurityManager(new SecurityManager() {
            // Both checkPermission overrides are empty, so every other permission is granted and
            // only exit is intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("the test refuses System.exit(" + status + ")");
            }
        });
        try {
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("worker thread broke");
            }, "crashing-worker");
            worker.start();
            // This waits at most 15 s. A handler that blocks longer leaves the worker alive and
            // fails the next assertion.
            worker.join(15000);
            assertFalse("the handler did not return", worker.isAlive());
            quitToastThread();
        } finally {
            System.setSecurityManager(null);
        }

        assertFalse(exits.isEmpty());
        // Only the first requested exit is checked, and it must carry status 0.
        assertEquals(0, (int) exits.get(0));
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("App Version: "));
        assertTrue(text, text.contains("java.lang.IllegalStateException: worker thread broke"));
        // The lambda body compiles to a method of this class, so the logged stack trace must
        // contain one of its frames. This proves the trace was written, not only the message.
        assertTrue(text, text.contains("at " + getClass().getName()));
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertNotNull(relaunch);
        assertEquals(LaunchActivity.class.getName(), relaunch.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with the two flags still lets the intent carry other flags, but both flags must
        // be set.
        assertEquals(flags, relaunch.getFlags() & flags);
    }

    /** The handler's toast thread loops until its looper quits; quit it while exits are still refused. */
    private static void quitToastThread() throws InterruptedException {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            Thread thread = looper.getThread();
            for (StackTraceElement frame : thread.getStackTrace()) {
                // A frame of any nested class of CrashHandler marks the thread as the handler's.
                // The break leaves only the frame loop, so every looper is still examined.
                if (frame.getClassName().startsWith(CrashHandler.class.getName() + "$")) {
                    looper.quit();
                    thread.join(15000);
                    break;
                }
            }
        }
    }
}
