package com.e1c.mobile;

/** Start state of the app, as AppStartTask leaves it. */
public final class Starter {
    public static volatile String state = "starting";

    public static void setInitialized(boolean initialized) {
        state = initialized ? "initialized" : "starting";
    }
}
