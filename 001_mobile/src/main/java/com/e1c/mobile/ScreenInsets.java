/*
 * Captures the window's size and safe insets as comparable values. The full constructor takes the
 * bounds from MetricsCalculator, starts each side from the system-bar insets and raises it to the
 * display cutout's safe inset when a cutout exists, while cutoutInset holds the keyboard's bottom
 * inset. The no-argument constructor sets all of them to 0. equals compares all seven fields, so
 * two snapshots can be checked for change.
 */
package com.e1c.mobile;

import android.graphics.Rect;
import android.os.Build;
import android.view.WindowInsets;

import geometry.InsetValues;
import insets.Cutout;
import insets.CutoutHelper;
import insets.InsetsImpl;
import insets.WindowInsetsHolder;
import metrics.MetricsCalculator;

public final class ScreenInsets {

    public final int width;
    public final int height;
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;
    public final int cutoutInset;

    public ScreenInsets() {
        cutoutInset = 0;
        width = 0;
        height = 0;
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
    }

    public ScreenInsets(App app, WindowInsetsHolder windowInsets) {
        // Width and height come from the computed bounds rectangle, not from the insets.
        Rect r = MetricsCalculator.instance.compute(app).getBounds();
        width = r.width();
        height = r.height();
        InsetsImpl insets = windowInsets.impl;
        // The keyboard (ime) supplies the extra bottom inset when visible, the system bars the base
        // insets.
        boolean imeVisible = insets.isVisible(WindowInsets.Type.ime());
        InsetValues systemBars = insets.getInsets(WindowInsets.Type.systemBars());
        // The keyboard adds its bottom only when visible, else 0.
        cutoutInset = imeVisible ? insets.getInsets(WindowInsets.Type.ime()).bottom : 0;

        int left = systemBars.left;
        int top = systemBars.top;
        int right = systemBars.right;
        int bottom = systemBars.bottom;

        Cutout displayCutout = insets.getCutout();
        if (displayCutout != null) {
            int sdk = Build.VERSION.SDK_INT;
            // cutout safe insets are only available from API 28
            left = Math.max(left, sdk >= 28 ? CutoutHelper.getSafeInsetLeft(displayCutout.cutout) : 0);
            top = Math.max(top, sdk >= 28 ? CutoutHelper.getSafeInsetTop(displayCutout.cutout) : 0);
            right = Math.max(right, sdk >= 28 ? CutoutHelper.getSafeInsetRight(displayCutout.cutout) : 0);
            bottom = Math.max(bottom, sdk >= 28 ? CutoutHelper.getSafeInsetBottom(displayCutout.cutout) : 0);

        }

        // Locals are used so the final fields are assigned exactly once after the cutout
        // adjustment.
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScreenInsets that = (ScreenInsets) o;

        if (cutoutInset != that.cutoutInset) return false;
        if (left != that.left) return false;
        if (top != that.top) return false;
        if (right != that.right) return false;
        if (bottom != that.bottom) return false;
        if (width != that.width) return false;
        return height == that.height;
    }

}
