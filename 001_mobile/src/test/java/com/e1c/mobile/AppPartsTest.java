/*
 * Checks several parts of App against Robolectric. A TextView's floating action mode is tracked in
 * App.actionMode until it finishes. A PopupMenuView disables its toggle while its list animates
 * and delivers clicked items. Camera2Flash and CameraFlash switch the torch on a simulated camera.
 * Window insets from the decor view become App.screenInsets, and equal insets reuse the existing
 * object.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.DisplayCutout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class AppPartsTest extends AppTestBase {
    @Test
    public void textSelectionActionModeGoesThroughTheWrapper() {
        TextView text = new TextView(app);
        text.setText("select me");
        // App's content view, where the runtime's views live
        ((ViewGroup) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0)).addView(text);
        List<String> seen = new ArrayList<>();
        ActionMode.Callback callback = new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.add(0, 1, 0, "Copy");
                return true;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                seen.add(item.getTitle().toString());
                return true;
            }

            public void onDestroyActionMode(ActionMode mode) {
                seen.add("destroyed");
            }
        };
        ActionMode mode = text.startActionMode(callback, ActionMode.TYPE_FLOATING);
        assertNotNull(mode);
        // The mode the TextView receives is the same object App keeps, and it stays there until
        // finish clears it.
        assertSame(mode, app.actionMode);
        // Item 1 was added by onCreateActionMode, so the click reaches onActionItemClicked and
        // records "Copy".
        assertTrue(mode.getMenu().performIdentifierAction(1, 0));
        mode.finish();
        assertEquals("[Copy, destroyed]", seen.toString());
        assertNull(app.actionMode);
    }

    @Test
    public void popupMenuDeliversItemsAndLocksItsToggleWhileAnimating() {
        Menu menu = new PopupMenu(app, app.findViewById(android.R.id.content)).getMenu();
        menu.add(0, 10, 0, "One");
        menu.add(0, 11, 1, "Two");
        menu.add(0, 12, 2, "Three");
        PopupMenuView popup = new PopupMenuView(app, menu, "Choose");
        ((ViewGroup) app.findViewById(android.R.id.content)).addView(popup);
        List<MenuItem> clicked = new ArrayList<>();
        popup.itemClickListener = item -> clicked.add(item);

        popup.toggleButton.performClick();
        Animation open = popup.menuList.getAnimation();
        open.getTransformation(SystemClock.uptimeMillis(), new Transformation());
        // While the open animation runs, the toggle is disabled, so a second click cannot start
        // another animation midway.
        assertFalse(popup.toggleButton.isEnabled());
        // The clock moves 10 ms past the animation's length, and the main looper is idled before
        // the toggle is checked again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(PopupMenuView.ANIMATION_DURATION + 10));
        open.getTransformation(SystemClock.uptimeMillis(), new Transformation());
        idleMain();
        assertTrue(popup.toggleButton.isEnabled());

        // Position 1 with id 11 chooses "Two", and the listener receives that MenuItem.
        popup.menuList.performItemClick(null, 1, 11);
        assertEquals(1, clicked.size());
        assertEquals(11, clicked.get(0).getItemId());
    }

    @Test
    public void torchThroughBothFlashControls() throws Exception {
        CameraManager cameras = app.getSystemService(CameraManager.class);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // Camera "0" reports an available flash, which is enough for Camera2Flash.hasFlash.
        shadowOf(cameras).addCamera("0", characteristics);
        Camera2Flash camera2 = new Camera2Flash();
        assertTrue(camera2.hasFlash());
        camera2.setTorch(true);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        camera2.setTorch(false);
        assertFalse(shadowOf(cameras).getTorchMode("0"));

        CameraFlash legacy = new CameraFlash();
        // The legacy path checks the camera-flash system feature, which is false until the package
        // manager is told otherwise.
        assertFalse(legacy.hasFlash());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        assertTrue(legacy.hasFlash());
        legacy.setTorch(true);
        Camera camera = (Camera) legacy.camera;
        // Turning the torch on opens a Camera whose parameters are set to torch mode.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertNull(legacy.getEntry(0));
        legacy.setTorch(false);
        // Turning the torch off releases the camera and clears the field.
        assertNull(legacy.camera);
        assertNull(legacy.getEntry(0));
    }

    static WindowInsets insets(int imeBottom) {
        // Status bar top 24, navigation bar bottom 48, keyboard bottom imeBottom, visible only
        // when above 0, and a cutout whose safe insets are left 10 and top 80.
        return new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0))
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 48))
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, imeBottom))
                .setVisible(WindowInsets.Type.ime(), imeBottom > 0)
                .setDisplayCutout(new DisplayCutout(Insets.of(10, 80, 0, 0), null, null, null, null))
                .build();
    }

    @Test
    public void windowInsetsGiveScreenInsets() {
        app.getWindow().getDecorView().dispatchApplyWindowInsets(insets(300));
        ScreenInsets shown = app.screenInsets;
        // With the keyboard at 300, the expected values are cutoutInset 300, left 10 and top 80
        // from the cutout, and bottom 48 from the navigation bar.
        assertEquals(300, shown.cutoutInset);
        assertEquals(10, shown.left);
        assertEquals(80, shown.top);
        assertEquals(0, shown.right);
        assertEquals(48, shown.bottom);
        assertEquals(app.getWindowManager().getCurrentWindowMetrics().getBounds().width(), shown.width);
        // equal insets keep the ScreenInsets already there; a hidden keyboard gives new ones
        app.getWindow().getDecorView().dispatchApplyWindowInsets(insets(300));
        assertSame(shown, app.screenInsets);
        app.getWindow().getDecorView().dispatchApplyWindowInsets(insets(0));
        // Hiding the keyboard changes the insets, so a new ScreenInsets replaces the old one and
        // its cutoutInset is 0.
        assertNotEquals(shown, app.screenInsets);
        assertEquals(0, app.screenInsets.cutoutInset);
    }
}
