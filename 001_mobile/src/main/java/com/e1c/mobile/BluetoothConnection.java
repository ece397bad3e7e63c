/*
 * Links to a printer through an RFCOMM socket to a device address on the SERIAL_PORT service and
 * gives its streams to a printer driver. Connect, stream and close failures are each rethrown as
 * BluetoothSearchException with code 4. Static members serve the printer search: the default
 * adapter, the discovery receiver, the searching flag and addDiscoveredDevice, which passes each
 * printer found to native code. Two connections are equal when their addresses match ignoring
 * case.
 */
package com.e1c.mobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/** A printer link over a Bluetooth serial-port (RFCOMM) socket, and the printer search's state. */
public final class BluetoothConnection implements StreamChannel {
    public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * getDefaultAdapter returns null without Bluetooth hardware. connect then gets a
     * NullPointerException, a RuntimeException, and reports it as code 4.
     */
    public static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public static final ActionBroadcastReceiver discoveryReceiver = new ActionBroadcastReceiver(0);
    /** Set while a printer search runs. */
    public static volatile boolean searching;

    public final String address;
    /**
     * Null before connect succeeds and after a failed connect or a close.
     */
    public BluetoothSocket socket;

    public BluetoothConnection(String address) {
        this.address = address;
    }

    public static native void NativeOnPrinterFound(long timeout, String name, String address);

    /** Hands a printer found by the search on to the runtime. */
    public static void addDiscoveredDevice(long timeout, String name, String address) {
        NativeOnPrinterFound(timeout, name, address);
    }

    @Override
    public void connect() throws BluetoothSearchException {
        try {
            socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
        } catch (IOException | RuntimeException e) {
            // Clearing it makes isConnected false and close do nothing after a failed connect.
            socket = null;
            throw new BluetoothSearchException("Bluetooth connection failed: " + e.getMessage(), 4);
        }
    }

    @Override
    public OutputStream getOutputStream() throws BluetoothSearchException {
        try {
            // A NullPointerException means no socket is open; the caller gets
            // BluetoothSearchException instead.
            return socket.getOutputStream();
        } catch (IOException | NullPointerException e) {
            throw new BluetoothSearchException("Output Stream is null", 4);
        }
    }

    @Override
    public InputStream getInputStream() throws BluetoothSearchException {
        try {
            return socket.getInputStream();
        } catch (IOException | NullPointerException e) {
            throw new BluetoothSearchException("Input Stream is null", 4);
        }
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    @Override
    public void close() throws BluetoothSearchException {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                throw new BluetoothSearchException("Error during closing", 4);
            } finally {
                // The socket is dropped even when close throws, so the next connect builds a fresh
                // one.
                socket = null;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BluetoothConnection && address.equalsIgnoreCase(((BluetoothConnection) o).address);
    }

    @Override
    public int hashCode() {
        // Upper-casing keeps the hash in line with equalsIgnoreCase, so "aa:bb" and "AA:BB" hash
        // alike.
        return address.toUpperCase().hashCode();
    }
}
