package metrics;

import android.app.Activity;
import android.view.WindowMetrics;

/** The current window metrics of an activity. */
public final class MetricsCalculator {
    public static final MetricsCalculator instance = new MetricsCalculator();

    public WindowMetrics compute(Activity activity) {
        return activity.getWindowManager().getCurrentWindowMetrics();
    }
}
