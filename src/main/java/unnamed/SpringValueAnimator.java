package unnamed;

import java.util.ArrayList;

public final class SpringValueAnimator {
  public final float dampingRatio;
  public final ThunkAction stiffnessProvider;
  public final FloatState valueState;
  public final VelocityState velocityState;
  public ThunkAction endListener;
  public Effect updateListener;
  public float minValue;
  public float maxValue;
  public Spring spring;
  public float startValue;
  public boolean needsReset;

  /**
   * Constructs a new SpringValueAnimator; bits 2 and 4 of flags select the defaults for
   * dampingRatio and stiffnessProvider.
   */
  public SpringValueAnimator(float initialValue, float dampingRatio, ThunkAction stiffnessProvider, int flags) {
    // Bit 4 of flags replaces the stiffness provider with a default, and bit 2 sets the damping
    // ratio to 1.
    ThunkAction provider = (flags & 4) != 0 ? new DefaultThunkAction(1) : stiffnessProvider;
    float ratio = (flags & 2) != 0 ? 1.0f : dampingRatio;
    this.dampingRatio = ratio;
    this.stiffnessProvider = provider;
    this.valueState = new FloatState(initialValue);
    this.velocityState = new VelocityState(initialValue);
    this.minValue = -Float.MAX_VALUE;
    this.maxValue = Float.MAX_VALUE;
    this.spring = createSpring();
  }

  /**
   * Configures the spring and starts it toward targetValue; bits of flags select defaults
   * for the optional arguments.
   */
  public static void configure(
          SpringValueAnimator animator,
          float targetValue,
          float dampingRatio,
          float dampingDelta,
          float stiffnessInput,
          Float initialValueOverride,
          Effect updateListener,
          ThunkAction endListener,
          int flags) {
    // Apply default values based on flags
    float defaultDamping = (flags & 4) != 0 ? 0.0f : dampingDelta;
    // Bits 4, 8, 16, 32 and 64 of flags replace the matching argument with its default or with
    // null. Note that endListener is the value stored in the local named stiffnessProvider.
    float defaultStiffness = (flags & 8) != 0 ? animator.dampingRatio : stiffnessInput;
    Float initialValue = (flags & 16) != 0 ? null : initialValueOverride;
    ThunkAction stiffnessProvider = (flags & 64) != 0 ? null : endListener;

    animator.updateListener = (flags & 32) != 0 ? null : updateListener;
    animator.endListener = stiffnessProvider;

    // Marks the spring as used, so the next reset() builds a fresh one.
    animator.needsReset = true;
    animator.spring.l.a(1.0f - defaultDamping);
    Animatable animatable = animator.spring.l;
    // The period comes from the dampingRatio argument, not the field. A value of 2π gives 1.0, and
    // 0 gives Infinity.
    double period = (2 * Math.PI) / dampingRatio;
    animatable.b((float) (period * period));
    animator.spring.f(defaultStiffness);
    Spring spring = animator.spring;
    spring.g = animator.minValue;
    spring.f = animator.maxValue;

    // A spring that is not already running starts from the current velocity, clamped to the
    // bounds.
    if (!spring.e) {
      float velocity = animator.velocityState.g();
      spring.h(ClampKt.q(velocity, animator.minValue, animator.maxValue));
    }

    // Apply initial value override if provided
    if (initialValue != null) {
      animator.startValue = initialValue.floatValue();
      animator.spring.a = initialValue.floatValue();
    }

    // The target is set last, after damping, stiffness, bounds and start value are in place.
    animator.spring.b(targetValue);
  }

  /**
   * Cancels the spring animation.
   */
  public final void cancel() {
    this.updateListener = null;
    this.endListener = null;
    this.spring.c();
  }

  /**
   * Resets the spring animation to its initial state.
   */
  public final void reset() {
    cancel();
    // The spring is rebuilt only if configure ran since the last rebuild; startValue is zeroed
    // either way.
    if (this.needsReset) {
      this.spring = createSpring();
      this.needsReset = false;
    }
    this.startValue = 0.0f;
  }

  /**
   * Creates a new Spring object with the initial value.
   *
   * @return The created Spring object
   */
  public final Spring createSpring() {
    FloatState floatState = this.valueState;
    Spring spring = new Spring(floatState);
    spring.l = new Animatable(floatState.a);
    spring.f(this.dampingRatio);
    spring.a(new UpdateCallback(2, this));
    EndCallback animatorEndListener = new EndCallback(1, this);
    ArrayList listeners = spring.j;
    // The end listener is added only when an equal one is not already registered.
    if (!listeners.contains(animatorEndListener)) {
      listeners.add(animatorEndListener);
    }
    return spring;
  }

  /**
   * Sets the allowed range for the animation value.
   *
   * @param minValue The minimum allowed value
   * @param maxValue The maximum allowed value
   */
  public final void setBounds(float minValue, float maxValue) {
    // Infinite or NaN bounds, or a minimum above the maximum, fail the requirement. The bounds
    // take effect at the next configure.
    if (!(Math.abs(minValue) <= Float.MAX_VALUE && Math.abs(maxValue) <= Float.MAX_VALUE && minValue <= maxValue)) {
      Preconditions.n("Failed requirement.");
      return;
    }
    this.minValue = minValue;
    this.maxValue = maxValue;
  }

  /**
   * Snaps the animation value to a given value.
   *
   * @param value The value to snap to
   */
  public final void snapTo(float value) {
    // Reset comes first, so listeners are dropped and the spring is rebuilt before the new value
    // is written.
    reset();
    this.valueState.a = value;
    this.velocityState.h(value);
  }
}
