package com.e1c.mobile;

/** A request made on the UI thread that a worker thread waits on until it is answered. */
public final class BlockingRequest {
    public boolean pending;

    public synchronized void await() {
        while (pending) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized void answer() {
        pending = false;
        notifyAll();
    }
}
