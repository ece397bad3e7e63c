/*
 * Wraps a DisplayCutout; InsetsImpl.getCutout creates one only when a cutout exists.
 */
package insets;

import android.view.DisplayCutout;

public final class Cutout {
    public final DisplayCutout cutout;

    public Cutout(DisplayCutout cutout) {
        this.cutout = cutout;
    }
}
