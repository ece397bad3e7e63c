/*
 * Groups the property animations of one IView into a single set attached to that view. The static
 * addAnimation configures an effect and hands it to the view's set, which replaces a running
 * effect of the same class, parks the view's current alpha, rotation or scale and starts the new
 * effect. The create factories build effects that can begin from the value a running effect has
 * reached. The apply methods either set a value on the view directly or, while that property
 * animates, store it in the set's saved fields, which the matching remove method writes back
 * before returning the effect's native handle. The flags field holds both the kind bits of running
 * effects and lazily rebuilt caches for willChangeTransformationMatrix and willChangeBounds.
 */
package com.e1c.mobile.anim;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.e1c.mobile.App;
import com.e1c.mobile.AlphaAnimation;
import com.e1c.mobile.AnimationEffect;
import com.e1c.mobile.BackgroundColorAnimation;
import com.e1c.mobile.BorderColorAnimation;
import com.e1c.mobile.BoundsAnimation;
import com.e1c.mobile.FrameAnimation;
import com.e1c.mobile.IView;
import com.e1c.mobile.PositionAnimation;
import com.e1c.mobile.RotationAnimation;
import com.e1c.mobile.ScaleAnimation;
import com.e1c.mobile.UIView;

import java.util.List;

import interpolator.CustomInterpolator;

/**
 * Every view reached through the static methods must have either no animation or an instance of
 * this class, because each of them casts getAnimation() to this type.
 */
public class AnimationSet
	extends android.view.animation.AnimationSet
	implements Animation.AnimationListener
{
	/**
	 * Interpolator instances shared by every effect; the static addAnimation picks one by a
	 * numeric code.
	 */
	public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
	public static final AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
	public static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
	public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
	public static final CustomInterpolator customInterpolator = new CustomInterpolator();
	/**
	 * Scratch buffers shared by all calls; their contents are only meaningful right after
	 * getBounds or getPosition has filled them.
	 */
	public static final RectF rectBuffer = new RectF();
	public static final PointF pointBuffer = new PointF();

	/**
	 * Kind bits, one per property, tested against AnimationEffect.getPropertyType() results; a set
	 * bit means an effect of that kind is in the set.
	 */
	private static final int FLAG_BACKGROUND_COLOR = 0x002;
	private static final int FLAG_BORDER_COLOR = 0x004;
	private static final int FLAG_BOUNDS = 0x008;
	private static final int FLAG_ALPHA = 0x001;
	private static final int FLAG_POSITION = 0x010;
	private static final int FLAG_ROTATION = 0x020;
	private static final int FLAG_SCALE = 0x040;
	/**
	 * Stale bits, one per cached answer; a set bit forces the matching cache to be rebuilt from
	 * the list of effects on the next query.
	 */
	private static final int FLAG_TRANSFORM_STALE = 0x080;
	private static final int FLAG_BLOCKING_STALE = 0x100;
	private static final int FLAG_BOUNDS_STALE = 0x200;

	/**
	 * Covers the kind bits 0x001 to 0x040. isIdle and getFillAfter test only these bits.
	 */
	private static final int FLAG_MASK = 0x07F;

	/**
	 * Holds the cached willChangeTransformationMatrix result. FLAG_TRANSFORM_STALE marks that cache
	 * as stale.
	 */
	private static final int FLAG_CHANGES_TRANSFORM = 0x400;

	/**
	 * FLAG_CHANGES_BOUNDS holds the cached willChangeBounds result and FLAG_BOUNDS_STALE marks
	 * it stale. FLAG_BLOCKING and FLAG_BLOCKING_STALE follow the same pattern for changesLayout.
	 */
	private static final int FLAG_BLOCKING = 0x800;
	private static final int FLAG_CHANGES_BOUNDS = 0x1000;

	/**
	 * View this set animates; addAnimation attaches the set to it, and the remove methods write
	 * saved values back to it.
	 */
	public final IView target;
	/**
	 * Mix of kind bits, stale bits and cached answers; changed only through addAnimation,
	 * removeAnimation and the cache getters.
	 */
	public int flags;
	/**
	 * View values to restore when the matching effect is removed: filled when the effect is added
	 * and by the apply methods while it runs.
	 */
	public float savedAlpha;
	public float positionX;
	public float positionY;
	public float savedRotation;
	public float savedScaleX;
	public float savedScaleY;
	public float boundsLeft;
	public float boundsRight;
	public float boundsTop;
	public float boundsBottom;
	/**
	 * Frame effect installed by applyFrames, kept so a later call with null images can remove it.
	 */
	public FrameAnimation frameAnimation;
	public int savedBackgroundColor;
	public int savedBorderColor;

	public AnimationSet(IView iview)
	{
		// false means each effect keeps its own interpolator instead of sharing the set's.
		super(false);

		target = iview;
	}

	/**
	 * Reached from the static addAnimation after the listener is set; the argument must be an
	 * AnimationEffect, or the cast below throws.
	 */
	@Override
	public final void addAnimation(Animation animation)
	{
		if (animation == null) {
			return;
		}
		final AnimationEffect effect = (AnimationEffect)animation;
		final int flag = effect.getPropertyType();
		final Class<?> cls = animation.getClass();
		// Replace an animation of the same kind that is already running
		if ((flags & flag) != 0) {
			final List<Animation> animations = getAnimations();
			for (final Animation x : animations) {
				if (cls.equals(x.getClass())) {
					// Only the first animation of the exact same class is replaced. It is reported
					// canceled because it is cut short.
					removeAnimation(x);
					((AnimationEffect)x).finish(this, true);
					break;
				}
			}
		}

		// Save the current view value and reset it to neutral while the animation runs
		if ((flag & FLAG_ALPHA) != 0) {
			final View view = (View)target;
			final float alpha = view.getAlpha();
			if (alpha != 1.0f) {
				savedAlpha = alpha;
				view.setAlpha(1.0f);
			}
		} else if ((flag & FLAG_ROTATION) != 0) {
			final View view = (View)target;
			final float rotation = view.getRotation();
			if (rotation != 0.0f) {
				savedRotation = rotation;
				view.setRotation(0.0f);
			}
		} else if ((flag & FLAG_SCALE) != 0) {
			final View view = (View)target;
			final float sx = view.getScaleX();
			final float sy = view.getScaleY();
			if ((sx != 1.0f) || (sy != 1.0f)) {
				savedScaleX = sx;
				savedScaleY = sy;
				view.setScaleX(1.0f);
				view.setScaleY(1.0f);
			}
		}
		// The kind bit is set before super.addAnimation so isIdle and getFillAfter already see the
		// new effect.
		flags |= flag;

		super.addAnimation(animation);

		// Adding can only turn a cached false into true, so a rebuild is marked only when the
		// cache is false and the new effect would change the answer.
		if (((flags & FLAG_CHANGES_TRANSFORM) == 0) && animation.willChangeTransformationMatrix()) {
			flags |= FLAG_TRANSFORM_STALE;
		}

		if (((flags & FLAG_CHANGES_BOUNDS) == 0) && animation.willChangeBounds()) {
			flags |= FLAG_BOUNDS_STALE;
		}

		if (((flags & FLAG_BLOCKING) == 0) && effect.isBlocking()) {
			flags |= FLAG_BLOCKING_STALE;
		}

		// Attaching the set here means a set newly built by the static addAnimation becomes the
		// view's animation on its first effect.
		if (target.getAnimation() != this) {
			target.setAnimation(this);
		}
		animation.start();
	}

	/**
	 * Cancels each effect in the set and detaches the set from the view once the list is empty.
	 */
	@Override
	public final void cancel()
	{
		if ((flags & FLAG_MASK) != 0) {
			final List<Animation> animations = getAnimations();
			// Walks backwards because removeAnimation shrinks the list being iterated.
			for (int i = animations.size() - 1; i >= 0; --i) {
				final Animation x = animations.get(i);
				if (x != null) {
					removeAnimation(x);
					((AnimationEffect)x).finish(this, true);
				}
			}
			// If effects are still left the set stays attached; with no kind bits set the loop is
			// skipped and the view's animation is cleared at once.
			if (animations.size() != 0) {
				return;
			}
		}
		((View)target).clearAnimation();
	}

	/**
	 * Takes an effect out without reporting it finished; callers such as onAnimationEnd and cancel
	 * call finish themselves, and the static remove methods do not call it at all.
	 */
	public final void removeAnimation(Animation animation)
	{
		if (animation == null)
		{
			return;
		}
		// Dropping the listener keeps a removed effect from reaching onAnimationEnd later.
		animation.setAnimationListener(null);
		getAnimations().remove(animation);
		flags &= ~((AnimationEffect)animation).getPropertyType();

		// Removing can only turn a cached true into false, so a rebuild is marked only when the
		// cache is true and the removed effect contributed to it.
		if (((flags & FLAG_CHANGES_TRANSFORM) == FLAG_CHANGES_TRANSFORM) && animation.willChangeTransformationMatrix()) {
			flags |= FLAG_TRANSFORM_STALE;
		}
		if (((flags & FLAG_CHANGES_BOUNDS) == FLAG_CHANGES_BOUNDS) && animation.willChangeBounds()) {
			flags |= FLAG_BOUNDS_STALE;
		}
		if (((flags & FLAG_BLOCKING) == FLAG_BLOCKING) && (((AnimationEffect)animation).isBlocking())) {
			flags |= FLAG_BLOCKING_STALE;
		}
	}

	/**
	 * True when no kind bit is set, even if a frame effect or other entries without a kind bit
	 * remain in the list.
	 */
	public final boolean isIdle()
	{
		return (flags & FLAG_MASK) == 0;
	}

	/**
	 * Keeps the final frame drawn while any property effect is present; with none, the set no
	 * longer fills after.
	 */
	@Override
	public final boolean getFillAfter()
	{
		return (flags & FLAG_MASK) != 0;
	}

	/**
	 * Returns the first effect whose class is exactly cls, skipping the scan when the kind bit is
	 * clear; subclasses do not match, and null means none.
	 */
	public final Animation findAnimation(int flag, Class<?> cls)
	{
		final List<Animation> animations;
		if ((flag & flags) != 0) {
			animations = getAnimations();
			for (final Animation x : animations) {
				if (cls.equals(x.getClass())) {
					return x;
				}
			}
		}
		return null;
	}

	@Override
	public final void onAnimationStart(Animation animation)
	{
	}

	/**
	 * Remove first, then report it not canceled, so the callback sees the set without this
	 * effect.
	 */
	@Override
	public final void onAnimationEnd(Animation animation)
	{
		removeAnimation(animation);
		((AnimationEffect)animation).finish(this, false);
	}

	@Override
	public final void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public final boolean willChangeTransformationMatrix()
	{
		// Clears both the stale bit and the old answer, then sets the answer again only if some
		// effect would change the matrix; an empty list yields false.
		if ((flags & FLAG_TRANSFORM_STALE) != 0)
		{
			flags &= (~(FLAG_TRANSFORM_STALE | FLAG_CHANGES_TRANSFORM));

			final List<Animation> animations = getAnimations();
			for (int i = 0, end = animations.size(); i < end; ++i) {
				if (animations.get(i).willChangeTransformationMatrix()) {
					flags |= FLAG_CHANGES_TRANSFORM;
					break;
				}
			}
		}
		return (flags & FLAG_CHANGES_TRANSFORM) == FLAG_CHANGES_TRANSFORM;
	}

	@Override
	public final boolean willChangeBounds()
	{
		// Same lazy rebuild as willChangeTransformationMatrix, for the bounds cache.
		if ((flags & FLAG_BOUNDS_STALE) != 0) {
			flags &= ~(FLAG_BOUNDS_STALE | FLAG_CHANGES_BOUNDS);
			for (final Animation x : getAnimations()) {
				if (x.willChangeBounds())
				{
					flags |= FLAG_CHANGES_BOUNDS;
					break;
				}
			}
		}
		return (flags & FLAG_CHANGES_BOUNDS) == FLAG_CHANGES_BOUNDS;
	}

	public static Animation createAlphaAnimation(boolean fromCurrent, float from, float to,
		View view) {
		// Start from the value of a running animation or the view's current value
		if (fromCurrent) {
			final AnimationSet animation = (AnimationSet)view.getAnimation();
			final Animation fromAnimation;
			if (animation != null) {
				fromAnimation =
					animation.findAnimation(FLAG_ALPHA, AlphaAnimation.class);
				from = fromAnimation != null ?
					((AlphaAnimation)fromAnimation).currentAlpha : view.getAlpha();
			} else {
				from = view.getAlpha();
			}
		}
		final AlphaAnimation result = new AlphaAnimation();
		result.fromAlpha = from;
		// current starts equal to from so a fromCurrent query made before the first frame reads
		// the start value.
		result.currentAlpha = from;
		result.toAlpha = to;
		// No fill before: the effect does not apply its start value during its start offset.
		result.setFillBefore(false);
		return result;
	}

	public static Animation createPositionAnimation(boolean fromCurrent, float fromX, float toX, float fromY, float toY,
		IView view)
	{
		if (fromCurrent) {
			final AnimationSet animation = (AnimationSet)view.getAnimation();

			if (animation != null) {
				final Animation a = animation.findAnimation(FLAG_POSITION,
					PositionAnimation.class);
				if (a != null) {
					fromX = ((PositionAnimation)a).currentX;
					fromY = ((PositionAnimation)a).currentY;
				} else
				{
					// getPosition fills the shared pointBuffer, which is read straight back before
					// any other call can reuse it.
					view.getPosition(pointBuffer);
					fromX = pointBuffer.x;
					fromY = pointBuffer.y;
				}
			} else
			{
				view.getPosition(pointBuffer);
				fromX = pointBuffer.x;
				fromY = pointBuffer.y;
			}
		}
		final PositionAnimation result = new PositionAnimation();
		result.fromX = fromX;
		result.currentX = fromX;
		result.fromY = fromY;
		result.currentY = fromY;
		result.toX = toX;
		result.toY = toY;
		result.view = view;
		result.setFillBefore(false);
		return result;
	}

	public static Animation createRotateAnimation(boolean fromCurrent, float from, float to, View view) {
		if (fromCurrent) {
			final AnimationSet animation = (AnimationSet)view.getAnimation();
			final Animation fromAnimation;
			if (animation != null) {
				fromAnimation =
					animation.findAnimation(FLAG_ROTATION, RotationAnimation.class);
				from = fromAnimation != null ?
					((RotationAnimation)fromAnimation).currentRotation : view.getRotation();
			} else {
				from = view.getRotation();
			}
		}
		final RotationAnimation result = new RotationAnimation();
		// The same fromCurrent rule applies: a running rotation effect's currentRotation,
		// otherwise the view's rotation.
		result.scaleFactor = 1.0f;
		result.view = (IView)view;
		result.fromRotation = from;
		result.currentRotation = from;
		result.toRotation = to;
		result.setFillBefore(false);
		return result;
	}

	public static Animation createScaleAnimation(boolean fromCurrent, float fromScaleX, float toScaleX, float fromScaleY, float toScaleY, View view)
	{
		if (fromCurrent) {
			final AnimationSet animation = (AnimationSet)view.getAnimation();
			final Animation a;
			if (animation != null) {
				a = animation.findAnimation(FLAG_SCALE, ScaleAnimation.class);
				if (a != null) {
					fromScaleX = ((ScaleAnimation)a).currentScaleX;
					fromScaleY = ((ScaleAnimation)a).currentScaleY;
				} else {
					fromScaleX = view.getScaleX();
					fromScaleY = view.getScaleY();
				}
			} else {
				fromScaleX = view.getScaleX();
				fromScaleY = view.getScaleY();
			}
		}
		final ScaleAnimation result = new ScaleAnimation();
		result.scaleFactor = 1.0f;
		result.view = (IView)view;
		result.fromScaleX = fromScaleX;
		result.currentScaleX = fromScaleX;
		result.toScaleX = toScaleX;
		result.fromScaleY = fromScaleY;
		result.currentScaleY = fromScaleY;
		result.toScaleY = toScaleY;
		result.setFillBefore(false);
		return result;
	}

	public static Animation createBorderColorAnimation(boolean fromCurrent, int from, int to, IView view) {
		if (fromCurrent) {
			final AnimationSet animation = (AnimationSet)view.getAnimation();
			if (animation != null) {
				final BorderColorAnimation a = (BorderColorAnimation)animation.findAnimation(FLAG_BORDER_COLOR, BorderColorAnimation.class);
				// The border color comes from a running border color effect, or from the view when
				// none is found.
				from = a != null ? a.currentColor : view.getBorderColor();
			} else {
				from = view.getBorderColor();
			}
		}
		return new BorderColorAnimation(from, to, view);
	}

	public static Animation createBackgroundColorAnimation(boolean fromCurrent, int from, int to, IView view) {
		if (fromCurrent) {
			final AnimationSet animation = (AnimationSet)view.getAnimation();
			if (animation != null) {
				final BackgroundColorAnimation a = (BackgroundColorAnimation)animation.findAnimation(FLAG_BACKGROUND_COLOR, BackgroundColorAnimation.class);
				from = a != null ? a.currentColor : view.getBackgroundColor();
			} else {
				from = view.getBackgroundColor();
			}
		}
		return new BackgroundColorAnimation(from, to, view);
	}

	public static Animation createBoundsAnimation(boolean fromCurrent,
		float fromLeft, float fromTop, float fromRight, float fromBottom,
		float toLeft, float toTop, float toRight, float toBottom,
		IView view)
	{
		if (fromCurrent) {
			final AnimationSet animation = (AnimationSet)view.getAnimation();
			final Animation a;
			if (animation != null) {
				a = animation.findAnimation(FLAG_BOUNDS, BoundsAnimation.class);
				if (a != null) {
					fromLeft = ((BoundsAnimation)a).currentLeft;
					fromTop = ((BoundsAnimation)a).currentTop;
					fromRight = ((BoundsAnimation)a).currentRight;
					fromBottom = ((BoundsAnimation)a).currentBottom;
				} else {
					// Bounds come from a running bounds effect's current edges, or else from the
					// view through the shared rectBuffer.
					view.getBounds(rectBuffer);
					fromLeft = rectBuffer.left;
					fromTop = rectBuffer.top;
					fromRight = rectBuffer.right;
					fromBottom = rectBuffer.bottom;
				}
			} else
			{
				view.getBounds(rectBuffer);
				fromLeft = rectBuffer.left;
				fromTop = rectBuffer.top;
				fromRight = rectBuffer.right;
				fromBottom = rectBuffer.bottom;
			}
		}
		final BoundsAnimation result = new BoundsAnimation();
		result.fromLeft = fromLeft;
		result.currentLeft = fromLeft;
		result.fromTop = fromTop;
		result.currentTop = fromTop;
		result.fromRight = fromRight;
		result.currentRight = fromRight;
		result.fromBottom = fromBottom;
		result.currentBottom = fromBottom;
		result.toLeft = toLeft;
		result.toTop = toTop;
		result.toRight = toRight;
		result.toBottom = toBottom;
		result.view = view;
		result.setFillBefore(false);
		return result;
	}

	/**
	 * While an alpha effect runs, the value is only stored in savedAlpha, which
	 * removeAlphaAnimation applies; otherwise it goes straight to the view.
	 */
	public static void applyAlpha(View view, float alpha)
	{
		final AnimationSet a = (AnimationSet)view.getAnimation();
		if ((a != null) && ((a.flags & FLAG_ALPHA) != 0)) {
			a.savedAlpha = alpha;
		} else {
			final int sdk_int = Build.VERSION.SDK_INT;

			// On API 24-25 switch the parent to a hardware layer when a child reaches past the screen edges
			if (sdk_int >= 24 && sdk_int <= 25 && alpha < 1.0f) {
				final ViewGroup group = (ViewGroup)view.getParent();
				if (group != null && group.getLayerType() == View.LAYER_TYPE_NONE) {
					final int count = group.getChildCount();
					final int[] coords = new int[2];
					final Point size = new Point();
					final Activity activity = App.sActivity;
					if (activity != null) {
						// When App.sActivity is null the size stays 0 by 0, so the first child
						// checked meets one of the two tests and the parent gets the layer.
						activity.getWindowManager().getDefaultDisplay().getRealSize(size);
					}
					final int width = size.x;
					for (int i = count - 1; i >= 0; --i) {
						final View child = group.getChildAt(i);
						child.getLocationOnScreen(coords);
						if (coords[0] < 0) {
							group.setLayerType(View.LAYER_TYPE_HARDWARE, null);
							break;
						}
						if (coords[0] + child.getWidth() >= width) {
							group.setLayerType(View.LAYER_TYPE_HARDWARE, null);
							break;
						}
					}
				}
			}
			view.setAlpha(alpha);
		}
	}

	/**
	 * While a position effect runs, the view snaps to that effect's current point if it has no
	 * start offset, and the new point is stored for removePositionAnimation to apply.
	 */
	public static void applyPosition(View view, float x, float y)
	{
		final AnimationSet a = (AnimationSet)view.getAnimation();
		if ((a != null) && ((a.flags & FLAG_POSITION) != 0)) {
			final Animation b = a.findAnimation(FLAG_POSITION,
				PositionAnimation.class);
			if (b.getStartOffset() == 0) {
				final IView iview = (IView)view;
				iview.setPosition(((PositionAnimation)b).currentX, ((PositionAnimation)b).currentY);
			}
			a.positionX = x;
			a.positionY = y;
		} else {
			((IView)view).setPosition(x, y);
		}
	}

	/**
	 * While a rotation effect runs, the value waits in savedRotation; otherwise it is applied now.
	 */
	public static void applyRotation(View view, float value)
	{
		final AnimationSet a = (AnimationSet)view.getAnimation();
		if ((a != null) && ((a.flags & FLAG_ROTATION) != 0)) {
			a.savedRotation = value;
		} else {
			view.setRotation(value);
		}
	}

	public static void applyScale(View view, float x, float y)
	{
		final AnimationSet a = (AnimationSet)view.getAnimation();
		if ((a != null) && ((a.flags & FLAG_SCALE) != 0)) {
			a.savedScaleX = x;
			a.savedScaleY = y;
		} else {
			view.setScaleX(x);
			view.setScaleY(y);
		}
	}

	/**
	 * Same pattern as applyPosition: show the running effect's current color, store the new one
	 * for removal.
	 */
	public static void applyBorderColor(View view, int color)
	{
		final AnimationSet a = (AnimationSet)view.getAnimation();
		if ((a != null) && ((a.flags & FLAG_BORDER_COLOR) != 0)) {
			final Animation b =	a.findAnimation(FLAG_BORDER_COLOR,
				BorderColorAnimation.class);
			if (b.getStartOffset() == 0) {
				final IView iview = (IView)view;
				iview.setBorderColor(((BorderColorAnimation)b).currentColor);
			}
			a.savedBorderColor = color;
		} else {
			((IView)view).setBorderColor(color);
		}
	}

	public static void applyBackgroundColor(View view, int color)
	{
		final AnimationSet a = (AnimationSet)view.getAnimation();
		if ((a != null) && ((a.flags & FLAG_BACKGROUND_COLOR) != 0)) {
			final Animation b = a.findAnimation(FLAG_BACKGROUND_COLOR,
				BackgroundColorAnimation.class);
			if (b.getStartOffset() == 0) {
				((IView)view).setBackgroundColor(((BackgroundColorAnimation)b).currentColor);
			}
			a.savedBackgroundColor = color;
		} else {
			view.setBackgroundColor(color);
		}
	}

	/**
	 * Same pattern for bounds: the view takes the effect's current edges, the new edges wait for
	 * removeBoundsAnimation.
	 */
	public static void applyBounds(View view, float left, float top, float right, float bottom)
	{
		final AnimationSet a = (AnimationSet)view.getAnimation();
		if ((a != null) && ((a.flags & FLAG_BOUNDS) != 0)) {
			final BoundsAnimation b = (BoundsAnimation)a.findAnimation(FLAG_BOUNDS,
				BoundsAnimation.class);
			if (b.getStartOffset() == 0) {
				final IView iview = (IView)view;
				iview.setBounds(b.currentLeft, b.currentTop,	b.currentRight, b.currentBottom);
			}
			a.boundsLeft = left;
			a.boundsTop = top;
			a.boundsRight = right;
			a.boundsBottom = bottom;
		} else {
			((IView)view).setBounds(left, top, right, bottom);
		}
	}

	/**
	 * Configures an effect and adds it to the view's set, building a new set if the view has none
	 * or holds another kind of animation.
	 */
	public static void addAnimation(IView view, Animation animation, long duration, long startOffset, int repeat, boolean reverse, int interpolatorType, long animationId) {
		final Animation current = ((View)view).getAnimation();
		final boolean isAnimationSet = current instanceof AnimationSet;

		((AnimationEffect)animation).setNativeHandle(animationId);
		animation.setDuration(duration);
		animation.setStartOffset(startOffset);
		// Any negative repeat means endless repetition; otherwise it counts extra runs, so 2 plays
		// the effect three times.
		animation.setRepeatCount(repeat < 0 ? Animation.INFINITE : repeat);
		animation.setRepeatMode(reverse ?
			Animation.REVERSE : Animation.RESTART);

		// Codes 0 to 3 pick linear, accelerate, decelerate and accelerate-decelerate; any other
		// code, such as 7, falls to customInterpolator.
		switch (interpolatorType) {
			case 0:
				animation.setInterpolator(linearInterpolator);
				break;
			case 1:
				animation.setInterpolator(accelerateInterpolator);
				break;
			case 2:
				animation.setInterpolator(decelerateInterpolator);
				break;
			case 3:
				animation.setInterpolator(accelerateDecelerateInterpolator);
				break;
			default:
				animation.setInterpolator(customInterpolator);
				break;
		}

		final AnimationSet set;
		if (isAnimationSet) {
			set = (AnimationSet)current;
		} else {
			set = new AnimationSet(view);
		}
		// The set listens to its own effects so a finished effect is removed and reported through
		// onAnimationEnd.
		animation.setAnimationListener(set);
		set.addAnimation(animation);
	}

	/**
	 * Drops a running alpha effect, restores the stored alpha and returns the effect's native
	 * handle, or 0 when no set or no alpha effect is found.
	 */
	public static long removeAlphaAnimation(IView view) {
		final AnimationSet animation = (AnimationSet)view.getAnimation();
		if (animation != null) {
			final AlphaAnimation a = (AlphaAnimation)animation.findAnimation(FLAG_ALPHA, AlphaAnimation.class);
			if (a != null) {
				animation.removeAnimation(a);
				((View)animation.target).setAlpha(animation.savedAlpha);
				return a.nativeHandle;
			}
		}
		return 0;
	}

	/**
	 * Same as removeAlphaAnimation for position: the view moves to the point last stored by
	 * applyPosition.
	 */
	public static long removePositionAnimation(IView view) {
		final AnimationSet animation = (AnimationSet)view.getAnimation();
		if (animation != null) {
			final PositionAnimation a = (PositionAnimation)animation.findAnimation(FLAG_POSITION, PositionAnimation.class);
			if (a != null) {
				animation.removeAnimation(a);
				final float x = animation.positionX;
				final float y = animation.positionY;
				animation.target.setPosition(x, y);
				return a.nativeHandle;
			}
		}
		return 0;
	}

	/**
	 * Restores savedRotation after dropping the rotation effect; returns 0 when none is running.
	 */
	public static long removeRotateAnimation(IView view) {
		final AnimationSet animation = (AnimationSet)view.getAnimation();
		if (animation != null) {
			final RotationAnimation a = (RotationAnimation)animation.findAnimation(FLAG_ROTATION, RotationAnimation.class);
			if (a != null) {
				animation.removeAnimation(a);
				((View)animation.target).setRotation(animation.savedRotation);
				return a.nativeHandle;
			}
		}
		return 0;
	}

	/**
	 * Restores both stored scale factors after dropping the scale effect.
	 */
	public static long removeScaleAnimation(IView view) {
		final AnimationSet animation = (AnimationSet)view.getAnimation();
		if (animation != null) {
			final ScaleAnimation a = (ScaleAnimation)animation.findAnimation(FLAG_SCALE, ScaleAnimation.class);
			if (a != null) {
				animation.removeAnimation(a);
				final View target = (View)animation.target;
				target.setScaleX(animation.savedScaleX);
				target.setScaleY(animation.savedScaleY);
				return a.nativeHandle;
			}
		}
		return 0;
	}

	/**
	 * Restores the bounds last stored by applyBounds after dropping the bounds effect.
	 */
	public static long removeBoundsAnimation(IView view) {
		final AnimationSet animation = (AnimationSet)view.getAnimation();
		if (animation != null) {
			final BoundsAnimation a = (BoundsAnimation)animation.findAnimation(FLAG_BOUNDS, BoundsAnimation.class);
			if (a != null) {
				animation.removeAnimation(a);
				final float left = animation.boundsLeft;
				final float top = animation.boundsTop;
				final float right = animation.boundsRight;
				final float bottom = animation.boundsBottom;
				animation.target.setBounds(left, top, right, bottom);
				return a.nativeHandle;
			}
		}
		return 0;
	}

	/**
	 * Restores the stored border color; returns the effect's handle, or 0.
	 */
	public static long removeBorderColorAnimation(IView view) {
		final AnimationSet animation = (AnimationSet)view.getAnimation();
		if (animation != null) {
			final BorderColorAnimation a = (BorderColorAnimation)animation.findAnimation(FLAG_BORDER_COLOR, BorderColorAnimation.class);
			if (a != null) {
				animation.removeAnimation(a);
				animation.target.setBorderColor(animation.savedBorderColor);
				return a.nativeHandle;
			}
		}
		return 0;
	}

	/**
	 * Restores the stored background color; returns the effect's handle, or 0.
	 */
	public static long removeBackgroundColorAnimation(IView view) {
		final AnimationSet animation = (AnimationSet)view.getAnimation();
		if (animation != null) {
			final BackgroundColorAnimation a = (BackgroundColorAnimation)animation.findAnimation(FLAG_BACKGROUND_COLOR, BackgroundColorAnimation.class);
			if (a != null) {
				animation.removeAnimation(a);
				animation.target.setBackgroundColor(animation.savedBackgroundColor);
				return a.nativeHandle;
			}
		}
		return 0;
	}

	/**
	 * Starts an endlessly looping frame effect on the view when images is given, or removes the
	 * set's frame effect when images is null.
	 */
	public static void applyFrames(UIView view, Bitmap[] images, int[] durations)
	{
		Animation a = view.getAnimation();
		// Ensures the view carries a running set before anything is added; an ended set is
		// restarted.
		if (!(a instanceof AnimationSet)) {
			a = new AnimationSet(view);
			view.setAnimation(a);
			a.start();
		} else if (a.hasEnded()) {
			a.start();
		}
		final AnimationSet set = (AnimationSet)a;

		if (images != null) {
			final FrameAnimation frames = new FrameAnimation();
			frames.view = view;
			frames.images = images;
			frames.durations = durations;
			frames.setFillAfter(false);
			frames.setStartOffset(0);
			frames.setRepeatCount(Animation.INFINITE);
			frames.setRepeatMode(Animation.RESTART);
			frames.setInterpolator(linearInterpolator);

			// Turn frame durations into cumulative end times
			int sum = 0;
			// Rewrites the caller's durations array in place: 100, 50, 200 become 100, 150, 350,
			// and the loop length is 350.
			for (int i = 0; i < durations.length; ++i) {
				durations[i] = (sum += durations[i]);
			}
			frames.setDuration(sum);
			frames.start();

			set.frameAnimation = frames;
			// addAnimation replaces an earlier effect of the same class when its kind bit is
			// already set, then starts the new one.
			set.addAnimation(frames);
		} else {
			if (set.frameAnimation != null) {
				// The frame effect is removed without a finish call, and the stored reference is
				// cleared so a second null call does nothing.
				set.removeAnimation(set.frameAnimation);
				set.frameAnimation = null;
			}
		}
	}
}
