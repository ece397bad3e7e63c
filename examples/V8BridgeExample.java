/*
 * Drives the V8Bridge add-in's ret() with a 16-byte ASCII key, an operation byte, a mode letter, a
 * 16-character string, the algorithm name and the text. Output from operation 1 is fed back
 * through operation 2. This is done once in mode a, once for mode b output decoded in mode a, and
 * once with input that is not hex.
 */
import com.e1c.mobile.App;
import com.quatezo.V8Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import stubs.Launcher;

/** The runtime's part for the V8Bridge add-in: create it with the app's Activity, show(), ret(). */
@RunWith(RobolectricTestRunner.class)
public class V8BridgeExample {
    @Test
    public void run() {
        Launcher.start();
        V8Bridge bridge = new V8Bridge(App.sActivity, 1);
        bridge.show();
        // Sixteen ASCII bytes make a 128-bit AES key.
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        String encrypted = bridge.ret(key, (byte) 1, "a", "0123456789ABCDEF", "AES", "hello");
        System.out.println("encrypt \"hello\": " + encrypted);
        System.out.println("decrypt: " + bridge.ret(key, (byte) 2, "a", "0123456789ABCDEF", "AES", encrypted));
        String tripled = bridge.ret(key, (byte) 1, "b", "0123456789ABCDEF", "AES", "order 12-34");
        // The mode b result is decoded with mode a, so the printout shows whether mode a reads
        // mode b output back to the original text.
        System.out.println("mode b \"order 12-34\": " + tripled + " -> " + bridge.ret(key, (byte) 2, "a", "0123456789ABCDEF", "AES", tripled));
        // "xyz" has an odd length and letters outside hex, and the quotes make an empty result
        // visible.
        System.out.println("bad hex: \"" + bridge.ret(key, (byte) 2, "a", "0123456789ABCDEF", "AES", "xyz") + "\"");
    }

    public static void main(String[] args) {
        Launcher.run(V8BridgeExample.class);
    }
}
