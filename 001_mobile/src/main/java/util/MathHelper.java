package util;

public final class MathHelper {
    /** The value at t (0 to 1) of the way from from to to, starting at base. */
    public static float interpolate(float to, float from, float t, float base) {
        return base + (to - from) * t;
    }
}
