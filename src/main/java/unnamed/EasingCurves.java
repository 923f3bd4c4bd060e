package unnamed;

import androidx.compose.animation.core.CubicBezierEasing;

public abstract class EasingCurves {
    /**
     * Shared curve constants, each giving four control-point values for CubicBezierEasing.
     */
    public static final CubicBezierEasing EaseOutCurve = new CubicBezierEasing(0.167f, 0.0f, 0.833f, 0.833f);
    public static final CubicBezierEasing EaseInOutCurve = new CubicBezierEasing(0.167f, 0.167f, 0.833f, 1.0f);
}
