package stubs;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the DRM device behind android.media.MediaDrm, which Robolectric does not model:
 * the run sets which schemes the device has and each one's device id; any other scheme is refused.
 */
@Implements(MediaDrm.class)
public class ShadowMediaDrm {
    private static final Map<UUID, byte[]> deviceIds = new HashMap<>();
    private UUID scheme;

    /** Gives the device the scheme, with this device id. */
    public static void setDeviceUniqueId(UUID scheme, byte[] deviceId) {
        deviceIds.put(scheme, deviceId);
    }

    @Resetter
    public static void reset() {
        deviceIds.clear();
    }

    @Implementation
    protected void __constructor__(UUID uuid) throws UnsupportedSchemeException {
        if (!deviceIds.containsKey(uuid)) {
            throw new UnsupportedSchemeException("Scheme not supported: " + uuid);
        }
        scheme = uuid;
    }

    @Implementation
    protected byte[] getPropertyByteArray(String propertyName) {
        if (!MediaDrm.PROPERTY_DEVICE_UNIQUE_ID.equals(propertyName)) {
            throw new IllegalArgumentException("Unknown property " + propertyName);
        }
        return deviceIds.get(scheme).clone();
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void release() {
    }
}
