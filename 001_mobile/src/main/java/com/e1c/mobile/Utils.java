package com.e1c.mobile;

public final class Utils {
    /** The runtime's text for a string id. */
    public static native String NativeLoadString(String id);
}
