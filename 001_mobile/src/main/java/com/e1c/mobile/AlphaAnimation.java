/*
 * Fades a view by passing fromAlpha, toAlpha and the interpolated time to MathHelper.interpolate,
 * keeping the result in currentAlpha and setting it on the frame's transformation. It reports flag
 * 1, and restore puts the set's saved alpha back on the target view.
 */
package com.e1c.mobile;

import android.view.View;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

import util.MathHelper;

public final class AlphaAnimation extends EffectAnimation {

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
    protected void restore(AnimationSet set) {
        ((View) set.target).setAlpha(set.savedAlpha);
    }
}
