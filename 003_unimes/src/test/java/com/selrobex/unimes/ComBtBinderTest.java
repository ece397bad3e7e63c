/*
 * Checks ComBtBinder, a Bluetooth serial link driven by the runtime, against Robolectric's shadow
 * adapter, devices and sockets. setUp grants the Bluetooth permissions, enables the adapter, names
 * the device at MAC, clears the static discoveredDevices set and creates and shows a binder with
 * object 1 and memory 2. The tests cover the settings XML that lists paired devices, connecting by
 * address or by name regardless of case, writing raw or Base64 data, reading in modes 0, 1 and 2,
 * discovery events and the numbered error codes. Events reach the runtime as
 * BtNativeCall.OnDiscoverEvent calls carrying the id that Connect returned.
 */
package com.selrobex.unimes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Base64;

import com.e1c.mobile.App;
import com.e1c.mobile.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

public class ComBtBinderTest extends AppTestBase {
    static final String MAC = "00:11:22:33:44:55";
    BluetoothAdapter adapter;
    /**
     * Named "Printer A" in setUp; the name matters for connecting by name and for the settings
     * choices.
     */
    BluetoothDevice printer;
    ComBtBinder binder;

    @Before
    public void setUp() {
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        printer = adapter.getRemoteDevice(MAC);
        shadowOf(printer).setName("Printer A");
        // discoveredDevices is static, so devices found in one test would otherwise remain for the
        // next.
        ComBtBinder.discoveredDevices.clear();
        // created as the runtime creates it
        binder = new ComBtBinder(App.sActivity, 1, 2);
        binder.show();
    }

    static BluetoothSocket socket() {
        // The device shadow keeps the socket it created in a static field; this reads the one made
        // by the latest connect.
        return ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
    }

    /**
     * Drains everything written to the socket so far, reading all available bytes in one call.
     */
    static byte[] sent(BluetoothSocket socket) throws Exception {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return bytes;
    }

    @Test
    public void settingsListPairedDevicesAsChoices() {
        // With no paired devices, the Device parameter is a plain string with no choice list.
        String none = binder.getParameters();
        assertTrue(none.contains("Name=\"Device\" TypeValue=\"String\"/>"));
        assertFalse(none.contains("Label=\"Devices\""));
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        String paired = binder.getParameters();
        // Each paired device becomes an Item whose value is the address and whose text is the
        // name.
        assertTrue(paired, paired.contains("<ChoiceList Label=\"Devices\"><Item Value=\"" + MAC + "\">Printer A</Item></ChoiceList>"));
        assertTrue(paired.contains("Name=\"ReadMode\""));
    }

    @Test
    public void connectByAddressWriteAndReadInModesOneAndZero() throws Exception {
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        // A lower-case address still connects, so address matching ignores case.
        binder.setDevice(MAC.toLowerCase());
        String id = binder.Connect();
        assertNotNull(id);
        BluetoothSocket socket = socket();
        assertTrue(binder.WriteData(new byte[] {1, 2, 3}));
        // The string overload decodes Base64 before writing, so the socket receives 'A' and 'B'
        // after the first three bytes.
        assertTrue(binder.WriteData(Base64.encodeToString("AB".getBytes(), Base64.DEFAULT)));
        assertArrayEquals(new byte[] {1, 2, 3, 'A', 'B'}, sent(socket));
        // mode 1: nothing waiting is an error, waiting bytes are returned and raise DataReceived
        assertNull(binder.ReadData());
        // 2013 is the code reported when mode 1 finds nothing to read.
        assertEquals(2013, binder.getErrorCode());
        shadowOf(socket).getInputStreamFeeder().write(new byte[] {9, 8});
        assertArrayEquals(new byte[] {9, 8}, binder.ReadData());
        // The event carries the Base64 text of the bytes read, with the trailing line break that
        // Base64.DEFAULT adds, and the id from Connect.
        assertEquals("[BtNativeCall.OnDiscoverEvent object=1 memory=2 uuid=" + id + " event=DataReceived data=CQg=\\n]",
                calls("BtNativeCall").toString());
        binder.Disconnect();
        assertFalse(socket.isConnected());
        assertFalse(binder.WriteData(new byte[] {1}));
        // After Disconnect, writes fail with 1007, the same code as reading with no connection.
        assertEquals(1007, binder.getErrorCode());

        // mode 0 waits for the device; by name in any case, without DataReceived
        ShadowBluetoothDevice.reset();
        binder.setReadMode(0);
        binder.setDirectRead(false);
        // Name matching ignores case: "PRINTER a" finds "Printer A".
        binder.setDevice("PRINTER a");
        assertNotNull(binder.Connect());
        shadowOf(socket()).getInputStreamFeeder().write(new byte[] {7});
        assertEquals("Bw==\n", binder.ReadDataBase64());
        // Still one call: mode 0 with direct read off raises no DataReceived event.
        assertEquals(1, calls("BtNativeCall").size());
    }

    @Test
    public void modeTwoReadsAsynchronously() throws Exception {
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        binder.setReadMode(2);
        binder.setDevice(MAC);
        String id = binder.Connect();
        // In mode 2 a synchronous read returns nothing; data arrives only through the event.
        assertNull(binder.ReadData());
        shadowOf(socket()).getInputStreamFeeder().write("hi".getBytes());
        // Polls for up to about two seconds for the background reader to report.
        for (int i = 0; i < 200 && calls("BtNativeCall").isEmpty(); i++) Thread.sleep(10);
        assertEquals("[BtNativeCall.OnDiscoverEvent object=1 memory=2 uuid=" + id + " event=DataReceived data=aGk=\\n]",
                calls("BtNativeCall").toString());
        binder.Disconnect();
    }

    @Test
    public void discoveryReportsDevicesThatCanThenBeConnected() {
        binder.setDiscoverMode(true);
        // In discover mode Connect starts discovery and returns an id.
        String id = binder.Connect();
        assertNotNull(id);
        assertNull(binder.Connect());
        // A second Connect while discovery runs fails with 1003.
        assertEquals(1003, binder.getErrorCode());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        // The adapter stops discovering before the finished broadcast, so that broadcast matches a
        // real stop, unlike the stale one in the next test.
        adapter.cancelDiscovery();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idleMain();
        String prefix = "BtNativeCall.OnDiscoverEvent object=1 memory=2 uuid=" + id + " event=";
        // Three events in order: started, the found device as an XML element with its address and
        // name, and stopped.
        assertEquals("[" + prefix + "DiscoveringStarted data=null, "
                + prefix + "DeviceDiscovered data=<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><BluetoothDevice Address=\"" + MAC + "\" Name=\"Printer A\"/>, "
                + prefix + "DiscoveringStopped data=null]", calls("BtNativeCall").toString());
        binder.Disconnect();
        binder.setDiscoverMode(false);
        binder.setDevice(MAC);
        // The device is not paired, so this connect succeeds through the discovered set, and the
        // binder returns the same id again.
        assertEquals(id, binder.Connect());
    }

    @Test
    public void discoveryOutlastsTheEndOfTheScanItCancelledAndReportsNamelessDevices() {
        BluetoothDevice nameless = adapter.getRemoteDevice("00:00:00:00:00:09");
        // A scan that is already running when Connect, in discover mode, cancels it and starts its
        // own.
        adapter.startDiscovery();
        binder.setDiscoverMode(true);
        String id = binder.Connect();
        // the late end of the scan that Connect cancelled
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, nameless));
        idleMain();
        // The stale finished broadcast does not end the binder's own discovery.
        assertTrue(adapter.isDiscovering());
        // The nameless device is reported with an empty Name attribute, and the stale broadcast
        // raises no DiscoveringStopped event.
        assertEquals("[BtNativeCall.OnDiscoverEvent object=1 memory=2 uuid=" + id + " event=DeviceDiscovered data=<?xml version=\"1.0\" "
                + "encoding=\"UTF-8\" standalone=\"no\"?><BluetoothDevice Address=\"00:00:00:00:00:09\" Name=\"\"/>]",
                calls("BtNativeCall").toString());
        binder.Disconnect();
    }

    @Test
    public void aPairedDeviceWithoutNameDoesNotStopConnectByName() {
        BluetoothDevice nameless = adapter.getRemoteDevice("00:00:00:00:00:09");
        // LinkedHashSet keeps the nameless device first, so the name search meets a null name
        // before "Printer A".
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(nameless, printer)));
        assertNull(adapter.getBondedDevices().iterator().next().getName());
        binder.setDevice("printer a");
        assertNotNull(binder.Connect());
        binder.Disconnect();
    }

    @Test
    public void errorCodesAndDescriptions() {
        assertNull(binder.Connect());
        // 1005: Connect with no device set.
        assertEquals(1005, binder.getErrorCode());
        assertEquals("Device is not set", binder.getErrorDescription());
        binder.setDevice("nobody");
        // 1006: no known device matches the given address or name.
        assertNull(binder.Connect());
        assertEquals(1006, binder.getErrorCode());
        assertNull(binder.ReadData());
        // 1007: reading with no connection.
        assertEquals(1007, binder.getErrorCode());
        adapter.disable();
        assertNull(binder.Connect());
        // 1002: the adapter is off.
        assertEquals(1002, binder.getErrorCode());
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // A new binder is created after Bluetooth is marked unsupported; Connect on it then fails
        // with the no-adapter description.
        ComBtBinder none = new ComBtBinder(App.sActivity, 1, 2);
        none.show();
        assertNull(none.Connect());
        assertEquals("No bluetooth adapter found", none.getErrorDescription());
    }
}
