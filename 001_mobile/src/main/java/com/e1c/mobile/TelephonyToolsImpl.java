/*
 * Sends one text message to several numbers and passes each send result to the native runtime.
 * sendSms registers one receiver for the "SMS_SENT" action, builds a broadcast PendingIntent that
 * carries the numbers, the text and transmitID, and hands that intent to SmsManager for every
 * number. onSmsSent is the Java entry point that forwards a result to NativeOnSmsSent.
 */
package com.e1c.mobile;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

import compat.ReceiverCompat;

/** Sends text messages; each send result comes back through an ActionBroadcastReceiver(1). */
public final class TelephonyToolsImpl {
    public static ActionBroadcastReceiver smsSentReceiver;

    public static native void NativeOnSmsSent(int transmitID, String message, String[] phoneNumbers);

    /** Sends message to each number; the result of each reaches the runtime with transmitID. */
    public static synchronized void sendSms(int transmitID, String message, String[] phoneNumbers) {
        // The receiver is static and is created under the class lock, so it is registered only
        // once however many sends follow. On API 33 and up it goes through ReceiverCompat, which
        // adds the export flag.
        if (smsSentReceiver == null) {
            smsSentReceiver = new ActionBroadcastReceiver(1);
            IntentFilter filter = new IntentFilter("SMS_SENT");
            if (Build.VERSION.SDK_INT >= 33) ReceiverCompat.registerReceiver(App.sActivity, smsSentReceiver, filter);
            else App.sActivity.registerReceiver(smsSentReceiver, filter);
        }
        final Intent sent = new Intent("SMS_SENT").setPackage(App.sActivity.getPackageName())
                .putExtra("SMS_NUMBERS", phoneNumbers)
                .putExtra("SMS_TEXT", message)
                .putExtra("SMS_INDEX", transmitID);
        // transmitID is the request code, so sends with different ids get separate pending
        // intents.
        final PendingIntent sentIntent = PendingIntent.getBroadcast(App.sActivity, transmitID, sent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final SmsManager smsManager = App.sActivity.getSystemService(SmsManager.class);
        for (String number : phoneNumbers) {
            smsManager.sendTextMessage(number, null, message, sentIntent, null);
        }
    }

    public static void onSmsSent(int transmitID, String message, String[] phoneNumbers) {
        NativeOnSmsSent(transmitID, message, phoneNumbers);
    }
}
