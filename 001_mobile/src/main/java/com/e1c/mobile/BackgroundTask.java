/*
 * Runs one of two blocking jobs off the main thread, chosen by kind. Kind 0 opens a TLS connection
 * for a SimpleSSLSocket and stores the socket and its streams on that object. Any other kind
 * sleeps for a ReconnectState's delay, lengthens the delay and then reconnects. Both return null,
 * so callers see the outcome only through the target's fields.
 */
package com.e1c.mobile;

import android.os.AsyncTask;

import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

public final class BackgroundTask extends AsyncTask {
    public final int kind;
    public final Object target;

    public BackgroundTask(final int kind, final Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object doInBackground(final Object[] objects) {
        switch (this.kind) {
            case 0:
                // Opens the SSL socket and its streams
                final SimpleSSLSocket socket = (SimpleSSLSocket)this.target;
                try {
                    final SSLContext context = SSLContext.getInstance("SSL");
                    context.init(null, null, null);
                    // The TLS socket is layered over a plain socket; the final true closes that
                    // plain socket when the TLS socket is closed.
                    final SSLSocket sslSocket = (SSLSocket)context.getSocketFactory().createSocket(new Socket(socket.host, socket.port), socket.host, socket.port,
                            true);
                    sslSocket.startHandshake();
                    // An SSLSocket checks the certificate chain during the handshake but not the
                    // host name, so the default HTTPS verifier is applied here.
                    if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(socket.host, sslSocket.getSession())) {
                        sslSocket.close();
                        throw new SSLPeerUnverifiedException("Host name does not match the certificate: " + socket.host);
                    }
                    socket.sslSocket = sslSocket;
                    socket.outputStream = socket.sslSocket.getOutputStream();
                    socket.inputStream = socket.sslSocket.getInputStream();
                    return null;
                }
                catch (Exception e) {
                    // On any failure, the target's socket and stream fields are left unassigned.
                    e.printStackTrace();
                    return null;
                }
            default:
                // Waits before reconnecting, growing the delay up to 4 seconds
                final ReconnectState state = (ReconnectState)this.target;
                try {
                    Thread.sleep(state.delay);
                    final long delay = state.delay;
                    // Starting from 1000, the delay grows to 2000, 3000 and 4000, then stays
                    // there; an interrupted sleep skips the growth but still goes on to reconnect.
                    if (delay < 4000L) {
                        state.delay = delay + 1000L;
                    }
                }
                catch (InterruptedException ex) {}
                // The active flag is read under the state's lock, so a state deactivated during
                // the sleep is not reconnected.
                synchronized (state) {
                    if (state.active) {
                        state.reconnect();
                    }
                }
                return null;
        }
    }
}
