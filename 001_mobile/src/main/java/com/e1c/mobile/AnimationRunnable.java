/*
 * Acts only for kind 6. It re-enables the popup menu's toggle button and, if the menu ended
 * closed, hides its list, overlay and hint.
 */
package com.e1c.mobile;

/** Work posted after an animation; kind 6 ends the popup menu's open or close animation. */
public final class AnimationRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public AnimationRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 6) {
            // target must be the fade's ViewAnimationListener, or this cast throws
            // ClassCastException.
            final PopupMenuView owner = ((ViewAnimationListener) target).owner;
            owner.toggleButton.setEnabled(true);
            // toggle flips open before the fade starts, so false here means a closing fade has
            // just ended.
            if (!owner.open) {
                owner.menuList.setVisibility(PopupMenuView.GONE);
                owner.overlayView.setVisibility(PopupMenuView.GONE);
                owner.hintView.setVisibility(PopupMenuView.GONE);
            }
        }
    }
}
