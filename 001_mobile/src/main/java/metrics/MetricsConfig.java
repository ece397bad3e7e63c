package metrics;

public final class MetricsConfig {
    public static int mode;
}
