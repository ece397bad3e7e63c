package com.e1c.mobile;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

/** Shows, at each moment of a cycle, the frame whose cumulative end time is due next. */
public final class FrameAnimation extends EffectAnimation {

    public UIView view;
    public Bitmap[] images;
    /** Cumulative end time of each frame, in ms from the start of a cycle. */
    public int[] durations;
    public int currentFrame = -1;

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        final float time = interpolatedTime * getDuration();
        int frame = 0;
        while (frame < durations.length - 1 && time >= durations[frame]) {
            ++frame;
        }
        if (frame != currentFrame) {
            currentFrame = frame;
            view.setBackground(new BitmapDrawable(view.getResources(), images[frame]));
        }
    }

    /** Frames have no flag of their own in AnimationSet. */
    @Override
    public final int getPropertyType() {
        return 0;
    }

    @Override
    protected void restore(AnimationSet set) {
    }
}
