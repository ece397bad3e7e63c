/*
 * Checks the Clipboard wrapper. Before show, it reads no data. After show, setData and getData
 * round-trip the primary clip without raising events. Between Start and Stop, a clip set through
 * the system service is reported once as a MainClipboard OnChangeEvent that carries object 1,
 * memory 2, device 3 and the new text.
 */
package com.selrobex.unimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.e1c.mobile.App;
import com.e1c.mobile.AppTestBase;

import org.junit.Test;

public class ClipboardTest extends AppTestBase {
    @Test
    public void writesReadsAndWatchesTheClipboard() {
        Clipboard clipboard = new Clipboard(App.sActivity, 1, 2, 3);
        assertNull(clipboard.getData());
        clipboard.show();
        clipboard.setData("first text", "label");
        assertEquals("first text", clipboard.getData());
        clipboard.setData("second text", "label");
        assertEquals("second text", clipboard.getData());
        // The wrapper's own writes raise no change event.
        assertEquals(0, calls("MainClipboard").size());

        clipboard.Start();
        idleMain();
        ClipboardManager elsewhere = (ClipboardManager) app.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is set through a separate manager, as another app would set it.
        elsewhere.setPrimaryClip(ClipData.newPlainText("other", "copied elsewhere"));
        idleMain();
        assertEquals("[MainClipboard.OnChangeEvent object=1 memory=2 device=3 data=copied elsewhere]",
                calls("MainClipboard").toString());
        clipboard.Stop();
        elsewhere.setPrimaryClip(ClipData.newPlainText("other", "after stop"));
        idleMain();
        // After Stop there are no further events, so the count stays at one.
        assertEquals(1, calls("MainClipboard").size());
    }
}
