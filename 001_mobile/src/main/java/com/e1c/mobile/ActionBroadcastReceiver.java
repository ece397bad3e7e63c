/*
 * Routes Android broadcasts to one of three handlers, chosen by the kind given at construction: 0
 * for Bluetooth discovery, 1 for the result of a sent SMS, and any other value for finished
 * downloads. Each handler reports into static state of other classes: found devices go to
 * BluetoothConnection, sent messages go to TelephonyToolsImpl, and completed downloads go to App.
 */
package com.e1c.mobile;

import android.app.Activity;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public final class ActionBroadcastReceiver extends BroadcastReceiver {
    /**
     * Fixed for the receiver's lifetime; every value other than 0 and 1 takes the download branch.
     */
    public final int kind;

    public ActionBroadcastReceiver(final int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        switch (this.kind) {
            case 0:
                // Bluetooth discovery: collects imaging-class devices
                final String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    final BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device.getBluetoothClass().getMajorDeviceClass() != BluetoothClass.Device.Major.IMAGING) {
                        return;
                    }
                    final String deviceName = device.getName();
                    final String address = device.getAddress();
                    BluetoothConnection.addDiscoveredDevice(BluetoothDiscovery.timeout, deviceName, address);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // When discovery ends, the shared discovery receiver is unregistered and the
                    // searching flag is cleared, so a later search can register again.
                    App.sActivity.unregisterReceiver(BluetoothConnection.discoveryReceiver);
                    BluetoothConnection.searching = false;
                }
                return;
            case 1:
                // Result of a sent SMS
                if (this.getResultCode() != Activity.RESULT_OK) {
                    return;
                }
                // Only successful results with the SMS_SENT action are forwarded; the index is 0
                // when the extra is absent.
                if ("SMS_SENT".equals(intent.getAction())) {
                    final String[] phoneNumbers = intent.getStringArrayExtra("SMS_NUMBERS");
                    final String message = intent.getStringExtra("SMS_TEXT");
                    final int transmitID = intent.getIntExtra("SMS_INDEX", 0);
                    TelephonyToolsImpl.onSmsSent(transmitID, message, phoneNumbers);
                }
                return;
            default:
                // Finished download
                ArrayList<Long> pendingDownloadIds = App.pendingDownloadIds;
                synchronized (pendingDownloadIds) {
                    final long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
                    // Long.valueOf makes this call remove(Object), so the id value is removed
                    // rather than the element at that index; a missing extra gives id 0.
                    pendingDownloadIds.remove(Long.valueOf(id));
                    if (pendingDownloadIds.isEmpty()) {
                        // The download receiver is unregistered only when the last pending id is
                        // gone, and before onDownloadFinished runs.
                        App.sActivity.unregisterReceiver(App.downloadReceiver);
                    }
                    App.onDownloadFinished(id);
                }
        }
    }
}
