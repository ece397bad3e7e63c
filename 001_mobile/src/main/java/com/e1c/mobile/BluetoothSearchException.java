/*
 * Checked exception carrying a numeric error code alongside its message.
 */
package com.e1c.mobile;

public final class BluetoothSearchException extends Exception {
    public final int errorCode;

    public BluetoothSearchException(String msg, int errorCode) {
        super(msg);
        this.errorCode = errorCode;
    }
}
