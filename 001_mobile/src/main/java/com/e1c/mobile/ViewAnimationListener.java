/*
 * Handles a PopupMenuView's animation: at the start it disables the toggle and shows the overlay
 * and hint views, and at the end it posts an AnimationRunnable of kind 6 to the menu's handler.
 */
package com.e1c.mobile;

import android.view.animation.Animation;

public final class ViewAnimationListener implements Animation.AnimationListener {
    public final PopupMenuView owner;

    public ViewAnimationListener(final PopupMenuView owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        // Posting runs the follow-up after this callback has returned, rather than inside it.
        this.owner.handler.post(new AnimationRunnable(6, this));
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
        // The toggle is disabled while animating.
        owner.toggleButton.setEnabled(false);
        owner.overlayView.setVisibility(PopupMenuView.VISIBLE);
        owner.hintView.setVisibility(PopupMenuView.VISIBLE);
    }
}
