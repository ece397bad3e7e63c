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
    public final void finish(AnimationSet set, boolean canceled) {
        if (nativeHandle != 0) {
            set.target.setBackgroundColor(set.savedBackgroundColor);
            UIView.NativeOnAnimationEnd(nativeHandle, canceled);
            nativeHandle = 0;
        }
    }
}
