package interpolator;

import android.view.animation.Interpolator;

/** Smooth start and end: 3t^2 - 2t^3. */
public final class CustomInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        return t * t * (3 - 2 * t);
    }
}
