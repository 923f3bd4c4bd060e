/*
 * Builds a new ColorChannels on each invoke from ColorAnimation.colorAt for unit at the
 * animatable's current value, so the result follows the animation.
 */
package unnamed;

public final class SizeProvider implements ThunkAction {
    public final VisibilityController density;
    public final int unit;

    public SizeProvider(VisibilityController visibilityController, int unit) {
        this.density = visibilityController;
        this.unit = unit;
    }

    public final Object provide() {
        return new ColorChannels(ColorAnimation.colorAt(this.unit, this.density.animatable.currentValue()));
    }

    @Override // unnamed.ThunkAction
    public final Object invoke() {
        return provide();
    }
}
