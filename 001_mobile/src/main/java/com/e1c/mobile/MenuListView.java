package com.e1c.mobile;

import android.content.Context;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/** The popup menu's list; its adapter holds the MenuItems, shown by title. */
public final class MenuListView extends ListView {
    public MenuListView(Context context, List<MenuItem> items) {
        super(context);
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
    }
}
