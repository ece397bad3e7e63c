package com.e1c.mobile;

/** The torch of the device's camera. */
public interface FlashControl {
    boolean hasFlash();

    void setTorch(boolean flash);
}
