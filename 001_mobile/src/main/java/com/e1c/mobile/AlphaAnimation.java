package com.e1c.mobile;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

import util.MathHelper;

public final class AlphaAnimation extends Animation implements AnimationEffect {

    public long nativeHandle;
    public float fromAlpha, toAlpha, currentAlpha;

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        currentAlpha = MathHelper.interpolate(toAlpha, fromAlpha, interpolatedTime, fromAlpha);
        t.setAlpha(currentAlpha);
    }

    @Override
    public final int getPropertyType() {
        return 1;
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
    public final boolean willChangeBounds() {
        return false;
    }

    @Override
    public final void finish(AnimationSet set, boolean canceled) {
        if (nativeHandle != 0) {
            ((View) set.target).setAlpha(set.savedAlpha);
            UIView.NativeOnAnimationEnd(nativeHandle, canceled);
            nativeHandle = 0;
        }
    }
}
