/*
 * A plain View that the runtime moves, sizes and colours through the IView methods, with a
 * hairline border drawn over its background. Both colours are kept in fields so the getters return
 * the last value set. onDraw reads borderColor on every draw, which is why setBorderColor
 * invalidates the view.
 */
package com.e1c.mobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

/** A runtime view: position, bounds, border and background colour as AnimationSet sets them. */
public class UIView extends View implements IView {
    public int borderColor;
    public int backgroundColor;
    public final Paint borderPaint = new Paint();

    public UIView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public static native void NativeOnAnimationEnd(long nativeHandle, boolean canceled);

    @Override
    public void setPosition(float x, float y) {
        setX(x);
        setY(y);
    }

    @Override
    public void getPosition(PointF out) {
        out.set(getX(), getY());
    }

    @Override
    public void getPivot(PointF out) {
        out.set(getPivotX(), getPivotY());
    }

    @Override
    public void getBounds(RectF out) {
        out.set(getLeft(), getTop(), getRight(), getBottom());
    }

    @Override
    public void setBounds(float left, float top, float right, float bottom) {
        // Floats are rounded to whole pixels, so bounds of 10.4 to 110.6 become 10 to 111, and
        // getBounds reads back those integers.
        layout(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
    }

    @Override
    public int getBorderColor() {
        return borderColor;
    }

    @Override
    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        super.setBackgroundColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        borderPaint.setColor(borderColor);
        // The right and bottom edges sit one pixel inside the size, so the stroke stays within the
        // view; a width of 100 draws from 0 to 99.
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, borderPaint);
    }
}
