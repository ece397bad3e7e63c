/*
 * Drives the Clipboard add-in: it writes a labelled text and reads it back, then starts watching.
 * Another ClipboardManager replaces the primary clip once while the add-in watches and once after
 * Stop. The final getData shows what the add-in reads after both changes.
 */
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Looper;

import com.e1c.mobile.App;
import com.selrobex.unimes.Clipboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.Launcher;

/** The runtime's part for the Clipboard add-in: write, read, then watch changes made elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardExample {
    @Test
    public void run() {
        Launcher.start();
        Clipboard clipboard = new Clipboard(App.sActivity, 1, 2, 3);
        clipboard.show();
        clipboard.setData("text from the runtime", "label");
        System.out.println("getData: " + clipboard.getData());
        clipboard.Start();
        // Idling the main looper runs any work Start queued there, so the watch is in place before
        // the other copy happens.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The other app is modelled by the application's own ClipboardManager, which shares the
        // single primary clip that Robolectric keeps.
        ClipboardManager other = App.sActivity.getApplicationContext().getSystemService(ClipboardManager.class);
        System.out.println("another app copies \"copied elsewhere\":");
        other.setPrimaryClip(ClipData.newPlainText("other", "copied elsewhere"));
        clipboard.Stop();
        System.out.println("after Stop, another app copies \"unseen\":");
        other.setPrimaryClip(ClipData.newPlainText("other", "unseen"));
        System.out.println("getData: " + clipboard.getData());
    }

    public static void main(String[] args) {
        Launcher.run(ClipboardExample.class);
    }
}
