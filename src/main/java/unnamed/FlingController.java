/*
 * Drives a stepped slider-like control by mapping between track positions in pixels, fractions
 * from 0 to 1, and values in a float range, while running springs for press, thumb size,
 * highlight, rest and position. press starts a gesture and drag moves the value while it lasts.
 * release either springs to the tapped spot when there was no movement, or snaps to the pointer
 * and, for fast releases, posts a Choreographer frame callback. Within this class currentValue
 * changes only in setFraction, which also notifies onValueChange and feedback. trackLength is not
 * assigned here; while it is zero, drag does nothing and positions map to the current fraction.
 */
package unnamed;

import android.view.Choreographer;
import android.view.animation.PathInterpolator;

public final class FlingController {
    public static final int DEFAULT_FLAGS;
    public final ValueRange valueRange;
    public final int steps;
    public final float scale;
    public final FloatListener onValueChange;
    public final SpringValueAnimator pressAnimation;
    public final SpringValueAnimator thumbSizeAnimation;
    public final SpringValueAnimator highlightAnimation;
    public final SpringValueAnimator restAnimation;
    public final SpringValueAnimator positionAnimation;
    public final SpringValueAnimator overshootAnimation;
    public final RedrawTrigger redrawTrigger;
    /**
     * Called with an Integer code and Boolean.FALSE: 306 when the value lands on either end, 305
     * for a move between ends.
     */
    public final FeedbackCallback feedback;
    /**
     * One more than steps, so steps = 4 gives segmentCount 5 and snapped fractions 0, 0.2, ...
     * 1.0, which is six stops.
     */
    public final int segmentCount;
    /**
     * Span of the range; when it is zero or negative, valueToFraction returns 0 for every value.
     */
    public final float rangeLength;
    public float initialValue;
    /**
     * True from press until release or reset; drag and release do nothing while it is false.
     */
    public boolean dragging;
    /**
     * Set by any drag; release uses it to tell a tap from a drag.
     */
    public boolean moved;
    /**
     * Set by settle when the press spring is still running and under half-way, so the press is not
     * sent back to 0 yet; consumePendingRelease is attached to the press spring in press.
     */
    public boolean pendingRelease;
    /**
     * Makes the overshoot spring fire once per arrival at the track end; cleared again once the
     * pointer moves back inside.
     */
    public boolean overshootTriggered;
    /**
     * The pending fling callback, kept so stopFling can unregister it.
     */
    public ReleaseFrameCallback frameCallback;
    public float trackLength;
    /**
     * Starts at initialValue clamped into valueRange, so an out-of-range initial value never
     * shows.
     */
    public final VelocityState currentValue;
    static {
        DEFAULT_FLAGS = 0;
        new PathInterpolator(0.0f, 0.0f, 0.25f, 1.0f);
    }

    /**
     * valueRange is cast to FloatBounds, so any other ValueRange throws ClassCastException. Thumb
     * size starts at 6 and rest at 100, the same targets settle springs back to, so a fresh
     * controller looks settled.
     */
    public FlingController(ValueRange valueRange, int steps, float scale, float initialValue, FloatListener onValueChange, RedrawTrigger redrawTrigger, FeedbackCallback feedback) {
        this.valueRange = valueRange;
        this.steps = steps;
        this.scale = scale;
        this.onValueChange = onValueChange;
        this.redrawTrigger = redrawTrigger;
        this.feedback = feedback;
        this.segmentCount = steps + 1;
        FloatBounds bounds = (FloatBounds) valueRange;
        this.rangeLength = bounds.end - bounds.start;
        this.initialValue = initialValue;
        this.pressAnimation = new SpringValueAnimator(0.0f, 0.0f, new DispatchingProvider(13, this), 2);
        this.thumbSizeAnimation = new SpringValueAnimator(6.0f, 0.0f, null, 6);
        this.highlightAnimation = new SpringValueAnimator(0.0f, 0.0f, null, 6);
        this.restAnimation = new SpringValueAnimator(100.0f, 0.0f, null, 6);
        this.positionAnimation = new SpringValueAnimator(0.0f, 0.0f, null, 6);
        this.overshootAnimation = new SpringValueAnimator(0.0f, 0.0f, null, 6);
        this.currentValue = new VelocityState(((Number) Coercion.clampToRange(initialValue, valueRange)).floatValue());
    }

    /**
     * Ends any gesture as release would, but without moving the value, then clears the gesture
     * flags and cancels any fling.
     */
    public final void reset() {
        if (this.dragging) {
            settle();
        }
        this.dragging = false;
        this.moved = false;
        stopFling();
        onStateChanged();
    }

    public final void drag(float position, float velocity) {
        if (this.dragging) {
            float length = this.trackLength;
            // With no measured track there is nothing to map against, and dividing by trackLength
            // would give NaN or infinity.
            if (length <= 0.0f) {
                return;
            }
            this.moved = true;
            // The pointer is clamped into the track, so dragging past either end pins the value at
            // 0 or 1 and never beyond.
            float fQ = Coercion.clampFloat(position, 0.0f, length);
            setFraction(fQ / this.trackLength, true, false);
            SpringValueAnimator.configure$default(this.positionAnimation, fQ, 0.15f, 0.0f, this.trackLength / 1000.0f, null, null, null, 116);
            // Example: trackLength 300, pointer at 320 with velocity 50 clamps to 300 and starts
            // the overshoot once; later drags at 300 do not restart it until the pointer goes back
            // below 300.
            if (fQ < this.trackLength) {
                this.overshootTriggered = false;
            }
            if (fQ >= this.trackLength && velocity > 0.0f && !this.overshootTriggered) {
                this.overshootTriggered = true;
                SpringValueAnimator.configure$default(this.overshootAnimation, 0.0f, 0.6f, 0.0f, 0.0f, Float.valueOf(Math.abs(velocity)), null, null, 108);
            }
        }
    }

    public final float currentFraction() {
        return valueToFraction(this.currentValue.getFloatValue());
    }

    public final float pressFraction() {
        // The press spring runs from 0 to 100, so dividing by 100 gives its progress as a fraction
        // clamped to 0..1.
        return Coercion.clampFloat(this.pressAnimation.value.getFloatValue() / 100.0f, 0.0f, 1.0f);
    }

    /**
     * Rounds to the nearest stop: f = 0.37 with segmentCount 5 gives round(1.85) = 2, and the
     * caller divides to get 0.4. The result stays within 0..segmentCount.
     */
    public final int nearestStep(float f) {
        int i = this.segmentCount;
        return Coercion.clampInt(NodeUtils.roundToInt(f * i), 0, i);
    }

    /**
     * Example: range 10..30 and f = 25 give (25 - 10) / 20 = 0.75; values below or above the range
     * clamp to 0 or 1.
     */
    public final float valueToFraction(float f) {
        float f2 = this.rangeLength;
        if (f2 > 0.0f) {
            return Coercion.clampFloat((f - ((FloatBounds) this.valueRange).start) / f2, 0.0f, 1.0f);
        }
        return 0.0f;
    }

    public final float positionToFraction(float f) {
        float f2 = this.trackLength;
        if (f2 > 0.0f) {
            return Coercion.clampFloat(f / f2, 0.0f, 1.0f);
        }
        // Without a measured track, a position maps to the current fraction, so a tap then leaves
        // the value unchanged.
        return currentFraction();
    }

    /**
     * Cancels any fling first, so the finger takes over from a moving thumb. The rest spring is
     * snapped to 100 before it is aimed at 0, so it always runs the full way even if it was
     * mid-animation.
     */
    public final void press(float f) {
        stopFling();
        onStateChanged();
        this.dragging = true;
        this.moved = false;
        this.pendingRelease = false;
        this.overshootTriggered = false;
        MethodReferenceLambda consumeRelease = new MethodReferenceLambda(0, this, FlingController.class, "consumePendingRelease", "consumePendingRelease()V", 0, 0, 2);
        SpringValueAnimator.configure$default(this.pressAnimation, 100.0f, 0.5f, 0.0f, 0.0f, null, null, consumeRelease, 60);
        // The thumb grows from its resting 6 to 8; settle sends it back to 6.
        SpringValueAnimator.configure$default(this.thumbSizeAnimation, 8.0f, 0.5f, 0.3f, 1.0f / this.scale, null, null, null, 112);
        SpringValueAnimator.configure$default(this.highlightAnimation, 100.0f, 0.3f, 0.0f, 0.0f, null, null, null, 124);
        this.restAnimation.snapTo(100.0f);
        SpringValueAnimator.configure$default(this.restAnimation, 0.0f, 0.5f, 0.0f, 0.0f, null, null, null, 124);
    }

    public final void release(float position, float velocity, float frameTime) {
        if (!this.dragging) {
            return;
        }
        settle();
        this.dragging = false;
        // Tap path. Example: trackLength 200, steps 4, tap at 130 gives 0.65, then nearestStep
        // gives round(3.25) = 3, so 0.6 and a target of 120 px. The value is not set here; the
        // position spring is given ClearCallback and SnapCallback carrying the target fraction.
        if (!this.moved) {
            float fG = positionToFraction(position);
            if (this.steps > 0) {
                fG = (float) nearestStep(fG) / this.segmentCount;
            }
            if (fG != currentFraction()) {
                // Feedback is given here only when the tap will move the value onto an end; taps
                // to inner stops give none at release.
                if (fG == 0.0f || fG == 1.0f) {
                    this.feedback.invoke((Integer) 306, (Boolean) false);
                }
            }
            float f4 = fG * this.trackLength;
            SpringValueAnimator.configure$default(this.positionAnimation, f4, 0.3f, 0.0f, 0.0f, null, new ClearCallback(this, 0), new SnapCallback(this, fG), 28);
            return;
        }
        this.moved = false;
        float fQ = Coercion.clampFloat(position, 0.0f, this.trackLength);
        SpringValueAnimator springValueAnimator = this.positionAnimation;
        // Drag path: the position spring jumps to the clamped pointer and the value follows it, so
        // the fling starts from where the finger let go.
        springValueAnimator.snapTo(fQ);
        setFraction(positionToFraction(position), true, false);
        // Releases slower than 100 px per unit just redraw. Faster ones clamp velocity to ±8000
        // and pass it, with the start position and frameTime, to ReleaseFrameCallback in mutable
        // holders; the callback is kept in frameCallback so stopFling can cancel it.
        if (Math.abs(velocity) >= 100.0f) {
            float fQ2 = Coercion.clampFloat(velocity, -8000.0f, 8000.0f);
            HitDistance hitDistance = new HitDistance(0);
            hitDistance.value = fQ2;
            HitDistance hitDistance2 = new HitDistance(0);
            hitDistance2.value = springValueAnimator.value.getFloatValue();
            Choreographer choreographer = Choreographer.getInstance();
            choreographer.postFrameCallback(this.frameCallback = new ReleaseFrameCallback(hitDistance, frameTime, hitDistance2, this, choreographer));
            return;
        }
        this.redrawTrigger.trigger();
    }

    /**
     * Mirrors press: thumb back to 6, highlight to 0, rest to 100. The press spring is reversed
     * now unless it is still running below half-way, in which case pendingRelease records that the
     * return is owed.
     */
    public final void settle() {
        if (this.pressAnimation.runState.enabled && pressFraction() < 0.5f) {
            this.pendingRelease = true;
        } else {
            this.pendingRelease = false;
            SpringValueAnimator.configure$default(this.pressAnimation, 0.0f, 0.5f, 0.0f, 0.0f, null, null, null, 124);
        }
        SpringValueAnimator.configure$default(this.thumbSizeAnimation, 6.0f, 0.5f, 0.0f, 1.0f / this.scale, null, null, null, 116);
        SpringValueAnimator.configure$default(this.highlightAnimation, 0.0f, 0.3f, 0.0f, 0.0f, null, null, null, 124);
        SpringValueAnimator.configure$default(this.restAnimation, 100.0f, 0.3f, 0.0f, 0.0f, null, null, null, 124);
    }

    public final void onStateChanged() {
    }

    /**
     * Quantizes, then maps the fraction to a value. Rounding versus truncation: 0.99 with
     * segmentCount 5 gives 4.95, which truncates to 4 (0.8) but rounds to 5 (1.0). Callbacks run
     * only when the value actually changes, so repeated equal values give no events.
     */
    public final void setFraction(float f, boolean notify, boolean truncate) {
        float fQ = Coercion.clampFloat(f, 0.0f, 1.0f);
        if (this.steps > 0) {
            int i = this.segmentCount;
            fQ = (float) (truncate ? (int) (fQ * i) : nearestStep(fQ)) / i;
        }
        ValueRange range = this.valueRange;
        float f2 = (fQ * this.rangeLength) + ((FloatBounds) range).start;
        VelocityState velocityState = this.currentValue;
        if (velocityState.getFloatValue() != f2) {
            velocityState.setFloatValue(f2);
            this.onValueChange.onValue(f2);
            if (notify) {
                // Feedback needs notify, and then either movement during a drag or landing on an
                // end.
                if (this.moved || fQ == 0.0f || fQ == 1.0f) {
                    FeedbackCallback callback = this.feedback;
                    Integer num = (fQ == 0.0f || fQ == 1.0f) ? (Integer) 306 : (Integer) 305;
                    Boolean bool = Boolean.FALSE;
                    callback.invoke(num, bool);
                }
            }
        }
    }

    /**
     * reset runs first so any gesture or fling cannot overwrite the new value. Because reset
     * clears moved, feedback fires here only when the value lands on an end. The position is then
     * snapped to match and a redraw is requested.
     */
    public final void setValue(float f) {
        reset();
        float fF = valueToFraction(f);
        setFraction(this.steps > 0 ? (float) nearestStep(fF) / this.segmentCount : fF, true, false);
        float fC = currentFraction() * this.trackLength;
        this.positionAnimation.snapTo(fC);
        this.redrawTrigger.trigger();
    }

    /**
     * Stops the position spring and unregisters the pending frame callback. The field is then
     * cleared, so calling this again only stops the spring.
     */
    public final void stopFling() {
        this.positionAnimation.stop();
        ReleaseFrameCallback releaseFrameCallback = this.frameCallback;
        if (releaseFrameCallback != null) {
            Choreographer.getInstance().removeFrameCallback(releaseFrameCallback);
        }
        this.frameCallback = null;
    }
}
