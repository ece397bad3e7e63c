/*
 * Forwards a tap on a menu list row to the popup menu's item click listener, passing along the
 * MenuItem that the list adapter holds at that position.
 */
package com.e1c.mobile;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

public final class MenuItemClickListener implements AdapterView.OnItemClickListener {
    public final PopupMenuView popupMenu;
    public final MenuListView menuList;

    public MenuItemClickListener(final PopupMenuView popupMenu, final MenuListView menuList) {
        this.popupMenu = popupMenu;
        this.menuList  = menuList;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        final MenuItem item = (MenuItem) this.menuList.getAdapter().getItem(position);
        // If no listener is set on the popup menu, the tap is ignored.
        if (this.popupMenu.itemClickListener != null) {
            this.popupMenu.itemClickListener.onMenuItemClick(item);
        }
    }
}
