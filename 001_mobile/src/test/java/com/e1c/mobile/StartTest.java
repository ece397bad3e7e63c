/*
 * Checks application start-up and crash handling. Launching App registers it as sActivity, runs
 * the start task and calls NativeAppInit once, and a push message carried in the start intent is
 * forwarded to the runtime. The crash test runs the installed uncaught-exception handler with
 * process exit blocked, then opens the ErrorActivity the handler started and checks the stack
 * trace it shows.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.security.Permission;

public class StartTest extends AppTestBase {
    @Test
    public void startRunsTheStartTask() {
        assertSame(app, App.sActivity);
        assertEquals("initialized", Starter.state);
        assertTrue(UIThread.executor != null);
        assertEquals(1, calls("App.NativeAppInit").size());
        // a start intent without a push message tells the runtime nothing
        assertTrue(calls("PushNotificationService").isEmpty());
    }

    @Test
    public void pushMessageOfTheStartIntentReachesTheRuntime() {
        Intent intent = new Intent(app, App.class).putExtra(PushNotificationService.EXTRA_MESSAGE, "hello");
        // A second App is built from this intent; only its start intent holds the push extra.
        Robolectric.buildActivity(App.class, intent).setup();
        assertEquals("[PushNotificationService.NativeOnPushMessage message=hello]",
                calls("PushNotificationService").toString());
    }

    @Test
    @SuppressWarnings("removal")
    public void uncaughtExceptionOpensTheErrorScreen() {
        // CrashHandler ends the process; here System.exit is refused so the test goes on.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The message records the exit status so the catch below can check it was 1.
                throw new SecurityException("exit " + status);
            }
        });
        assertTrue(crashHandler instanceof CrashHandler);
        try {
            // The handler runs directly on the test thread and ends in System.exit(1), which
            // becomes the SecurityException caught below.
            crashHandler.uncaughtException(Thread.currentThread(),
                    new IllegalStateException("boom on the UI thread"));
        } catch (SecurityException expected) {
            assertEquals("exit 1", expected.getMessage());
        } finally {
            // The security manager is removed even if the handler throws something else.
            System.setSecurityManager(null);
        }
        Intent intent = shadowOf(app.getApplication()).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), intent.getComponent().getClassName());
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
        String shown = ((TextView) error.stackView).getText().toString();
        assertTrue(shown, shown.startsWith("java.lang.IllegalStateException: boom on the UI thread"));
        // The trace includes this test method's frame, so the whole stack reaches the screen, not
        // only the message.
        assertTrue(shown.contains("at com.e1c.mobile.StartTest.uncaughtExceptionOpensTheErrorScreen"));
    }
}
