/*
 * Captures the arguments of DialogComposables.BackgroundBlur and replays them, in the same order,
 * when invoked with a composer.
 */
package unnamed;

public final class ShadowLambda implements ComposeLambda {
    public final LayoutNode scope;
    public final Callback lifecycle;
    public final DragSession resolver;
    public final ColorScheme measurer;
    public final ItemMeasurePolicy density;
    public final RoundRectEdgeShader modifier;
    public final boolean visible;
    public final float startX;
    public final float startY;
    public final long duration;
    public final float alpha;
    public final Float tint;
    public final float radius;
    public final float elevation;
    public final Effect painter;
    public final ComposableLambda shape;

    /**
     * Stores each argument as given except the trailing int; tint is a boxed Float, so it can
     * carry null through to the call.
     */
    public ShadowLambda(LayoutNode scope, Callback lifecycle, DragSession resolver, ColorScheme measurer, ItemMeasurePolicy density, RoundRectEdgeShader modifier, boolean visible, float startX, float startY, long duration, float alpha, Float tint, float radius, float elevation, Effect painter, ComposableLambda shape, int changed) {
        this.scope = scope;
        this.lifecycle = lifecycle;
        this.resolver = resolver;
        this.measurer = measurer;
        this.density = density;
        this.modifier = modifier;
        this.visible = visible;
        this.startX = startX;
        this.startY = startY;
        this.duration = duration;
        this.alpha = alpha;
        this.tint = tint;
        this.radius = radius;
        this.elevation = elevation;
        this.painter = painter;
        this.shape = shape;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ComposerScope composer = (ComposerScope) obj;
        // The composer follows shape, and the change flags passed are a fixed constant run through
        // changedFlags, not a captured value.
        DialogComposables.BackgroundBlur(this.scope, this.lifecycle, this.resolver, this.measurer, this.density, this.modifier, this.visible, this.startX, this.startY, this.duration, this.alpha, this.tint, this.radius, this.elevation, this.painter, this.shape, composer, ComposeUtils.changedFlags(262657));
        return UnitValue.INSTANCE;
    }
}
