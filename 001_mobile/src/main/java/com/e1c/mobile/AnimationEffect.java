package com.e1c.mobile;

import com.e1c.mobile.anim.AnimationSet;

/** One kind of view animation run by AnimationSet. */
public interface AnimationEffect {
    /** The AnimationSet flag of this kind. */
    int getPropertyType();

    void setNativeHandle(long nativeHandle);

    /** True for a kind that changes the view's layout. */
    boolean isBlocking();

    /** Writes the set's final value to the view and tells the runtime, once. */
    void finish(AnimationSet set, boolean canceled);
}
