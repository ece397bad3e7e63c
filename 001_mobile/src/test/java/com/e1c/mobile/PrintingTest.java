package com.e1c.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.PrinterStandIn;

public class PrintingTest extends AppTestBase {
    static final String START_PCL = "\u001b%-12345X\u001bE\u001b&l26A\u001b&l0E\u001b&l0L\u001b*t300R\u001b*r3U\u001b*r0F\u001b*r1A\u001b*b2M";
    static final String END_PCL = "\u001b*rC\u001b%-12345X\u001bE";
    PrinterStandIn printer;
    BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        printer = new PrinterStandIn();
        BluetoothDiscovery.connection = null;
        BluetoothConnection.searching = false;
        adapter = BluetoothConnection.adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        adapter.enable();
    }

    @After
    public void tearDown() throws Exception {
        PrintToolsImpl.disconnectLastConnection();
        printer.close();
    }

    /** 24 pixels a row: red, then white, then black/white/black in thirds. */
    static Bitmap twoRowBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(24, 2, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 24; x++) {
            bitmap.setPixel(x, 0, Color.RED);
            bitmap.setPixel(x, 1, x / 8 == 1 ? Color.WHITE : Color.BLACK);
        }
        return bitmap;
    }

    static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    int printOneImage(int language) {
        assertTrue(PrintToolsImpl.connectToPrinter("printer", "127.0.0.1", printer.port(), 1, PaperSize.A4.code, language));
        int started = PrintToolsImpl.startPrinting();
        if (started != 0) return started;
        assertEquals(0, PrintToolsImpl.sendImageToPrinter(twoRowBitmap()));
        return PrintToolsImpl.endPrinting();
    }

    String awaitReceived(int length) throws InterruptedException {
        for (int i = 0; i < 200 && printer.received().length < length; i++) Thread.sleep(10);
        return text(printer.received());
    }

    @Test
    public void pcl3OverTcpEncodesThreePackBitsPlanesARow() throws Exception {
        assertEquals(0, printOneImage(0));
        // red row: no cyan (run of 3 x 00), magenta and yellow (run of 3 x FF)
        String row0 = "\u001b*b2V\u00fe\u0000\u001b*b2V\u00fe\u00ff\u001b*b2W\u00fe\u00ff";
        // black/white/black row: each plane FF 00 FF, a literal of 3 bytes
        String plane = "\u0002\u00ff\u0000\u00ff";
        String row1 = "\u001b*b4V" + plane + "\u001b*b4V" + plane + "\u001b*b4W" + plane;
        String expected = START_PCL + row0 + row1 + END_PCL;
        assertEquals(expected, awaitReceived(expected.length()));
    }

    @Test
    public void zplOverTcpSendsGrfAndChecksStatus() throws Exception {
        assertEquals(0, printOneImage(1));
        String expected = "~HS~DGRIMAGE1.GRF,6,3,FFFFFFFF00FF\n"
                + "^XA^MNN^LL2^LH0,0^JUS^XZ^XA^POI^FO0,0^XGRIMAGE1.GRF,1,1^FS^XZ"
                + "^XA^IDR:RIMAGE1.GRF^FS^XZ~HS";
        assertEquals(expected, awaitReceived(expected.length()));
        // a second job to the same printer after the first one ended prints too
        assertEquals(0, printOneImage(1));
        assertEquals(expected + expected, awaitReceived(2 * expected.length()));
        assertEquals(2, printer.connections);
    }

    @Test
    public void zplPaperOutAndSilentPrinterGiveTheirCodes() {
        printer.paperOut = true;
        assertEquals(5, printOneImage(1));
        printer.paperOut = false;
        printer.silent = true;
        assertEquals(4, printOneImage(1));
    }

    @Test
    public void statusWaitOutlastsAnotherWakeUp() throws Exception {
        PrinterDriverZPL driver = new PrinterDriverZPL();
        driver.outputStream = new ByteArrayOutputStream();
        PipedOutputStream printerSide = new PipedOutputStream();
        driver.inputStream = new PipedInputStream(printerSide);
        CompletableFuture<Void> status = CompletableFuture.runAsync(() -> {
            try {
                driver.readStatus();
            } catch (BluetoothSearchException e) {
                throw new RuntimeException(e);
            }
        });
        Thread.sleep(200);
        // the wake-up of another driver's reader, on the lock all drivers share
        synchronized (PrinterDriverZPL.LOCK) {
            PrinterDriverZPL.LOCK.notifyAll();
        }
        Thread.sleep(200);
        printerSide.write("\u0002030,0,0,0812,000,0,0,0,000,0,0,0\u0003\r\n\u0002000,0,0,0,1,2,6,0,00000000,1,000\u0003\r\n\u00021234,0\u0003\r\n".getBytes(StandardCharsets.US_ASCII));
        status.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void unknownLanguageOrLinkAndNoConnection() {
        assertFalse(PrintToolsImpl.connectToPrinter("p", "127.0.0.1", printer.port(), 1, 9, 2));
        assertFalse(PrintToolsImpl.connectToPrinter("p", "127.0.0.1", printer.port(), 7, 9, 0));
        assertEquals(4, PrintToolsImpl.startPrinting());
    }

    @Test
    public void pcl3OverBluetoothGoesThroughTheSocket() throws Exception {
        assertTrue(PrintToolsImpl.connectToPrinter("bt", "00:11:22:33:44:55", 0, 0, PaperSize.A4.code, 0));
        BluetoothSocket socket = ((BluetoothConnection) BluetoothDiscovery.connection).socket;
        assertEquals(0, PrintToolsImpl.startPrinting());
        assertEquals(0, PrintToolsImpl.newPage());
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        while (sink.available() > 0) sent.write(sink.read());
        assertEquals(START_PCL + "\f", text(sent.toByteArray()));
        assertEquals(0, PrintToolsImpl.endPrinting());
        assertFalse(BluetoothDiscovery.connection.isConnected());
    }

    static Intent found(String address, int major) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("dev " + address);
        shadowOf(device).setBluetoothClass(new BluetoothClass(major));
        return new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
    }

    @Test
    public void searchFindsImagingDevicesAndEnds() {
        assertEquals(0, PrintToolsImpl.startSearchingPrinters(5000));
        assertTrue(adapter.isDiscovering());
        assertEquals(2, PrintToolsImpl.startSearchingPrinters(5000));
        app.sendBroadcast(found("00:00:00:00:00:01", BluetoothClass.Device.Major.IMAGING));
        app.sendBroadcast(found("00:00:00:00:00:02", BluetoothClass.Device.Major.PHONE));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idleMain();
        assertEquals("[BluetoothConnection.NativeOnPrinterFound timeout=5000 name=dev 00:00:00:00:00:01 address=00:00:00:00:00:01]",
                calls("BluetoothConnection").toString());
        // the finished search lets a new one start
        assertEquals(0, PrintToolsImpl.startSearchingPrinters(5000));
        BluetoothConnection.adapter = null;
        assertEquals(1, PrintToolsImpl.startSearchingPrinters(5000));
    }

    @Test
    public void searchWithTheAdapterOffAsksToEnableIt() throws Exception {
        adapter.disable();
        CompletableFuture<Integer> search = CompletableFuture.supplyAsync(() -> PrintToolsImpl.startSearchingPrinters(5000));
        ShadowActivity.IntentForResult request = null;
        for (int i = 0; i < 500 && request == null; i++) {
            idleMain();
            request = shadowOf(app).getNextStartedActivityForResult();
            if (request == null) Thread.sleep(10);
        }
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        adapter.enable();
        shadowOf(app).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(0, (int) search.get(5, TimeUnit.SECONDS));
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void paperSizeNamesAndParcelRoundTrip() {
        assertEquals("Env dl", PaperSize.ENV_DL.toString());
        assertEquals("A4", PaperSize.A4.toString());
        Parcel parcel = Parcel.obtain();
        PaperSize.DBL_JAPANESE_POSTCARD_ROTATED.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(PaperSize.DBL_JAPANESE_POSTCARD_ROTATED, PaperSize.CREATOR.createFromParcel(parcel));
        assertArrayEquals(new PaperSize[2], PaperSize.CREATOR.newArray(2));
    }
}
