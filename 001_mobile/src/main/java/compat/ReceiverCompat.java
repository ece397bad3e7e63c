package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/** Receiver registration for API 33 and up, where an export flag is given. */
public final class ReceiverCompat {
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The broadcasts registered for come from the system, so the receiver is exported.
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
}
