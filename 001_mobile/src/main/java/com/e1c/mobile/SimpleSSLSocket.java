package com.e1c.mobile;

import android.os.AsyncTask;

import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLSocket;

/** A TLS socket to host and port, opened off the UI thread; a failed open starts reconnecting. */
public final class SimpleSSLSocket {
    public final String host;
    public final int port;
    public SSLSocket sslSocket;
    public InputStream inputStream;
    public OutputStream outputStream;
    public final ReconnectState reconnectState = new ReconnectState(this);

    public SimpleSSLSocket(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Opens the socket through BackgroundTask(0) and waits for it; on failure, while the reconnect
     * state is active, a BackgroundTask(1) step tries again after its delay. Not for the UI thread.
     */
    public boolean open() {
        try {
            new BackgroundTask(0, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sslSocket == null && reconnectState.active) {
            new BackgroundTask(1, reconnectState).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        return sslSocket != null;
    }
}
