package com.selrobex.unimes;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Runs Bluetooth device discovery and reports each found device, plus start and stop of discovery,
 * as external events. Connect begins a scan; Close ends it.
 */
class Discoverer extends BtBase {

    private boolean     m_ReceiverRegistered;
    private static final String EventName = "DeviceDiscovered";
    private static final String EventStart = "DiscoveringStarted";
    private static final String EventStop = "DiscoveringStopped";

    /**
     * Registered only for the span of one scan. Close unregisters it once discovery finishes.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                //send XML via CallExternalEvent
                try {
                    // Each found device is sent as one XML element, e.g. <BluetoothDevice
                    // Name="..." Address="..."/>, built here and serialized to a string.
                    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder docB = docFactory.newDocumentBuilder();
                    Document m_doc = docB.newDocument();
                    Element m_root = m_doc.createElement("BluetoothDevice");
                    // A device with no name gets an empty Name.
                    String name = device.getName();
                    m_root.setAttribute("Name", name == null ? "" : name);
                    m_root.setAttribute("Address", device.getAddress());
                    m_doc.appendChild(m_root);
                    TransformerFactory transFact = TransformerFactory.newInstance();
                    Transformer trans = transFact.newTransformer();
                    DOMSource dom = new DOMSource(m_doc);
                    StringWriter sw = new StringWriter();
                    trans.transform(dom, new StreamResult(sw));
                    CallExternalEvent(EventName, sw.toString());
                    // The device is recorded only after the event call succeeds. If any step above
                    // throws, the device is neither reported nor stored, and a DriverError event
                    // tells of the loss.
                    ComBtBinder.discoveredDevices.put(device.getAddress(), device);
                } catch (Exception e) {
                    CallExternalEvent(AsyncReader.EventError, e.getLocalizedMessage());
                }
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) && !m_Adapter.isDiscovering()) {
                // The finished broadcast ends the session: Close unregisters this receiver, so the
                // next scan needs a new Connect. While the adapter still discovers, the broadcast
                // is the late end of a scan that Connect cancelled, and this scan goes on.
                CallExternalEvent(EventStop, null);
                Close();
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                CallExternalEvent(EventStart, null);
            }
        }
    };

    public Discoverer(Activity activity, long object, long memory, String devAddr, BluetoothAdapter bAdap) {
        super(activity, object, memory, devAddr, bAdap);
    }

    @Override
    public ErrorStruct Connect() {
        ErrorStruct ret = null;
        // From Android M on, fine location must be granted before a scan can report devices.
        // Without it, the permission is requested and code 2001 is returned, and the caller must
        // call Connect again once the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (m_Context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                String[] perm = {Manifest.permission.ACCESS_FINE_LOCATION};
                m_Context.requestPermissions(perm, 0);
                return new ErrorStruct(2001, "Waiting for activating permissions");
            }
        }
        // A scan already in progress is cancelled first, with a short pause so the adapter can
        // stop before the new startDiscovery.
        if (m_Adapter.isDiscovering()) {
            m_Adapter.cancelDiscovery();
            try{
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        m_Context.registerReceiver(receiver, filter);
        // The flag lets Close unregister only when registered, because unregistering a receiver
        // that is not registered throws.
        m_ReceiverRegistered = true;
        // startDiscovery returns false when the scan cannot begin. The receiver is then removed
        // again and code 2002 is returned; null means the scan started.
        if (!m_Adapter.startDiscovery()){
            m_Context.unregisterReceiver(receiver);
            m_ReceiverRegistered = false;
            ret = new ErrorStruct(2002, "Bluetooth adapter is busy");
        }
        return ret;
    }

    @Override
    public void Close(){
        if (m_ReceiverRegistered) {
            m_Context.unregisterReceiver(receiver);
            m_ReceiverRegistered = false;
        }
        if (m_Adapter.isDiscovering()){
            m_Adapter.cancelDiscovery();
        }
    }
}
