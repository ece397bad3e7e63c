/*
 * Moves a view between two points by calling setPosition on it each frame rather than through the
 * Transformation, so it reports no matrix change. On finish it snaps the set's target to the set's
 * stored position and tells native code once.
 */
package com.e1c.mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

import util.MathHelper;

public final class PositionAnimation extends Animation implements AnimationEffect {

    public long nativeHandle;
    public float fromX, fromY, toX, toY;
    public float currentX, currentY;
    public IView view;

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        // Both axes use the same interpolated time, and the latest values stay in currentX and
        // currentY.
        currentX = MathHelper.interpolate(toX, fromX, interpolatedTime, fromX);
        currentY = MathHelper.interpolate(toY, fromY, interpolatedTime, fromY);
        view.setPosition(currentX, currentY);
    }

    @Override
    public final int getPropertyType() {
        return 16;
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
    public final boolean willChangeTransformationMatrix() {
        return false;
    }

    @Override
    public final void finish(AnimationSet set, boolean canceled) {
        // Zeroing the handle afterwards makes a second finish call a no-op.
        if (nativeHandle != 0) {
            set.target.setPosition(set.positionX, set.positionY);
            UIView.NativeOnAnimationEnd(nativeHandle, canceled);
            nativeHandle = 0;
        }
    }
}
