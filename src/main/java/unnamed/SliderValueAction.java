/*
 * Applies a requested value to a slider. The raw value is stored whenever it differs from the
 * current one. The visible value and thumb offset move only when the clamped value changes and, on
 * a stepped slider, lands on a different step. When not animating, the drag is finished and the
 * callback receives 0 whether or not anything moved.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public final class SliderValueAction implements ThunkAction {
    public final SliderState state;
    public final float value;
    public final boolean animate;
    public final LongCallback callback;

    public SliderValueAction(@NotNull SliderState state, float value, boolean animate, @NotNull LongCallback callback) {
        this.state = state;
        this.value = value;
        this.animate = animate;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        SliderState slider = this.state;
        float current = slider.value;
        FloatHolder valueState = slider.valueState;
        float target = this.value;
        if (target != current) {
            slider.value = target;
            // For a range of 0 to 10, a target of 15 is stored raw as 15 but shown as 10.
            float coerced = ((Number) ClampKt.coerceIn(target, slider.valueRange)).floatValue();
            // only move when the value changes, or lands on another step
            if (coerced != valueState.getFloat()) {
                if (slider.steps <= 0 || slider.snapToStep(slider.toFraction(coerced)) != slider.snapToStep(slider.getCurrentFraction())) {
                    slider.finishDrag();
                    slider.cancelFrameCallback();
                    valueState.setFloat(coerced);
                    // The offset is recomputed after setFloat so it reflects the new fraction
                    // along trackLength.
                    slider.rawOffset.update(slider.getCurrentFraction() * slider.trackLength);
                }
            }
        }
        if (!this.animate) {
            slider.finishDrag();
            this.callback.call(0L);
        }
        return UnitValue.INSTANCE;
    }
}
