package stubs;

import android.content.Intent;

import com.e1c.mobile.App;
import com.e1c.mobile.PushNotificationService;
import com.e1c.mobile.Starter;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Stand-in for Android's launcher: starts App under Robolectric (the Android host here) the way
 * the launcher does, and prints what the start did. Its native calls are printed by the native
 * runtime stand-in as they happen. Add-in examples start the app through start().
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /** A push message for the start intent to carry, from -Dpush=... */
    static final String PUSH = System.getProperty("push");
    /** Drives the lifecycle of the App last started. */
    public static ActivityController<App> controller;

    /** Starts App as the launcher does: a MAIN / LAUNCHER intent. */
    public static App start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.e1c.mobile", App.class.getName());
        if (PUSH != null && !PUSH.isEmpty()) intent.putExtra(PushNotificationService.EXTRA_MESSAGE, PUSH);
        controller = Robolectric.buildActivity(App.class, intent).setup();
        return controller.get();
    }

    @Test
    public void run() {
        App app = start();
        System.out.println("App created: " + (App.sActivity == app) + " (" + app + ")");
        System.out.println("Starter.state: " + Starter.state);
        System.out.println("start intent: " + app.getIntent() + " extras " + app.getIntent().getExtras());
    }

    /** Runs a host class (this launcher or an example) inside the Robolectric sandbox. */
    public static void run(Class<?> host) {
        org.junit.runner.Result result = JUnitCore.runClasses(host);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static void main(String[] args) {
        run(Launcher.class);
    }
}
