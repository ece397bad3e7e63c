/*
 * Gives AnimationSet read and write access to a view's position, pivot, bounds, border and
 * background colours and its current animation. The getters fill a PointF or RectF that the caller
 * supplies.
 */
package com.e1c.mobile;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.animation.Animation;

/** A runtime view that AnimationSet animates. */
public interface IView {
    void setPosition(float x, float y);

    void getPosition(PointF out);

    void getPivot(PointF out);

    void getBounds(RectF out);

    void setBounds(float left, float top, float right, float bottom);

    int getBorderColor();

    void setBorderColor(int color);

    int getBackgroundColor();

    void setBackgroundColor(int color);

    Animation getAnimation();

    void setAnimation(Animation animation);
}
