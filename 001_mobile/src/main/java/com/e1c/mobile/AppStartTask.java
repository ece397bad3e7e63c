/*
 * Runs app start-up and then signals a waiting thread. It ensures the shared UIThread executor
 * exists with 15 core threads, runs native init, feeds the launching intent to the push and app
 * handlers, and marks the starter initialized. It then tries the ads.google
 * AdvertisingManagerImpl, and the ads.huawei one only if that throws or returns false; any
 * reflection failure is ignored.
 */
package com.e1c.mobile;

import android.app.Activity;

import java.lang.reflect.Method;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class AppStartTask implements Runnable {
    public final App app;
    public final Object lock;
    public AppStartTask(App app, Object lock) {
        this.app = app;
        this.lock = lock;
    }
    @Override
    public final void run() {
        if (UIThread.executor == null) {
            UIThread.executor = new ScheduledThreadPoolExecutor(15);
        }

        App.NativeAppInit(null);
        PushNotificationService.handleIntent(app.getIntent());
        App.handleIntent(app.getIntent());

        Starter.setInitialized(true);

        boolean initialized = false;
            try {
                Class cls = Class.forName("com.e1c.mobile.ads.google.AdvertisingManagerImpl");
                Method method = cls.getDeclaredMethod("initialize", Activity.class);
                initialized = (Boolean)method.invoke(cls, App.sActivity);
            } catch (Throwable e) {}

        if (!initialized) {
            try {
                Class cls = Class.forName("com.e1c.mobile.ads.huawei.AdvertisingManagerImpl");
                Method method = cls.getDeclaredMethod("initialize", Activity.class);
                method.invoke(cls, App.sActivity);
            } catch (Throwable e) {}
        }

        // Wakes one thread waiting on lock, only after every step above has run.
        synchronized (lock) {
            lock.notify();
        }
    }
}
