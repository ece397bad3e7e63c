package com.e1c.mobile;

/** Reconnect back-off of a SimpleSSLSocket: the wait before the next try grows up to 4 s. */
public final class ReconnectState {
    public final SimpleSSLSocket socket;
    public long delay = 1000;
    public boolean active = true;

    public ReconnectState(SimpleSSLSocket socket) {
        this.socket = socket;
    }

    public void reconnect() {
        socket.open();
    }
}
