/*
 * Manages active NFC tag scanning through static state: the default adapter, a scanning flag, the
 * scan popup, the last scanned tag and a handle passed to native callbacks. startActiveScanning
 * registers the tag handler and the activity listener, enables foreground dispatch so tags reach
 * the app while it is in front, and shows a popup. The tag handler builds an NdefTag from each
 * tag, stores it and notifies native code. shutDownActiveScanning undoes these steps and also
 * notifies native code. While scanning, the activity listener turns dispatch off on pause and back
 * on on resume.
 */
package com.e1c.mobile;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.e1c.mobile.nfc.ndef.NdefMessageParser;
import com.e1c.mobile.nfc.ndef.NdefTag;
import com.e1c.mobile.nfc.ndef.records.InternalRecordNdef;

import java.util.Arrays;
import java.util.List;

public class NfcNdefTagManager {
    public static final NfcAdapter nfcAdapter;
    public static final NfcActivityListener activityListener;
    public static final NfcTagHandler tagHandler;

    public static boolean scanning;
    public static PopupWindow scanPopup;
    public static NdefTag lastScannedNdefTag;
    public static long nativeObject;

    static {
        // Class initialisation reads App.sActivity, so the activity must exist before this class
        // is first used; on a device without NFC the adapter is null, and the adapter helpers
        // below check for that.
        nfcAdapter = NfcAdapter.getDefaultAdapter(App.sActivity);
        activityListener = new NfcNdefActivityListener();
        tagHandler = new NfcNdefTagHandler();
    }

    public static native void NativeOnNdefTagScanned(long nativeObject, int maxSize);

    public static native void NativeOnActiveScanningShutDown(long nativeObject);

    /**
     * All three capability queries give the same answer: true only when an adapter exists and NFC
     * is switched on.
     */
    public static boolean activeScanningSupported() {
        return NfcNdefTagManager.checkNFCAvailability();
    }

    public static boolean backgroundScanningSupported() {
        return NfcNdefTagManager.checkNFCAvailability();
    }

    public static boolean writeOnTagSupported() {
        return NfcNdefTagManager.checkNFCAvailability();
    }

    private static boolean checkNFCAvailability() {
        return NfcNdefTagManager.nfcAdapter != null && NfcNdefTagManager.nfcAdapter
                .isEnabled();
    }

    private static void disableForegroundDispatch() {
        if (NfcNdefTagManager.nfcAdapter != null) {
            NfcNdefTagManager.nfcAdapter.disableForegroundDispatch(App.sActivity);
        }
    }

    private static void enableForegroundDispatch() {
        if (NfcNdefTagManager.nfcAdapter != null) {
            final App sActivity = App.sActivity;

            final Intent intent = new Intent(sActivity, App.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // From Android 12 a mutability flag is required, and the intent must be mutable so the
            // system can add the tag extras it delivers; the single-top flag sends the intent to
            // the running activity instead of a new instance.
            final PendingIntent pendingIntent = PendingIntent.getActivity(sActivity, 0,
                    intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            ? PendingIntent.FLAG_MUTABLE
                            : 0);
            final IntentFilter[] filters = {new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)};
            // Each inner array is one alternative, so a tag matches if it offers either the NDEF
            // or the NDEF-formatable technology.
            final String[][] techListsArray = {{NdefTag.NDEF_TECH},
                    {NdefTag.NDEF_FORMATABLE_TECH}};
            NfcNdefTagManager.nfcAdapter.enableForegroundDispatch(sActivity, pendingIntent, filters,
                    techListsArray);
        }
    }

    public static NdefTag getLastScannedNdefTag() {
        return NfcNdefTagManager.lastScannedNdefTag;
    }

    public static long getNativeObject() {
        return NfcNdefTagManager.nativeObject;
    }

    public static void pauseForegroundDispatch() {
        NfcNdefTagManager.disableForegroundDispatch();
    }

    public static void resumeForegroundDispatch() {
        NfcNdefTagManager.enableForegroundDispatch();
    }

    public static void setLastScannedNdefTag(final NdefTag lastScannedTag) {
        NfcNdefTagManager.lastScannedNdefTag = lastScannedTag;
    }

    public static void setNativeObject(final long nativeObject) {
        NfcNdefTagManager.nativeObject = nativeObject;
    }

    /**
     * Synchronized and guarded by the scanning flag, so a repeated call, or a call when no scan
     * was started, does nothing.
     */
    public static synchronized void shutDownActiveScanning() {
        if (NfcNdefTagManager.scanning) {
            NfcNdefTagManager.scanning = false;
            App.sActivity.removeActivityListener(NfcNdefTagManager.activityListener);
            App.sActivity.removeNfcTagHandler();
            NfcNdefTagManager.disableForegroundDispatch();
            // Native code is told about the shutdown before the popup is dismissed.
            NfcNdefTagManager.NativeOnActiveScanningShutDown(NfcNdefTagManager.nativeObject);
            if (NfcNdefTagManager.scanPopup != null && NfcNdefTagManager.scanPopup.isShowing()) {
                NfcNdefTagManager.scanPopup.dismiss();
                NfcNdefTagManager.scanPopup = null;
            }
        }
    }

    public static void startActiveScanning(final String description) {
        // Starting while a scan is already running first runs the full shutdown, including its
        // native notification, and then starts afresh.
        if (NfcNdefTagManager.scanning) {
            NfcNdefTagManager.shutDownActiveScanning();
        }

        NfcNdefTagManager.scanning = true;
        App.sActivity.setNfcTagHandler(NfcNdefTagManager.tagHandler);
        // Removing the listener before adding it keeps it registered only once across repeated
        // starts.
        App.sActivity.removeActivityListener(NfcNdefTagManager.activityListener);
        App.sActivity.addActivityListener(NfcNdefTagManager.activityListener);
        NfcNdefTagManager.enableForegroundDispatch();

        final Point screenSize = new Point();
        App.sActivity.getWindowManager()
                .getDefaultDisplay()
                .getSize(screenSize);
        // The popup is a square 30 pixels smaller than the shorter screen side; for example, a
        // 1080 by 2340 screen gives 1050 by 1050.
        final int realScanPopupSize = Math.min(screenSize.x, screenSize.y) - 30;
        final View scanPopupLayout = LayoutInflater.from(App.sActivity)
                .inflate(R.layout.nfcscanpopup, null);
        NfcNdefTagManager.scanPopup = new PopupWindow(scanPopupLayout,
                realScanPopupSize, realScanPopupSize, true);
        NfcNdefTagManager.scanPopup.setAnimationStyle(R.style.ScanPopupAnimation);
        NfcNdefTagManager.scanPopup.setOnDismissListener(new DismissListener());
        ((TextView) scanPopupLayout.findViewById(R.id.nfcOperationTextView))
                .setText(
                        Utils.NativeLoadString("IDS_NFCTOOLS_ANDROID_READYTOSCAN"));
        ((TextView) scanPopupLayout.findViewById(R.id.nfcDescriptionTextView))
                .setText(description);
        final Button cancelScanButton = scanPopupLayout.findViewById(R.id.cancelScanButton);
        cancelScanButton.setOnClickListener(new CancelClickListener());
        cancelScanButton.setText(
                Utils.NativeLoadString("IDS_NFCTOOLS_ANDROID_CANCELSCAN"));

        NfcNdefTagManager.scanPopup.showAtLocation(scanPopupLayout, Gravity.BOTTOM, 0, 0);
    }

    public static class NfcNdefTagHandler implements NfcTagHandler {
        @Override
        public void handleTag(final Tag tag, final Parcelable[] ndefPayload) {
            // Only the first NDEF message is used; a null payload leaves the tag without records.
            final NdefMessage message = ndefPayload != null ? (NdefMessage) ndefPayload[0]
                    : null;
            final List<InternalRecordNdef> records;

            final NdefTag ndefTag = new NdefTag();
            final List<String> techList = Arrays.asList(tag.getTechList());
            // Ndef.get returns null for a tag without NDEF support, and in that case maxSize keeps
            // its default.
            if ((ndefTag.ndef = Ndef.get(tag)) != null) {
                ndefTag.maxSize = ndefTag.ndef.getMaxSize();
            }
            if (techList.contains(NdefTag.NDEF_FORMATABLE_TECH)) {
                ndefTag.formatable = NdefFormatable.get(tag);
            }
            if (message != null) {
                records = NdefMessageParser.parseMessageNdef(message);
                ndefTag.records = records.toArray(new InternalRecordNdef[0]);
            }
            NfcNdefTagManager.setLastScannedNdefTag(ndefTag);
            // Native code receives the handle set through setNativeObject and the stored tag's
            // maximum size.
            NfcNdefTagManager.NativeOnNdefTagScanned(NfcNdefTagManager.nativeObject,
                    NfcNdefTagManager.lastScannedNdefTag.getMaxSize());
        }
    }

    public static class NfcNdefActivityListener implements NfcActivityListener {
        @Override
        public void onStart() {
            /* Empty */
        }

        @Override
        public void onStop() {
            /* Empty */
        }

        @Override
        public void onRotate() {
            /* Empty */
        }

        @Override
        public void onDestroy() {
            /* Empty */
        }

        @Override
        public void onPause() {
            // Android expects foreground dispatch to be disabled before the activity pauses and
            // enabled again on resume; when no scan is running, nothing is done.
            if (NfcNdefTagManager.scanning) {
                NfcNdefTagManager.pauseForegroundDispatch();
            }
        }

        @Override
        public void onResume() {
            if (NfcNdefTagManager.scanning) {
                NfcNdefTagManager.resumeForegroundDispatch();
            }
        }
    }
}
