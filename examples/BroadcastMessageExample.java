/*
 * Drives the BroadcastMessage add-in against one broadcast that carries a category and three
 * extras of different types: text, int and byte array. It is sent under the default output format,
 * under format 1, under format 1 again once two typed extra filters are set, and under format 0.
 * The receiver is then stopped and restarted with an empty filter name so that the start result
 * and the last error are printed.
 */
import android.content.Intent;
import android.os.Looper;

import com.e1c.mobile.App;
import com.selrobex.unimes.BroadcastMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.Launcher;

/** The runtime's part for the BroadcastMessage add-in: filter, receive, XML then JSON. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastMessageExample {
    /**
     * The action and category must match the filter name and category that run() sets, or the
     * receiver never sees the broadcast.
     */
    static void send() {
        App.sActivity.sendBroadcast(new Intent("com.example.SCAN").addCategory("com.example.DEVICE")
                .putExtra("barcode", "4600000000004").putExtra("count", 2).putExtra("raw", new byte[] {0x31, 0x32}));
        // Robolectric queues the broadcast on the main looper, so idling it here delivers the
        // broadcast before the next step changes the format or filters.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        // Runs first so the app and its Activity exist before the add-in is built on
        // App.sActivity.
        Launcher.start();
        BroadcastMessage receiver = new BroadcastMessage(App.sActivity, 1, 2, 3);
        receiver.show();
        receiver.setFilterName("com.example.SCAN");
        receiver.addCategory("com.example.DEVICE");
        System.out.println("start without extra filters: " + receiver.start());
        send();
        receiver.setOutputFormat(1);
        send();
        System.out.println("typed filters: " + receiver.setFilter("<f><dataExtra name=\"barcode\" dataType=\"0\"/></f>")
                + " " + receiver.setFilter("<f><dataExtra name=\"raw\" dataType=\"15\" arrayToString=\"true\"/></f>")
                + ", start: " + receiver.start());
        send();
        receiver.setOutputFormat(0);
        send();
        receiver.stop();
        // With no filter name left, start() is retried only to print its result together with
        // getLastError and getLastErrorDesc.
        receiver.setFilterName("");
        System.out.println("empty filter name: start " + receiver.start() + ", error " + receiver.getLastError()
                + " " + receiver.getLastErrorDesc());
    }

    public static void main(String[] args) {
        Launcher.run(BroadcastMessageExample.class);
    }
}
