package com.e1c.mobile;

/** HTTP connections' shared state. */
public final class HTTPConnectionImpl {
    public static final Object lock = new Object();
}
