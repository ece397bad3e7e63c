package com.e1c.mobile;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

/** Work posted to the UI thread; kind 3 asks to switch Bluetooth on. */
public final class UiAction implements Runnable {
    public final int kind;

    public UiAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            App.sActivity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), App.REQUEST_ENABLE_BT);
        }
    }
}
