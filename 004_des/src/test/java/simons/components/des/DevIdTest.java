package simons.components.des;

import static org.junit.Assert.assertEquals;

import com.e1c.mobile.App;
import com.e1c.mobile.AppTestBase;

import org.junit.Test;

import java.util.UUID;

import stubs.ShadowMediaDrm;

public class DevIdTest extends AppTestBase {
    static final UUID WIDEVINE = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

    @Test
    public void givesTheDigitsOfTheDeviceIdOrNothing() {
        dev_id addIn = new dev_id(App.sActivity, 9);
        addIn.show();
        assertEquals(1, calls("simons_components_des loaded").size());
        assertEquals("", addIn.ret());
        // The expected "1230127" is the bytes written as signed decimals, 12 -3 0 127, joined with
        // the minus sign dropped.
        ShadowMediaDrm.setDeviceUniqueId(WIDEVINE, new byte[] {12, -3, 0, 127});
        assertEquals("1230127", addIn.ret());
    }
}
