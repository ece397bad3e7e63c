/*
 * Sets up Robolectric's Bluetooth with one bonded device and drives the ComBtBinder add-in through
 * connect, write, read, a read with nothing waiting, and a write after disconnect. Both writes are
 * checked at the device end of the socket. A reply fed into the socket is read back as Base64.
 */
import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Base64;

import com.e1c.mobile.App;
import com.selrobex.unimes.ComBtBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import stubs.Launcher;

/**
 * The runtime's part for the ComBtBinder add-in, on Robolectric's Bluetooth: one paired device,
 * "Scanner" at 00:11:22:33:44:55, that answers "OK".
 */
@RunWith(RobolectricTestRunner.class)
public class ComBtBinderExample {
    @Test
    public void run() throws Exception {
        App app = Launcher.start();
        // The permission is granted before any adapter or device call, because Android requires
        // BLUETOOTH_CONNECT for bonded-device and connection calls on newer API levels.
        Shadows.shadowOf(app.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        Shadows.shadowOf(device).setName("Scanner");
        Shadows.shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        ComBtBinder binder = new ComBtBinder(App.sActivity, 1, 2);
        binder.show();
        System.out.println("getParameters: " + binder.getParameters());
        // The name is passed in a different case than the bonded device's "Scanner", and the
        // Connect result printed next shows how that lookup turned out.
        binder.setDevice("scanner");
        System.out.println("Connect: " + binder.Connect());
        System.out.println("WriteData(PING): " + binder.WriteData("PING".getBytes(StandardCharsets.US_ASCII)));
        System.out.println("WriteData(Base64 \"UE9ORw==\"): " + binder.WriteData("UE9ORw=="));
        // Robolectric keeps the socket it hands out in this static field, and reflection is the
        // way to reach the device's side of it.
        BluetoothSocket socket = ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
        InputStream atDevice = Shadows.shadowOf(socket).getOutputStreamSink();
        // available() covers every byte written so far, so this one read holds both WriteData
        // payloads back to back.
        byte[] received = new byte[atDevice.available()];
        atDevice.read(received);
        System.out.println("the device received: " + new String(received, StandardCharsets.US_ASCII));
        // The reply is fed before ReadDataBase64, so the read finds data waiting instead of
        // running into the empty case tested next.
        Shadows.shadowOf(socket).getInputStreamFeeder().write("OK".getBytes(StandardCharsets.US_ASCII));
        String read = binder.ReadDataBase64();
        // trim() drops any line break the Base64 text ends with, and decode skips such whitespace
        // anyway.
        System.out.println("ReadDataBase64: " + read.trim() + " = " + new String(Base64.decode(read, Base64.DEFAULT), StandardCharsets.US_ASCII));
        System.out.println("ReadData with nothing waiting: " + binder.ReadData() + ", error " + binder.getErrorCode()
                + " " + binder.getErrorDescription());
        // After Disconnect, the write below is expected to fail, and its error code and
        // description are printed.
        binder.Disconnect();
        System.out.println("after Disconnect, WriteData: " + binder.WriteData(new byte[] {1}) + ", error "
                + binder.getErrorCode() + " " + binder.getErrorDescription());
    }

    public static void main(String[] args) {
        Launcher.run(ComBtBinderExample.class);
    }
}
