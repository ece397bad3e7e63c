package insets;

import android.view.WindowInsets;

/** The window's insets, as ScreenInsets reads them. */
public final class WindowInsetsHolder {
    public final InsetsImpl impl;

    public WindowInsetsHolder(WindowInsets insets) {
        impl = new InsetsImpl(insets);
    }
}
