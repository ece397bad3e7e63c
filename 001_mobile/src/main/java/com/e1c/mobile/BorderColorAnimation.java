/*
 * Animates a view's border colour. ColorAnimation blends each frame and apply writes the result;
 * the class reports flag 4, and restore writes back the set's saved border colour.
 */
package com.e1c.mobile;

import com.e1c.mobile.anim.AnimationSet;

public final class BorderColorAnimation extends ColorAnimation {

    public BorderColorAnimation(int from, int to, IView view) {
        super(from, to, view);
    }

    @Override
    protected void apply(int color) {
        view.setBorderColor(color);
    }

    @Override
    public final int getPropertyType() {
        return 4;
    }

    @Override
    protected void restore(AnimationSet set) {
        set.target.setBorderColor(set.savedBorderColor);
    }
}
