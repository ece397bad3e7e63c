package com.e1c.mobile;

import android.view.View;

/** The scan popup's Cancel button ends the scanning session. */
public final class CancelClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        NfcNdefTagManager.shutDownActiveScanning();
    }
}
