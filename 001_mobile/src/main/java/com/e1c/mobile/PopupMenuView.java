/*
 * Builds the menu's views from a Menu and a hint: a half-transparent black overlay, white hint
 * text, the item list and the toggle button, which is added last so it draws on top. The overlay,
 * hint and list start GONE. The button calls toggle, which flips open, shows the list and fades it
 * in or out over 200 ms. The fade's events go to ViewAnimationListener.
 */
package com.e1c.mobile;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that opens and closes over the content: a toggle button, a dimming overlay, a hint and
 * the list of items. A clicked item goes to itemClickListener.
 */
public final class PopupMenuView extends FrameLayout {
    public static final long ANIMATION_DURATION = 200;

    public MenuItem.OnMenuItemClickListener itemClickListener;
    /**
     * Posts work to the UI thread whatever thread calls it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Button toggleButton;
    public final View overlayView;
    public final TextView hintView;
    public final MenuListView menuList;
    public boolean open;

    public PopupMenuView(Context context, Menu menu, CharSequence hint) {
        super(context);
        // Copies the items in menu order, so a list position matches the menu index.
        final List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); ++i) {
            items.add(menu.getItem(i));
        }
        overlayView = new View(context);
        overlayView.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        hintView = new TextView(context);
        hintView.setText(hint);
        hintView.setTextColor(Color.WHITE);
        menuList = new MenuListView(context, items);
        menuList.setBackgroundColor(Color.WHITE);
        menuList.setOnItemClickListener(new MenuItemClickListener(this, menuList));
        toggleButton = new Button(context);
        toggleButton.setText("Menu");
        toggleButton.setOnClickListener(view -> toggle());
        addView(overlayView);
        addView(hintView);
        addView(menuList);
        // The other children get FrameLayout's default match-parent size; the button wraps its
        // text.
        addView(toggleButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        overlayView.setVisibility(GONE);
        hintView.setVisibility(GONE);
        menuList.setVisibility(GONE);
    }

    /** Opens or closes the menu with a fade of its list. */
    public void toggle() {
        // open takes its new value before the fade, so the end handler reads the state the menu is
        // going to.
        open = !open;
        // Made visible for closing too, so the fade-out can be seen before the list is hidden.
        menuList.setVisibility(VISIBLE);
        // The full name selects Android's AlphaAnimation, not this package's class of the same
        // name.
        final Animation animation = new android.view.animation.AlphaAnimation(open ? 0 : 1, open ? 1 : 0);
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(new ViewAnimationListener(this));
        menuList.startAnimation(animation);
    }
}
