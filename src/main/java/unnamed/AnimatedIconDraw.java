/*
 * Holds one of two unrelated callbacks, chosen by kind, over nine shared object slots and one
 * flag. Kind 0 receives a MeasureScope. It measures two child policies at sizes scaled from the
 * density, builds a scaled three-point path measured by a PathMeasure, creates three Spec timings,
 * and returns the result of onDraw with an IconDrawable that captures all of them. Kind 1 receives
 * a Signal and copies its on/off value into the handle's selected state. It then starts or stops
 * ColorSpaceConverter, launches a ToggleCoroutine when switched on with a controller present, and
 * clears the text field state when switched off.
 */
package unnamed;

import android.graphics.PathMeasure;

/**
 * Draw and selection callbacks selected by {@code kind}.
 */
public final class AnimatedIconDraw implements Effect {
    public final int kind;

    /**
     * Each slot holds a different type per kind, and apply casts it back, so a slot must hold the
     * type its constructor declares for that kind.
     */
    public final java.lang.Object primaryBrush;
    public final java.lang.Object secondaryBrush;
    public final java.lang.Object pathFactory;
    public final boolean enabled;
    public final java.lang.Object animationSpec;
    public final java.lang.Object transition;
    public final java.lang.Object progress;
    public final java.lang.Object colorSpec;
    public final java.lang.Object shapeSpec;

    // Constructor for kind 0
    public AnimatedIconDraw(ItemMeasurePolicy primaryBrush, ItemMeasurePolicy secondaryBrush, PathSource pathFactory, boolean enabled, Tint animationSpec, StateHolder2 transition, StateHolder2 progress, StateHolder2 colorSpec, Path2 shapeSpec) {
        // Kind 0 stores two measure policies, the path source, the show flag, a Tint, three state
        // holders and a Path2.
        this.kind = 0;
        this.primaryBrush = primaryBrush;
        this.secondaryBrush = secondaryBrush;
        this.pathFactory = pathFactory;
        this.enabled = enabled;
        this.animationSpec = animationSpec;
        this.transition = transition;
        this.progress = progress;
        this.colorSpec = colorSpec;
        this.shapeSpec = shapeSpec;
    }

    // Constructor for kind 1
    public AnimatedIconDraw(TextFieldHandle primaryBrush, boolean enabled, ReferenceHolder secondaryBrush, TextFieldValue pathFactory, Shader2 animationSpec, TextLayoutCursor transition, TextFieldState progress, Scope colorSpec, Launcher shapeSpec) {
        // Kind 1 assigns its values into the same slots in a different order: handle, reference
        // holder and field value take the first three, and enabled feeds the start/stop choice in
        // apply.
        this.kind = 1;
        this.primaryBrush = primaryBrush;
        this.enabled = enabled;
        this.secondaryBrush = secondaryBrush;
        this.pathFactory = pathFactory;
        this.animationSpec = animationSpec;
        this.transition = transition;
        this.progress = progress;
        this.colorSpec = colorSpec;
        this.shapeSpec = shapeSpec;
    }

    @Override
    public final java.lang.Object apply(java.lang.Object p) {
        switch (this.kind) {
            case 0: {
                final ItemMeasurePolicy row2 = (ItemMeasurePolicy) this.primaryBrush;
                final ItemMeasurePolicy row1 = (ItemMeasurePolicy) this.secondaryBrush;
                final PathSource collector = (PathSource) this.pathFactory;
                final boolean showRow1 = this.enabled;
                final Tint animator = (Tint) this.animationSpec;
                final StateHolder2 animationState1 = (StateHolder2) this.transition;
                final StateHolder2 animationState2 = (StateHolder2) this.progress;
                final StateHolder2 animationState3 = (StateHolder2) this.colorSpec;
                final Path2 rowFactory = (Path2) this.shapeSpec;
                MeasureScope layoutScope = (MeasureScope) p;
                layoutScope.getClass();
                // Scale is the density over 24, so every size and coordinate below is written for
                // a 24-unit box; if CacheKey.convert returns 48, scale is 2, row1Size is 32.8 and
                // row2Size is 36.
                float scale = CacheKey.convert(layoutScope.scope.density()) / 24.0f;
                float row1Size = 16.4f * scale;
                // width and height packed into one size value
                ContentPainter row1Placeable = row2.measure((long) Float.floatToRawIntBits(row1Size) << 32 | Float.floatToRawIntBits(row1Size) & 0xffffffffL, layoutScope.scope.getLayoutDirection(), layoutScope);
                float row2Size = 18.0f * scale;
                // The variable names are crossed: row1Placeable comes from row2 at 16.4 units, and
                // row2Placeable comes from row1 at 18 units.
                ContentPainter row2Placeable = row1.measure((long) Float.floatToRawIntBits(row2Size) << 32 | Float.floatToRawIntBits(row2Size) & 0xffffffffL, layoutScope.scope.getLayoutDirection(), layoutScope);
                // row3Height, 1.3 times scale, is shared by the first and third Spec; the second
                // Spec uses 1.6 times scale.
                float row3Height = scale * 1.3f;
                Spec row1Animator = new Spec(row3Height, 0.0f, 0, 0, 30);
                Spec row2Animator = new Spec(scale * 1.6f, 0.0f, 0, 0, 30);
                Spec row3Animator = new Spec(row3Height, 0.0f, 0, 1, 18);
                // All three points are multiplied by the same scale, so the path keeps its shape
                // relative to the measured sizes at any density.
                Path2 row1Factory = PathFactory.create();
                row1Factory.moveTo(7.2933335f * scale, 11.921333f * scale);
                row1Factory.lineTo(10.853333f * scale, 15.484667f * scale);
                row1Factory.lineTo(17.656666f * scale, 8.618f * scale);
                // setPath with forceClosed false measures only the two open segments, not a
                // closing edge back to the start.
                PathMeasure measure = new PathMeasure();
                MeasureHolder row1Box = new MeasureHolder(measure);
                measure.setPath(row1Factory.internalPath, false);
                // A second, empty Path2 handed to the drawable next to the measured one.
                Path2 diffFlowFactory = PathFactory.create();
                // A new drawable is built on each apply, capturing the placeables, the three
                // specs, both paths, the measure holder and the state holders.
                return layoutScope.onDraw(new IconDrawable(collector, showRow1, animator, animationState1, animationState2, animationState3, scale, row1Placeable, row2Animator, row1Animator, row2Placeable, diffFlowFactory, row1Box, row3Animator, rowFactory));
            }

            default: {
                final TextFieldHandle handle = (TextFieldHandle) this.primaryBrush;
                final ReferenceHolder references = (ReferenceHolder) this.secondaryBrush;
                final TextFieldValue fieldValue = (TextFieldValue) this.pathFactory;
                final Shader2 target = (Shader2) this.animationSpec;
                final TextLayoutCursor query = (TextLayoutCursor) this.transition;
                final TextFieldState row1Factory2 = (TextFieldState) this.progress;
                final Scope row1Diff = (Scope) this.colorSpec;
                final Launcher row2Factory = (Launcher) this.shapeSpec;
                // Work happens only when the signal differs from the current selection, so
                // repeating the same signal does nothing and still returns Unit.
                if (handle.isSelected() != ((Signal) p).isOn()) {
                    handle.selectedState.setValue(((Signal) p).isOn());
                    // isSelected is read after the write, so it equals the new signal; starting
                    // also needs enabled, so a disabled field always takes the stop path.
                    if (handle.isSelected() && this.enabled) {
                        ColorSpaceConverter.start(references, handle, fieldValue, target, query);
                    } else {
                        ColorSpaceConverter.stop(handle);
                    }
                    // The coroutine is launched only when switching on and only if the handle has
                    // a controller; it runs in the stored Scope.
                    if (((Signal) p).isOn()) {
                        final FlingController viewport = handle.getController();
                        if (viewport != null) {
                            final ToggleCoroutine toggleCoroutine = new ToggleCoroutine(row2Factory, fieldValue, handle, viewport, query, null, 2);
                            ComposeUtils2.launchCoroutine(row1Diff, null, toggleCoroutine, 3);
                        }
                    }
                    // Switching off clears the text field state after the stop call above.
                    if (!((Signal) p).isOn()) {
                        row1Factory2.clear(null);
                    }
                }
                return UnitValue.INSTANCE;
            }
        }
    }
}
