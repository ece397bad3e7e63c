/*
 * Handles an uncaught exception by rendering its stack trace to a string, launching ErrorActivity
 * with it under the "stack" extra, then ending the process with status 1.
 */
package com.e1c.mobile;

import android.content.Context;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final E1cApplication app;

    public CrashHandler(E1cApplication app) {
        this.app = app;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        Context context = app;
        String myPackage = context.getPackageName();
        StringWriter s = new StringWriter();
        ex.printStackTrace(new PrintWriter(s));
        ex.printStackTrace();
        Intent intent = new Intent(context,  ErrorActivity.class);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("stack", s.toString());
        intent.setPackage(myPackage);
        context.startActivity(intent);
        System.exit(1);
    }

}
