/*
 * Torch control via the older android.hardware.Camera API, holding the opened camera in the camera
 * field between calls.
 */
package com.e1c.mobile;

import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

import java.io.IOException;

public final class CameraFlash implements FlashControl {

    public Object camera;

    @Override
    public boolean hasFlash() {
        return App.sActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    public void setTorch(boolean flash) {
            if (flash) {
                // Turning on while a camera is already held has no effect, and turning off with
                // none held has no effect, so repeated calls change nothing.
                if (camera == null) {
                    camera = Camera.open();
                    Camera.Parameters parameters = ((Camera)camera).getParameters();

                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);

                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    ((Camera)camera).setParameters(parameters);
                    // The preview is given a throwaway SurfaceTexture before startPreview, since
                    // the old Camera API does not start preview without a target.
                    try {
                        ((Camera)camera).setPreviewTexture(new SurfaceTexture(0));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ((Camera)camera).startPreview();
                    if (Build.MANUFACTURER.contains("samsung") || Build.MANUFACTURER.contains("Samsung"))
                        ((Camera)camera).autoFocus(new TorchAutoFocusCallback());
                }
            } else {
                // Stopping preview and releasing frees the camera device; clearing the field lets
                // the next on call reopen it.
                if (camera != null) {
                    ((Camera)camera).stopPreview();
                    ((Camera)camera).release();
                    camera = null;
                }
            }
    }

    /** Entry i while the field holds entries; the torch's Camera or null has none, giving null. */
    public String getEntry(int i) {
        return camera instanceof Object[] ? (String) ((Object[])camera)[i] : null;
    }
}
