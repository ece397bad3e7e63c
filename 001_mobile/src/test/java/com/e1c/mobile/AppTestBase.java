package com.e1c.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubs.Launcher;

/** Starts App as the launcher does before each test, with an empty log of the native runtime. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final Path HOST_LOG = Paths.get(System.getenv("HOST_LOG"));
    protected App app;
    /** The handler E1cApplication installed; it ends the process, so tests keep it aside. */
    protected Thread.UncaughtExceptionHandler crashHandler;

    @Before
    public void startApp() throws IOException {
        Files.deleteIfExists(HOST_LOG);
        app = Launcher.start();
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** The lines the native runtime stand-in wrote that start with call. */
    protected static List<String> calls(String call) {
        try {
            if (!Files.exists(HOST_LOG)) return new ArrayList<>();
            return Files.readAllLines(HOST_LOG).stream().filter(l -> l.startsWith(call)).collect(Collectors.toList());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
