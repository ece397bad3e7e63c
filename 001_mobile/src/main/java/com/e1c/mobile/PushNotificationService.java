package com.e1c.mobile;

import android.content.Intent;

/** Passes a push message that an intent carries on to the runtime. */
public final class PushNotificationService {
    public static final String EXTRA_MESSAGE = "push_message";

    public static native void NativeOnPushMessage(String message);

    /** An intent without a push message changes nothing. */
    public static void handleIntent(Intent intent) {
        final String message = intent == null ? null : intent.getStringExtra(EXTRA_MESSAGE);
        if (message != null) {
            NativeOnPushMessage(message);
        }
    }
}
