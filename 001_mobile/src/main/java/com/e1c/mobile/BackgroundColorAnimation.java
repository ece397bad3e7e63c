/*
 * Animates a view's background colour. ColorAnimation blends the colour each frame and apply
 * writes it; the class reports flag 2, and restore writes back the set's saved background colour.
 */
package com.e1c.mobile;

import com.e1c.mobile.anim.AnimationSet;

public final class BackgroundColorAnimation extends ColorAnimation {

    public BackgroundColorAnimation(int from, int to, IView view) {
        super(from, to, view);
    }

    @Override
    protected void apply(int color) {
        view.setBackgroundColor(color);
    }

    @Override
    public final int getPropertyType() {
        return 2;
    }

    @Override
    protected void restore(AnimationSet set) {
        set.target.setBackgroundColor(set.savedBackgroundColor);
    }
}
