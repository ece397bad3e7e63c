package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a network printer: listens on loopback, keeps every byte it is sent and answers
 * each ~HS with a ZPL host-status reply (three lines), whose paper-out flag the run sets.
 */
public final class PrinterStandIn implements AutoCloseable {
    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /** Reported in the host status. */
    public volatile boolean paperOut;
    /** When set, ~HS gets no answer. */
    public volatile boolean silent;
    public volatile int connections;

    public PrinterStandIn() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "printer-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** All bytes received so far, over every connection. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    private void accept() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                connections++;
                serve(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
                // closed, or the client went away: wait for the next connection
            }
        }
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        int last2 = 0, last1 = 0, b;
        while ((b = in.read()) >= 0) {
            synchronized (this) {
                received.write(b);
            }
            if (last2 == '~' && last1 == 'H' && b == 'S' && !silent) {
                out.write(hostStatus().getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            last2 = last1;
            last1 = b;
        }
    }

    /** ~HS reply: the second field of the first line is the paper-out flag. */
    private String hostStatus() {
        return "\u0002030," + (paperOut ? 1 : 0) + ",0,0812,000,0,0,0,000,0,0,0\u0003\r\n"
                + "\u0002000,0,0,0,1,2,6,0,00000000,1,000\u0003\r\n"
                + "\u00021234,0\u0003\r\n";
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
