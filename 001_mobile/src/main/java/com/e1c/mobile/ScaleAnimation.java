/*
 * Scales a view between two size factors through the Transformation matrix, about the view's pivot
 * adjusted by the frame's scale. The three-argument getTransformation records that scale before
 * delegating, and applyTransformation computes each axis. finish puts the set's saved scales back
 * on the target View and reports the end to native code once.
 */
package com.e1c.mobile;

import android.graphics.PointF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

import util.MathHelper;

public final class ScaleAnimation extends Animation implements AnimationEffect {

    public long nativeHandle;
    /**
     * One pivot buffer is shared by all instances; it is filled and read within one call.
     */
    public static final PointF tmpPivot = new PointF();
    public float fromScaleX, fromScaleY;
    public float toScaleX, toScaleY;
    public float currentScaleX, currentScaleY;
    public IView view;

    public float scaleFactor;

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        view.getPivot(tmpPivot);
        // An axis whose from and to are both 1 stays exactly 1 without interpolating.
        float scaleX = (fromScaleX ==1 && toScaleX ==1) ? 1 : MathHelper.interpolate(toScaleX, fromScaleX, interpolatedTime, fromScaleX);
        float scaleY = (fromScaleY ==1 && toScaleY ==1) ? 1 : MathHelper.interpolate(toScaleY, fromScaleY, interpolatedTime, fromScaleY);
        // E.g. pivot (10, 10) at scale 3 scales about (30, 30); a zero pivot scales about the
        // origin.
        if (tmpPivot.x != 0 || tmpPivot.y != 0) {
            t.getMatrix().setScale(scaleX, scaleY, tmpPivot.x * scaleFactor, tmpPivot.y * scaleFactor);
        } else {
            t.getMatrix().setScale(scaleX, scaleY);
        }
        currentScaleX = scaleX;
        currentScaleY = scaleY;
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
        return 64;
    }

    @Override
    public final boolean getTransformation(long currentTime, Transformation outTransformation, float scale) {
        scaleFactor = scale;
        return super.getTransformation(currentTime, outTransformation);
    }

    @Override
    public final void finish(AnimationSet set, boolean canceled) {
        if (nativeHandle != 0) {
            View view = (View)set.target;
            view.setScaleX(set.savedScaleX);
            view.setScaleY(set.savedScaleY);
            UIView.NativeOnAnimationEnd(nativeHandle, canceled);
            // Cleared so a repeated finish does nothing.
            nativeHandle = 0;
        }
    }
}
