package com.e1c.mobile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the printer's reply to ~HS (three lines, each ending in CR LF) into driver.response, then
 * wakes the driver waiting on PrinterDriverZPL.LOCK. No reply within TIMEOUT leaves the response
 * null.
 */
public final class ZplStatusReader extends Thread {
    public static final long TIMEOUT = 3000;
    public final PrinterDriverZPL driver;
    /** Set under PrinterDriverZPL.LOCK with the response. */
    public boolean done;

    public ZplStatusReader(PrinterDriverZPL driver) {
        this.driver = driver;
        setDaemon(true);
    }

    @Override
    public void run() {
        final InputStream in = driver.inputStream;
        final ByteArrayOutputStream reply = new ByteArrayOutputStream();
        final long deadline = System.currentTimeMillis() + TIMEOUT;
        int lines = 0;
        try {
            // Polls available() so that a silent printer cannot block the reader past the deadline.
            while (in != null && lines < 3 && System.currentTimeMillis() < deadline) {
                if (in.available() > 0) {
                    int b = in.read();
                    if (b < 0) break;
                    reply.write(b);
                    if (b == '\n') lines++;
                } else {
                    Thread.sleep(10);
                }
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (PrinterDriverZPL.LOCK) {
            driver.response = lines == 3 ? reply.toByteArray() : null;
            done = true;
            PrinterDriverZPL.LOCK.notifyAll();
        }
    }
}
