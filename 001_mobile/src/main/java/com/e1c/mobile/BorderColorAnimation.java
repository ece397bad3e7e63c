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
    public final void finish(AnimationSet set, boolean canceled) {
        if (nativeHandle != 0) {
            set.target.setBorderColor(set.savedBorderColor);
            UIView.NativeOnAnimationEnd(nativeHandle, canceled);
            nativeHandle = 0;
        }
    }
}
