/*
 * Checks, through the log of native calls, how App passes system events to the runtime. Successful
 * SMS results reach it, failed ones do not. Finished downloads reach it, and the download receiver
 * is registered only while ids are pending. A SimpleSSLSocket exchanges data with a local TLS
 * server that uses a freshly made certificate, and closing it closes its TCP connection. Against a
 * server that does not speak TLS, open fails and reconnection waits longer each time.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.telephony.SmsManager;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class MessagingTest extends AppTestBase {
    @Test
    public void sentMessagesReachTheRuntimeAndFailedOnesDoNot() throws Exception {
        SmsManager sms = app.getSystemService(SmsManager.class);
        // Each send uses a new transmitID, so each last-sent pending intent is separate and
        // carries its own text and numbers.
        TelephonyToolsImpl.sendSms(7, "hello", new String[] {"+100"});
        shadowOf(sms).getLastSentTextMessageParams().getSentIntent().send(app, Activity.RESULT_OK, null);
        TelephonyToolsImpl.sendSms(8, "bye", new String[] {"+200"});
        shadowOf(sms).getLastSentTextMessageParams().getSentIntent().send(app, Activity.RESULT_OK, null);
        TelephonyToolsImpl.sendSms(9, "lost", new String[] {"+300"});
        shadowOf(sms).getLastSentTextMessageParams().getSentIntent().send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        idleMain();
        // Ids 7 and 8 were sent with RESULT_OK and appear, while id 9 was failed and is not
        // logged.
        assertEquals("[TelephonyToolsImpl.NativeOnSmsSent id=7 text=hello numbers=[+100], "
                + "TelephonyToolsImpl.NativeOnSmsSent id=8 text=bye numbers=[+200]]", calls("TelephonyToolsImpl").toString());
    }

    boolean downloadReceiverRegistered() {
        // Receivers are looked up on the Application's shadow and matched against the static
        // App.downloadReceiver.
        return shadowOf(app.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.getBroadcastReceiver() == App.downloadReceiver);
    }

    @Test
    public void finishedDownloadsReachTheRuntimeAndTheLastDropsTheReceiver() {
        // The pending ids are static, so ids left by earlier tests are cleared.
        App.pendingDownloadIds.clear();
        long first = App.startDownload("http://127.0.0.1/first.txt", "first");
        long second = App.startDownload("http://127.0.0.1/second.txt", "second");
        assertTrue(downloadReceiverRegistered());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, first));
        idleMain();
        // After the first id completes, the second is still pending, so the receiver remains
        // registered.
        assertTrue(downloadReceiverRegistered());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, second));
        idleMain();
        assertFalse(downloadReceiverRegistered());
        assertEquals("[App.NativeOnDownloadFinished id=" + first + ", App.NativeOnDownloadFinished id=" + second + "]",
                calls("App.NativeOnDownloadFinished").toString());
    }

    @Test
    public void secureSocketOpensWithWorkingStreams() throws Exception {
        File store = new File("target/tls-test.p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        // the setting through which the client trusts the server's certificate
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Conscrypt, Android's TLS provider, reads the setting once and keeps what it read
        dropDefaultTrust();
        // A server socket on the loopback address, port 0, lets the system choose a free port,
        // which the client reads back.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // what the server's TCP socket reads once the client's TLS has ended: -1 when the
            // client's TCP socket is closed too
            CompletableFuture<Integer> tcpEnd = CompletableFuture.supplyAsync(() -> {
                try (Socket tcp = server.accept();
                     SSLSocket client = (SSLSocket) context.getSocketFactory().createSocket(tcp, null, tcp.getPort(), false)) {
                    client.setUseClientMode(false);
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    String line = in.readLine();
                    client.getOutputStream().write(("echo " + line + "\n").getBytes(StandardCharsets.UTF_8));
                    // -1 here means the client has ended its TLS session; the raw TCP read after
                    // it shows whether the client's TCP socket closed too.
                    assertEquals(-1, in.read());
                    tcp.setSoTimeout(3000);
                    return tcp.getInputStream().read();
                } catch (Exception e) {
                    e.printStackTrace();
                    // -2 reports any failure on the server side, and it fails the final check.
                    return -2;
                }
            });
            SimpleSSLSocket socket = new SimpleSSLSocket("localhost", server.getLocalPort());
            assertTrue(socket.open());
            socket.outputStream.write("ping\n".getBytes(StandardCharsets.UTF_8));
            assertEquals("echo ping", new BufferedReader(new InputStreamReader(socket.inputStream)).readLine());
            // Closing only the SSL socket must also close the TCP connection under it, which the
            // server sees as -1.
            socket.sslSocket.close();
            assertEquals(-1, (int) tcpEnd.get(10, TimeUnit.SECONDS));
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            System.clearProperty("javax.net.ssl.trustStoreType");
            // Clearing the properties and the cached trust manager keeps later tests from trusting
            // this store.
            dropDefaultTrust();
        }
    }

    static void dropDefaultTrust() throws ClassNotFoundException {
        // Sets Conscrypt's cached default trust manager to null through reflection, so the next
        // TLS handshake builds it again from the current properties.
        ReflectionHelpers.setStaticField(Class.forName("org.conscrypt.SSLParametersImpl"), "defaultX509TrustManager", null);
    }

    @Test
    public void plainServerFailsAndReconnectBacksOff() throws Exception {
        List<Long> delays = new ArrayList<>();
        // The server answers with plain text, so the TLS handshake fails at each attempt.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            SimpleSSLSocket socket = new SimpleSSLSocket("127.0.0.1", server.getLocalPort());
            Thread plain = new Thread(() -> {
                while (delays.size() < 5) {
                    try (Socket client = server.accept(); OutputStream out = client.getOutputStream()) {
                        synchronized (delays) {
                            // Each accepted connection records the reconnect delay in force at
                            // that moment, under the list's lock because two threads use it.
                            delays.add(socket.reconnectState.delay);
                        }
                        out.write("not TLS\r\n".getBytes(StandardCharsets.UTF_8));
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            plain.start();
            // The first open fails and leaves no SSL socket, and reconnection goes on in the
            // background.
            assertFalse(socket.open());
            assertNull(socket.sslSocket);
            // The recording thread stops after five connections, and joining for up to 20000 ms
            // leaves room for the waits between them.
            plain.join(20000);
            // Setting active to false stops further reconnection attempts once enough delays are
            // recorded.
            socket.reconnectState.active = false;
            // The delays are expected to rise by 1000 ms on each attempt and then stay at 4000.
            assertEquals("[1000, 2000, 3000, 4000, 4000]", delays.toString());
            assertNull(socket.sslSocket);
        }
    }
}
