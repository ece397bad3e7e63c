/*
 * Rotates a view through the Transformation matrix between two angles. The three-argument
 * getTransformation stores the frame's scale so applyTransformation can scale the view's pivot;
 * finish restores the set's saved rotation on the target View and reports the end to native code
 * once.
 */
package com.e1c.mobile;

import android.graphics.PointF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

import util.MathHelper;

public final class RotationAnimation extends Animation implements AnimationEffect {

    public long nativeHandle;
    /**
     * Shared by all instances and only used within a single applyTransformation call.
     */
    public static final PointF tmpPivot = new PointF();
    public float fromRotation, toRotation, currentRotation;
    public IView view;

    public float scaleFactor;

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        float rotation = MathHelper.interpolate(toRotation, fromRotation, interpolatedTime, fromRotation);
        view.getPivot(tmpPivot);
        // A zero pivot rotates about the origin; otherwise the pivot is scaled, e.g. pivot (50,
        // 20) with scale 2 rotates about (100, 40).
        if (tmpPivot.x != 0 || tmpPivot.y != 0) {
            t.getMatrix().setRotate(rotation, tmpPivot.x * scaleFactor, tmpPivot.y * scaleFactor);
        } else {
            t.getMatrix().setRotate(rotation);
        }
        currentRotation = rotation;
    }

    @Override
    public final void setNativeHandle(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    public final boolean isBlocking() {
        return false;
    }

    @Override
    public final int getPropertyType() {
        return 32;
    }

    @Override
    public final boolean getTransformation(long currentTime, Transformation outTransformation, float scale) {
        scaleFactor = scale;
        return super.getTransformation(currentTime, outTransformation);
    }

    @Override
    public final void finish(AnimationSet set, boolean canceled) {
        // set.target must be a View here, or the cast throws.
        if (nativeHandle != 0) {
            ((View)set.target).setRotation(set.savedRotation);
            UIView.NativeOnAnimationEnd(nativeHandle, canceled);
            nativeHandle = 0;
        }
    }
}
