package com.e1c.mobile;

import android.view.animation.Animation;

import com.e1c.mobile.anim.AnimationSet;

/** What alpha, bounds, colour and frame effects share: the handle, told to the runtime once. */
public abstract class EffectAnimation extends Animation implements AnimationEffect {

    public long nativeHandle;

    /** Writes the set's final value to its view. */
    protected abstract void restore(AnimationSet set);

    @Override
    public final void setNativeHandle(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public final boolean willChangeTransformationMatrix() {
        return false;
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }

    @Override
    public final void finish(AnimationSet set, boolean canceled) {
        if (nativeHandle != 0) {
            restore(set);
            UIView.NativeOnAnimationEnd(nativeHandle, canceled);
            nativeHandle = 0;
        }
    }
}
