package com.e1c.mobile;

import android.hardware.Camera;

/** Autofocus started only to keep the torch lit on some devices; its result is not needed. */
public final class TorchAutoFocusCallback implements Camera.AutoFocusCallback {
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }
}
