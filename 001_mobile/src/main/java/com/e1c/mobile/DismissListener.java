package com.e1c.mobile;

import android.widget.PopupWindow;

/** Dismissing the scan popup ends the scanning session. */
public final class DismissListener implements PopupWindow.OnDismissListener {
    @Override
    public void onDismiss() {
        NfcNdefTagManager.shutDownActiveScanning();
    }
}
