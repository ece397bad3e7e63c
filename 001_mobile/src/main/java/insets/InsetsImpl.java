/*
 * Wraps one WindowInsets and answers questions by type mask: whether those insets are visible,
 * what their four edges are, and what the display cutout is. Each call reads the wrapped insets
 * directly.
 */
package insets;

import android.graphics.Insets;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import geometry.InsetValues;

/** Reads Android's WindowInsets by type mask (WindowInsets.Type). */
public final class InsetsImpl {
    public final WindowInsets insets;

    public InsetsImpl(WindowInsets insets) {
        this.insets = insets;
    }

    public boolean isVisible(int typeMask) {
        return insets.isVisible(typeMask);
    }

    public InsetValues getInsets(int typeMask) {
        final Insets i = insets.getInsets(typeMask);
        // The framework's Insets is copied field by field into an InsetValues.
        return new InsetValues(i.left, i.top, i.right, i.bottom);
    }

    /** null when the display has no cutout. */
    public Cutout getCutout() {
        final DisplayCutout cutout = insets.getDisplayCutout();
        return cutout == null ? null : new Cutout(cutout);
    }
}
