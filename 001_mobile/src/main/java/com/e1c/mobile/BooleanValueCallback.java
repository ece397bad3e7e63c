/*
 * Casts each value received from a WebView callback to Boolean; null passes the cast.
 */
package com.e1c.mobile;

import android.webkit.ValueCallback;

public final class BooleanValueCallback implements ValueCallback {
    @Override
    public final void onReceiveValue(Object v) {
        Boolean result = (Boolean)v;
    }
}
