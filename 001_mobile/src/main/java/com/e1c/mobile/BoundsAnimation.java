/*
 * Moves and resizes a view. Each frame computes left, top, right and bottom from their from and to
 * values at the interpolated time with MathHelper.interpolate, stores them in the current fields
 * and passes them to setBounds. It reports flag 8 and counts as blocking and as changing bounds.
 * restore writes the set's saved bounds back.
 */
package com.e1c.mobile;

import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

import util.MathHelper;

public final class BoundsAnimation extends EffectAnimation {

    public float fromLeft, fromTop, fromRight, fromBottom;
    public float toLeft, toTop, toRight, toBottom;
    public float currentLeft, currentTop, currentRight, currentBottom;
    /**
     * Must be set before the animation runs, because applyTransformation calls setBounds on it
     * every frame.
     */
    public IView view;

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        currentLeft = MathHelper.interpolate(toLeft, fromLeft, interpolatedTime, fromLeft);
        currentTop = MathHelper.interpolate(toTop, fromTop, interpolatedTime, fromTop);
        currentRight = MathHelper.interpolate(toRight, fromRight, interpolatedTime, fromRight);
        currentBottom = MathHelper.interpolate(toBottom, fromBottom, interpolatedTime, fromBottom);
        view.setBounds(currentLeft, currentTop, currentRight, currentBottom);
    }

    @Override
    public final int getPropertyType() {
        return 8;
    }

    /** Bounds change the view's layout. */
    @Override
    public final boolean isBlocking() {
        return true;
    }

    @Override
    public final boolean willChangeBounds() {
        return true;
    }

    @Override
    protected void restore(AnimationSet set) {
        // Writes the bounds kept in the set rather than the last interpolated ones.
        set.target.setBounds(set.boundsLeft, set.boundsTop, set.boundsRight, set.boundsBottom);
    }
}
