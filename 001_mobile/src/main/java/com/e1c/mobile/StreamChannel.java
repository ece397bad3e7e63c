/*
 * Byte-stream connection contract: connect, get read and write streams, check state and close,
 * failing with BluetoothSearchException.
 */
package com.e1c.mobile;

import java.io.InputStream;
import java.io.OutputStream;

public interface StreamChannel {
    void connect() throws BluetoothSearchException;
    OutputStream getOutputStream() throws BluetoothSearchException;
    InputStream getInputStream() throws BluetoothSearchException;
    boolean isConnected();
    void close() throws BluetoothSearchException;
}
