/*
 * Drives one animation step per frame: it turns the frame's current value into a delta against the
 * distance stored in the shared HitDistance, passes that delta on, and cancels the frame once the
 * value reaches its limit. The variant field picks the mode: variant 0 forwards the raw delta
 * through ClampKt.dispatchStep, while any other variant asks callback.step how much of the delta
 * it consumed and stops on a shortfall.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class AnimationStepper implements Effect {
    public final int variant;
    public final float target;
    public final HitDistance decay;
    public final Decay callback;
    public final Effect sourceProvider;

    public AnimationStepper(float f, HitDistance hitDistance, Decay stepDecay, Effect effect, int i) {
        this.variant = i;
        this.target = f;
        this.decay = hitDistance;
        this.callback = stepDecay;
        this.sourceProvider = effect;
    }

    @Override
    public final Object apply(Object o) {
        UnitValue unit = UnitValue.INSTANCE;
        AnimationFrame frame = (AnimationFrame) o;
        switch (this.variant) {
            case 0:
                {
                    float abs = Math.abs(((Number) frame.valueState.getValue()).floatValue());
                    float absTarget = Math.abs(this.target);
                    MutableValue valueState = frame.valueState;
                    // Magnitudes are compared, so a target of -30 is met by a value of 45 or -45
                    // as well as by -30.
                    if (abs >= absTarget) {
                        float value = ClampKt.clamp(((Number) valueState.getValue()).floatValue(), this.target);
                        ClampKt.dispatchStep(frame, this.callback, this.sourceProvider, value - this.decay.distance);
                        frame.cancel();
                        // Storing the clamped value keeps any later delta relative to the point
                        // where this step stopped.
                        this.decay.distance = value;
                    } else {
                        ClampKt.dispatchStep(frame, this.callback, this.sourceProvider,
                                ((Number) valueState.getValue()).floatValue() - this.decay.distance);
                        this.decay.distance = ((Number) valueState.getValue()).floatValue();
                    }
                    return unit;
                }
            default:
                {
                    float value = ClampKt.clamp(((Number) frame.valueState.getValue()).floatValue(), this.target);
                    float delta = value - this.decay.distance;
                    float value2;
                    // A CancellationException from step cancels the frame and counts as nothing
                    // consumed, so sourceProvider still receives 0.
                    try {
                        value2 = this.callback.step(delta);
                    } catch (CancellationException e) {
                        frame.cancel();
                        value2 = 0.0F;
                    }
                    this.sourceProvider.apply(value2);
                    // The frame also cancels when clamping changed the value. Example: distance 10
                    // and clamped value 15 give delta 5; if step returns 4.2, the unconsumed 0.8
                    // exceeds 0.5, so the frame cancels and distance becomes 14.2.
                    if (Math.abs(delta - value2) > 0.5F || value != ((Number) frame.valueState.getValue()).floatValue()) {
                        frame.cancel();
                    }
                    this.decay.distance += value2;
                    return unit;
                }
        }
    }
}
