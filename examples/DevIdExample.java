import com.e1c.mobile.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.util.UUID;

import simons.components.des.dev_id;
import stubs.Launcher;
import stubs.ShadowMediaDrm;

/**
 * The runtime's part for the dev_id add-in. The DRM device's id is this run's setting:
 * -Ddrm.id=HEX (none: the device has no such scheme).
 */
@RunWith(RobolectricTestRunner.class)
public class DevIdExample {
    @Test
    public void run() {
        String id = System.getProperty("drm.id");
        if (id != null && !id.isEmpty()) {
            ShadowMediaDrm.setDeviceUniqueId(new UUID(-1301668207276963122L, -6645017420763422227L),
                    new BigInteger(id, 16).toByteArray());
        }
        Launcher.start();
        dev_id addIn = new dev_id(App.sActivity, 1);
        addIn.show();
        System.out.println("device id digits: \"" + addIn.ret() + "\"");
    }

    public static void main(String[] args) {
        Launcher.run(DevIdExample.class);
    }
}
