/*
 * Checks the NFC scanning path of NfcNdefTagManager under Robolectric. setUp turns on the NFC
 * hardware, the NFC feature and the adapter, and gives the manager native object 42, so each test
 * starts with a working adapter. The capability test turns the adapter off to show that all three
 * support checks follow its enabled state. The scan test starts active scanning, checks the popup
 * texts and foreground dispatch, feeds a tag built by tagIntent through App.onNewIntent, reads the
 * parsed NdefTag back and then cancels with the popup button. The last test shows that pausing and
 * resuming the activity turns foreground dispatch off and on.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.e1c.mobile.nfc.ndef.NdefTag;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

import stubs.Launcher;

public class NfcScanTest extends AppTestBase {
    /**
     * The adapter the manager picked up; the tests toggle and inspect the shadow of this same
     * object.
     */
    NfcAdapter nfc;

    @Before
    public void setUp() {
        // NFC hardware is present before NfcNdefTagManager first looks for the adapter
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // The adapter is read from the manager only after the hardware flag and the feature flag
        // are both set, as the comment above requires.
        nfc = NfcNdefTagManager.nfcAdapter;
        shadowOf(nfc).setEnabled(true);
        // 42 is the value the scan callback must echo back, as the recorded NativeOnNdefTagScanned
        // call shows.
        NfcNdefTagManager.setNativeObject(42);
    }

    @Test
    public void capabilityChecksFollowTheAdapter() {
        assertTrue(NfcNdefTagManager.activeScanningSupported());
        assertTrue(NfcNdefTagManager.backgroundScanningSupported());
        assertTrue(NfcNdefTagManager.writeOnTagSupported());
        // Disabling the same adapter instance turns every check false, so the checks read the
        // adapter's state on each call.
        shadowOf(nfc).setEnabled(false);
        assertFalse(NfcNdefTagManager.activeScanningSupported());
        assertFalse(NfcNdefTagManager.backgroundScanningSupported());
        assertFalse(NfcNdefTagManager.writeOnTagSupported());
    }

    /**
     * Builds an NDEF_DISCOVERED intent around a mock tag with one NDEF technology, whose extras
     * carry the maximum size, read-write state, type 2 and the message; the message also goes in
     * EXTRA_NDEF_MESSAGES, the list a dispatched intent carries.
     */
    static Intent tagIntent(NdefMessage message, int maxSize) {
        Bundle ndefExtras = new Bundle();
        ndefExtras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
        ndefExtras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndefExtras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        ndefExtras.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        // The extras array lines up with the technology array, so ndefExtras belongs to
        // TagTechnology.NDEF.
        Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndefExtras}, 0L);
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {message});
    }

    @Test
    public void scanShowsPopupReadsATagAndCancelsOnce() {
        NfcNdefTagManager.startActiveScanning("Hold the tag near the phone");
        // The test keeps the manager's static popup reference so it can check later that
        // cancelling dismisses this same window.
        PopupWindow popup = NfcNdefTagManager.scanPopup;
        assertTrue(popup.isShowing());
        View layout = popup.getContentView();
        assertEquals("Ready to scan", ((TextView) layout.findViewById(R.id.nfcOperationTextView)).getText().toString());
        assertEquals("Hold the tag near the phone", ((TextView) layout.findViewById(R.id.nfcDescriptionTextView)).getText().toString());
        Button cancel = layout.findViewById(R.id.cancelScanButton);
        assertEquals("Cancel", cancel.getText().toString());
        // Starting a scan enables foreground dispatch for the App activity itself.
        assertSame(app, shadowOf(nfc).getEnabledActivity());

        // foreground dispatch delivers the tag to the running App
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "hello"),
                NdefRecord.createUri("https://example.com/tag"));
        // 137 becomes the tag's max size and is also passed on in the native callback.
        app.onNewIntent(tagIntent(message, 137));
        NdefTag tag = NfcNdefTagManager.getLastScannedNdefTag();
        assertEquals(2, tag.records.length);
        assertEquals(NdefRecord.TNF_WELL_KNOWN, tag.records[0].tnf);
        // A URI record's payload starts with one prefix byte that stands for the abbreviated
        // scheme, so skipping byte 0 leaves the rest of the address.
        assertEquals("example.com/tag", new String(tag.records[1].payload, 1, tag.records[1].payload.length - 1));
        assertEquals(137, tag.getMaxSize());
        assertEquals("[NfcNdefTagManager.NativeOnNdefTagScanned nativeObject=42 maxSize=137]",
                calls("NfcNdefTagManager.NativeOnNdefTagScanned").toString());

        cancel.performClick();
        // idleMain runs any work the click posted to the main looper before the shutdown is
        // checked.
        idleMain();
        // Exactly one shutdown callback is expected for one cancel.
        assertEquals(1, calls("NfcNdefTagManager.NativeOnActiveScanningShutDown").size());
        assertFalse(popup.isShowing());
        // Cancelling also clears the App's tag handler and every activity listener the scan
        // registered.
        assertNull(app.nfcTagHandler);
        assertTrue(app.activityListeners.isEmpty());
    }

    @Test
    public void pauseAndResumeTurnForegroundDispatchOffAndOn() {
        NfcNdefTagManager.startActiveScanning("scan");
        ShadowNfcAdapter shadow = shadowOf(nfc);
        Launcher.controller.pause();
        // Pausing the activity disables foreground dispatch for the App.
        assertSame(app, shadow.getDisabledActivity());
        // The shadow still holds the activity enabled by startActiveScanning, so it is cleared to
        // prove that resume enables dispatch again.
        ReflectionHelpers.setField(shadow, "enabledActivity", null);
        Launcher.controller.resume();
        assertSame(app, shadow.getEnabledActivity());
        // Scanning is stopped here so its static state does not carry into the next test.
        NfcNdefTagManager.shutDownActiveScanning();
    }
}
