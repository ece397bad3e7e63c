package com.e1c.mobile;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/** Holds the executor shared by the app's background work; AppStartTask creates it. */
public final class UIThread {
    public static ScheduledThreadPoolExecutor executor;
}
