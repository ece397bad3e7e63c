/*
 * Flash control through the camera2 CameraManager.
 */
package com.e1c.mobile;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public final class Camera2Flash implements FlashControl {

    @Override
    public final boolean hasFlash() {
        try {

            CameraManager manager = (CameraManager) App.sActivity.getSystemService(Context.CAMERA_SERVICE);
            if (manager != null) {
                // Reads FLASH_INFO_AVAILABLE for camera id "0"; a null result fails unboxing and,
                // like an unknown id, ends in the catch and false.
                return manager.getCameraCharacteristics("0").get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final void setTorch(boolean flash) {
        CameraManager cameraManager = (CameraManager) App.sActivity.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager != null) {
            try {
                // Uses the first id in the camera list; an empty list throws inside the try and is
                // only printed.
                cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], flash);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
