/*
 * Static entry points for a print job. connectToPrinter picks a driver by printer language and
 * opens or reuses the connection held in BluetoothDiscovery.connection. startPrinting passes that
 * connection's streams to the driver, sendImageToPrinter and newPage pass page content to it, and
 * endPrinting finishes the job and closes the connection. The driver and paper size chosen at
 * connection are reused by every later call, so connectToPrinter has to run first.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;

import java.io.OutputStream;

/**
 * Static print session: one driver and one shared connection in BluetoothDiscovery.connection.
 * Methods return 0 or the BluetoothSearchException errorCode.
 */
class PrintToolsImpl {
    /**
     * Stored by connectToPrinter and passed to the driver in startPrinting.
     */
    public static int paperSize;
    public static PrinterDriver driver;

    public static boolean connectToPrinter(final String name, String address, final int port, final int connectionType,
            final int paperSize, final int languageID) {
        PrintToolsImpl.paperSize = paperSize;
        // Language 0 selects PCL and 1 selects ZPL; any other value returns false before a
        // connection is touched, although the paper size has already been stored.
        if (languageID == 0) {
            PrintToolsImpl.driver = new PrinterDriverPCL3();
        } else {
            if (languageID != 1) {
                return false;
            }
            PrintToolsImpl.driver = new PrinterDriverZPL();
        }
        try {
            StreamChannel connection = null;
            // Connection type 0 is Bluetooth by address, and 1 is TCP to the given address and
            // port.
            if (connectionType == 0) {
                connection = new BluetoothConnection(address);
            } else if (connectionType == 1) {
                final NetworkConnection.TcpConnection tcpConnection = new NetworkConnection.TcpConnection();
                tcpConnection.socket = null;
                tcpConnection.host = address;
                tcpConnection.port = port;
                connection = tcpConnection;
            }
            // Any other connection type leaves this null, and the call fails.
            if (connection == null) {
                return false;
            }
            boolean goodConnect = false;
            if (BluetoothDiscovery.connection != null) {
                // An equal connection that is still open is reused as is; any other is closed first,
                // with close errors only logged.
                if (BluetoothDiscovery.connection.equals(connection) && BluetoothDiscovery.connection.isConnected()) {
                    goodConnect = true;
                } else {
                    try {
                        BluetoothDiscovery.connection.close();
                    } catch (BluetoothSearchException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!goodConnect) {
                // The new connection is opened, and kept only when it is then connected.
                connection.connect();
                if (connection.isConnected()) {
                    BluetoothDiscovery.connection = connection;
                    goodConnect = true;
                } else {
                    return false;
                }
            }
            return goodConnect;
        } catch (Exception e) {
            // Any other exception, including one thrown by connect, is reported only as false.
            return false;
        }
    }

    public static int disconnectLastConnection() {
        int returnValue;
        try {
            // With no connection this still returns 0.
            if (BluetoothDiscovery.connection != null) {
                BluetoothDiscovery.connection.close();
            }
            returnValue = 0;
        } catch (BluetoothSearchException e) {
            returnValue = e.errorCode;
        }
        return returnValue;
    }

    public static int startSearchingPrinters(final long searchingElapsed) {
        int returnValue;
        try {
            BluetoothDiscovery.startSearch(searchingElapsed);
            returnValue = 0;
        } catch (BluetoothSearchException e) {
            returnValue = e.errorCode;
        }
        return returnValue;
    }

    public static int startPrinting() {
        int returnValue;
        try {
            // With no connection both streams are null, and each driver rejects a null output
            // stream with code 4.
            final OutputStream outputStream = BluetoothDiscovery.connection == null ? null
                    : BluetoothDiscovery.connection.getOutputStream();
            PrintToolsImpl.driver.startPrinting(PrintToolsImpl.paperSize,
                    BluetoothDiscovery.connection == null ? null : BluetoothDiscovery.connection.getInputStream(),
                    outputStream);
            returnValue = 0;
        } catch (BluetoothSearchException e) {
            returnValue = e.errorCode;
        }
        return returnValue;
    }

    public static int sendImageToPrinter(final Bitmap bitmap) {
        int returnValue;
        try {
            PrintToolsImpl.driver.sendImage(bitmap);
            returnValue = 0;
        } catch (BluetoothSearchException e) {
            returnValue = e.errorCode;
        }
        return returnValue;
    }

    public static int endPrinting() {
        int returnValue;
        try {
            // The connection is closed only after the driver has ended the job; if the driver
            // throws, the connection stays open and the driver's error code is returned.
            PrintToolsImpl.driver.endPrinting();
            if (BluetoothDiscovery.connection != null) {
                BluetoothDiscovery.connection.close();
            }
            returnValue = 0;
        } catch (BluetoothSearchException e) {
            returnValue = e.errorCode;
        }
        return returnValue;
    }

    public static int newPage() {
        int returnValue;
        try {
            PrintToolsImpl.driver.newPage();
            returnValue = 0;
        } catch (BluetoothSearchException e) {
            returnValue = e.errorCode;
        }
        return returnValue;
    }
}
