/*
 * Static calls to the four safe-inset getters of a DisplayCutout. Each gives, in pixels, how far
 * content must stay from that edge of the screen to keep clear of the cutout.
 */
package insets;

import android.view.DisplayCutout;

/** The safe insets of a display cutout (API 28 and up). */
public final class CutoutHelper {
    public static int getSafeInsetLeft(DisplayCutout cutout) {
        return cutout.getSafeInsetLeft();
    }

    public static int getSafeInsetTop(DisplayCutout cutout) {
        return cutout.getSafeInsetTop();
    }

    public static int getSafeInsetRight(DisplayCutout cutout) {
        return cutout.getSafeInsetRight();
    }

    public static int getSafeInsetBottom(DisplayCutout cutout) {
        return cutout.getSafeInsetBottom();
    }
}
