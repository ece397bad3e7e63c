/*
 * Starts Bluetooth device discovery and checks app-op permissions by reflection. startSearch
 * stores the timeout in a static field and does nothing more when it is 0; otherwise it rejects a
 * missing adapter (code 1) or a search already flagged in BluetoothConnection.searching (code 2).
 * A disabled adapter is handled by flagging App.bluetoothRequest pending, posting UiAction(3) to
 * the UI thread and blocking until the request completes, then checking the adapter again. The
 * shared discovery receiver is registered for found and finished events before discovery starts.
 */
package com.e1c.mobile;

import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import java.lang.reflect.Method;

import compat.ReceiverCompat;

public abstract class BluetoothDiscovery {

    public static long timeout;
    public static StreamChannel connection;

    public static void startSearch(long timeout) throws BluetoothSearchException {
        BluetoothDiscovery.timeout = timeout;
        if (timeout != 0) {
            BluetoothAdapter bluetoothAdapter = BluetoothConnection.adapter;
            if (bluetoothAdapter == null) {
                throw new BluetoothSearchException("BluetoothAdapter is null", 1);
            }
            // The flag is set further down, only once the adapter is confirmed enabled, so a
            // failed enable leaves it clear.
            if (BluetoothConnection.searching) {
                throw new BluetoothSearchException("Search already running", 2);
            }
            try {
                if (!bluetoothAdapter.isEnabled()) {
                    // ask on the UI thread to enable the adapter and wait for the answer
                    final BlockingRequest request = App.bluetoothRequest;
                    synchronized (request) {
                        request.pending =true;
                    }
                    App.sActivity.runOnUiThread(new UiAction(3));
                    request.await();
                }

                if (!bluetoothAdapter.isEnabled()) {
                    throw new BluetoothSearchException("BluetoothAdapter is null", 1);
                }
                BluetoothConnection.searching = true;
                // A discovery already in progress is cancelled so the scan started below is a new
                // one.
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
                intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                if (Build.VERSION.SDK_INT >= 33) ReceiverCompat.registerReceiver(App.sActivity, BluetoothConnection.discoveryReceiver, intentFilter);
                else App.sActivity.registerReceiver(BluetoothConnection.discoveryReceiver, intentFilter);
                bluetoothAdapter.startDiscovery();
            } catch (SecurityException e) {
                e.printStackTrace();
                throw new BluetoothSearchException("Need BLUETOOTH permission", 1);
            }
        }
    }

    /**
     * Calls AppOpsManager.checkOpNoThrow for this app's uid and package; any exception, such as
     * the method being absent, yields true.
     */
    public static boolean checkOpAllowed(App app, int op) {
        try {
            AppOpsManager appOpsManager = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOpMethod = AppOpsManager.class.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE,
                    Integer.TYPE, String.class});
            int mode = (Integer) checkOpMethod.invoke(appOpsManager, op,
                    android.os.Process.myUid(), app.getPackageName());
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            return true;
        }
    }
}
