/*
 * Runs the view animations of AnimationSet on a UIView, with the Robolectric clock in place of
 * real time. frame() advances an effect the way drawing would. The tests then check the view's
 * final properties and the NativeOnAnimationEnd lines in the log. Together they cover effects
 * running to their end, a newer effect of the same kind replacing an older one, values applied or
 * removed during a run, frame-by-frame bitmaps, and cancelling a whole set.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.e1c.mobile.anim.AnimationSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

public class AnimationTest extends AppTestBase {
    UIView view;

    @Before
    public void addView() {
        view = new UIView(app);
        ((ViewGroup) app.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(100, 100));
        // The view is laid out at once, so its bounds are 0, 0, 100, 100 before any effect starts.
        view.layout(0, 0, 100, 100);
    }

    static void add(UIView view, Animation animation, long handle) {
        // The handle is passed both as the last argument and, modulo 5, as the seventh, so handles
        // 1 to 7 give 1, 2, 3, 4, 0, 1, 2 there.
        AnimationSet.addAnimation(view, animation, 100, 0, 0, false, (int) (handle % 5), handle);
    }

    /** One frame of the view's animation set at the clock's time, as drawing the view does. */
    void frame() {
        ((Animation) view.getAnimation()).getTransformation(SystemClock.uptimeMillis(), new Transformation());
    }

    List<String> ends() {
        // Only the end notifications in the runtime log are returned, in the order they were
        // written.
        return calls("UIView.NativeOnAnimationEnd");
    }

    @Test
    public void everyKindRunsToItsEndAndTellsTheRuntime() {
        // The starting colours are set first, so the border effect is expected to begin from
        // black.
        view.setBorderColor(Color.BLACK);
        view.setBackgroundColor(Color.WHITE);
        add(view, AnimationSet.createAlphaAnimation(true, 0, 0.5f, view), 1);
        add(view, AnimationSet.createPositionAnimation(true, 0, 40, 0, 30, view), 2);
        add(view, AnimationSet.createRotateAnimation(true, 0, 90, view), 3);
        add(view, AnimationSet.createScaleAnimation(true, 0, 2, 0, 3, view), 4);
        add(view, AnimationSet.createBoundsAnimation(true, 0, 0, 0, 0, 10, 20, 110, 220, view), 5);
        BorderColorAnimation border = (BorderColorAnimation) AnimationSet.createBorderColorAnimation(true, 0, Color.RED, view);
        add(view, border, 6);
        add(view, AnimationSet.createBackgroundColorAnimation(true, 0, Color.BLUE, view), 7);
        // the runtime writes each final value while the effects run
        AnimationSet.applyAlpha(view, 0.5f);
        AnimationSet.applyPosition(view, 40, 30);
        AnimationSet.applyRotation(view, 90);
        AnimationSet.applyScale(view, 2, 3);
        AnimationSet.applyBounds(view, 10, 20, 110, 220);
        AnimationSet.applyBorderColor(view, Color.RED);
        AnimationSet.applyBackgroundColor(view, Color.BLUE);
        // Applying a value while an effect of that kind runs does not change the view yet: alpha
        // is still 1.
        assertEquals(1f, view.getAlpha(), 0);

        frame();
        // Frames are taken at 0, 50 and 110 ms. The middle frame should show a border colour that
        // is neither the start nor the end.
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        frame();
        assertEquals(Color.BLACK, border.fromColor);
        assertFalse(border.currentColor == Color.BLACK || border.currentColor == Color.RED);
        ShadowSystemClock.advanceBy(Duration.ofMillis(60));
        frame();

        assertEquals(0.5f, view.getAlpha(), 0);
        assertEquals(40, view.getX(), 0);
        assertEquals(30, view.getY(), 0);
        assertEquals(90, view.getRotation(), 0);
        assertEquals(3, view.getScaleY(), 0);
        RectF bounds = new RectF();
        view.getBounds(bounds);
        assertEquals(new RectF(10, 20, 110, 220), bounds);
        assertEquals(Color.RED, view.getBorderColor());
        assertEquals(Color.BLUE, view.getBackgroundColor());
        // Seven ends are expected, one for each handle from 1 to 7, and each with canceled=0.
        assertEquals(7, ends().size());
        for (int handle = 1; handle <= 7; handle++) {
            assertEquals(1, calls("UIView.NativeOnAnimationEnd handle=" + handle + " canceled=0").size());
        }
    }

    @Test
    public void aSecondEffectOfAKindCancelsTheFirst() {
        add(view, AnimationSet.createAlphaAnimation(false, 1, 0, view), 21);
        add(view, AnimationSet.createAlphaAnimation(true, 1, 0.2f, view), 22);
        // Only the first effect has ended, marked canceled=1, and the second is still running.
        assertEquals("[UIView.NativeOnAnimationEnd handle=21 canceled=1]", ends().toString());
    }

    @Test
    public void applyDuringARunIsKeptAndRemoveWritesItBack() {
        view.setPosition(5, 5);
        add(view, AnimationSet.createPositionAnimation(true, 0, 100, 0, 100, view), 31);
        AnimationSet.applyPosition(view, 50, 60);
        // x stays at 5 during the run, although 50 was applied.
        assertEquals(5, view.getX(), 0);
        assertEquals(31, AnimationSet.removePositionAnimation(view));
        // Removing the effect returns its handle 31 and writes back the value applied during the
        // run.
        assertEquals(50, view.getX(), 0);
        assertEquals(60, view.getY(), 0);
        // With no position effect left, a second removal returns 0. Removal logs no end.
        assertEquals(0, AnimationSet.removePositionAnimation(view));
        assertEquals(0, ends().size());
    }

    @Test
    public void framesChangeWithTimeAndStop() {
        Bitmap first = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        AnimationSet.applyFrames(view, new Bitmap[] {first, second}, new int[] {100, 50});
        AnimationSet set = (AnimationSet) view.getAnimation();
        // The set's duration is the sum of the frame times: 100 + 50 = 150 ms.
        assertEquals(150, set.frameAnimation.getDuration());
        frame();
        assertSame(first, ((BitmapDrawable) view.getBackground()).getBitmap());
        ShadowSystemClock.advanceBy(Duration.ofMillis(120));
        frame();
        // At 120 ms the time is past the first frame's 100 ms, so the second bitmap is shown.
        assertSame(second, ((BitmapDrawable) view.getBackground()).getBitmap());
        AnimationSet.applyFrames(view, null, null);
        assertNull(set.frameAnimation);
        // Passing null frames clears the frame effect and leaves the set with no animations.
        assertEquals(0, set.getAnimations().size());
    }

    @Test
    public void cancelEndsEveryEffect() {
        add(view, AnimationSet.createAlphaAnimation(false, 1, 0, view), 41);
        add(view, AnimationSet.createRotateAnimation(false, 0, 45, view), 42);
        ((AnimationSet) view.getAnimation()).cancel();
        // A cancel logs one canceled=1 end for each running handle and detaches the set from the
        // view.
        assertEquals(1, calls("UIView.NativeOnAnimationEnd handle=41 canceled=1").size());
        assertEquals(1, calls("UIView.NativeOnAnimationEnd handle=42 canceled=1").size());
        assertNull(view.getAnimation());
    }
}
