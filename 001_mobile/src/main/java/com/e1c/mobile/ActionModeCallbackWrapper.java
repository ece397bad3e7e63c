/*
 * Wraps an ActionMode.Callback for the App activity, passing create, click and prepare calls
 * straight through while adding window upkeep around them. The constructor looks up
 * View.requestFitSystemWindows and the wrapped callback's public onGetContentRect by reflection
 * once; either field stays null when its lookup fails, and each later use checks for null first.
 * Prepare asks the decor view to refit before delegating. Destroy delegates, restores the
 * activity's system UI, clears activity.actionMode, tells the window callback the mode finished
 * and refits again.
 */
package com.e1c.mobile;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Method;

public final class ActionModeCallbackWrapper implements App.IActionModeCallback2 {
    public final App activity;
    public final ActionMode.Callback callback;
    public final Method fitSystemWindowsMethod;
    public final Method contentRectMethod;

    public ActionModeCallbackWrapper(App activity, ActionMode.Callback callback) {
        this.activity = activity;
        this.callback = callback;
        Method fitSystemWindowsMethod = null;
        Method contentRectMethod = null;

        try {
            fitSystemWindowsMethod = View.class.getMethod("requestFitSystemWindows");
        } catch (Throwable e) {
        }
        try {
            contentRectMethod = this.callback.getClass().getMethod("onGetContentRect", ActionMode.class, View.class, Rect.class);
        } catch (Throwable e) {
        }
        this.fitSystemWindowsMethod = fitSystemWindowsMethod;
        this.contentRectMethod = contentRectMethod;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return callback.onActionItemClicked(actionMode, menuItem);
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        return callback.onCreateActionMode(actionMode, menu);
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        callback.onDestroyActionMode(actionMode);
        activity.restoreSystemUi();

        activity.actionMode = null;
        Window window = activity.getWindow();
        boolean windowDestroyed;
        // Window.isDestroyed is reached by reflection; if it cannot be found or called, the window
        // is treated as live so the finish notice is still sent.
        try {
            Method isDestroyed = Window.class.getMethod("isDestroyed");
            windowDestroyed = (Boolean)isDestroyed.invoke(window);
        } catch (Throwable e) {
            windowDestroyed = false;
        }

        if (window.getCallback() != null && !windowDestroyed)
        {
            try {
                window.getCallback().onActionModeFinished(actionMode);
            } catch (AbstractMethodError e) {
            }
        }

        if (fitSystemWindowsMethod != null) {
            try {
                fitSystemWindowsMethod.invoke(window.getDecorView());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onGetContentRect(ActionMode mode, View view, Rect outRect) {
        if (contentRectMethod != null) {
            try {
                contentRectMethod.invoke(callback, mode, view, outRect);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (view != null) {
            // Without a callback override, the whole view is the content area, e.g. a 300×200 view
            // gives (0, 0, 300, 200); with no view the rect is emptied.
            outRect.set(0, 0, view.getWidth(), view.getHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        if (fitSystemWindowsMethod != null) {
            try {
                fitSystemWindowsMethod.invoke(activity.getWindow().getDecorView());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return callback.onPrepareActionMode(actionMode, menu);
    }
}
