/*
 * Holds TcpConnection, the network printer link. connect opens a plain socket to host and port
 * with a 5 s timeout, and the stream getters give that socket to a printer driver. Each failure is
 * rethrown as BluetoothSearchException with code 4. host and port must be set before connect;
 * equals and hashCode use both.
 */
package com.e1c.mobile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Objects;

/** Printer links over the network. */
public final class NetworkConnection {
    /**
     * Milliseconds that connect waits for the TCP handshake before failing.
     */
    public static final int CONNECT_TIMEOUT = 5000;

    /** A printer link over a TCP socket to host and port. */
    public static final class TcpConnection implements StreamChannel {
        public Socket socket;
        public String host;
        public int port;

        @Override
        public void connect() throws BluetoothSearchException {
            try {
                // A new Socket on each connect, because a closed socket cannot be connected again.
                socket = new Socket();
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            } catch (IOException | RuntimeException e) {
                socket = null;
                throw new BluetoothSearchException("TCP connection failed: " + e.getMessage(), 4);
            }
        }

        @Override
        public OutputStream getOutputStream() throws BluetoothSearchException {
            // A NullPointerException here means connect has not succeeded or close already ran.
            try {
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
            // isClosed is checked too, because a Socket still reports isConnected after it has
            // been closed.
            return socket != null && socket.isConnected() && !socket.isClosed();
        }

        @Override
        public void close() throws BluetoothSearchException {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    throw new BluetoothSearchException("Error during closing", 4);
                } finally {
                    // Dropped even if close throws, so connect starts from a new socket.
                    socket = null;
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof TcpConnection && port == ((TcpConnection) o).port
                    && Objects.equals(host, ((TcpConnection) o).host);
        }

        @Override
        public int hashCode() {
            return Objects.hash(host, port);
        }
    }
}
