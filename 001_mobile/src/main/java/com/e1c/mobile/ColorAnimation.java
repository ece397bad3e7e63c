/*
 * Fixes the two colours in the constructor and starts currentColor at the first. Each frame blends
 * them channel by channel and hands the packed result to the subclass's apply, which writes it to
 * the view.
 */
package com.e1c.mobile;

import android.view.animation.Transformation;

import util.MathHelper;

/** A colour effect: each ARGB channel runs from fromColor to toColor. */
public abstract class ColorAnimation extends EffectAnimation {

    public final int fromColor, toColor;
    public int currentColor;
    public final IView view;

    protected ColorAnimation(int from, int to, IView view) {
        fromColor = from;
        toColor = to;
        currentColor = from;
        this.view = view;
        // With fillBefore off, the start colour is not applied before the animation's start time.
        setFillBefore(false);
    }

    /** Shows the colour on the view. */
    protected abstract void apply(int color);

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        int color = 0;
        // Each of the four passes takes one byte, blends it, rounds it and shifts it back. For
        // example, shift 16 on 0xFF336699 takes 0x33.
        for (int shift = 0; shift < 32; shift += 8) {
            final float from = (fromColor >>> shift) & 0xFF;
            final float to = (toColor >>> shift) & 0xFF;
            color |= Math.round(MathHelper.interpolate(to, from, interpolatedTime, from)) << shift;
        }
        currentColor = color;
        apply(color);
    }
}
