package unnamed;

public abstract class EasingCurves {
    /**
     * Shared curve constants, each giving four control-point values for CubicPath.
     */
    public static final CubicPath EaseOutCurve = new CubicPath(0.167f, 0.0f, 0.833f, 0.833f);
    public static final CubicPath EaseInOutCurve = new CubicPath(0.167f, 0.167f, 0.833f, 1.0f);
}
