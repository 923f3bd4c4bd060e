/*
 * Factory for spring animation specs with a ratio, a rate and an optional target value, defaulting
 * to 1.0 and 1500.0. Equality and hashing cover all three fields.
 */
package unnamed;

public final class ScaledSpec implements SpringSpecFactory {

    public final float ratio;

    public final float rate;

    public final Object value;

    public ScaledSpec(Object obj) {
        this(obj, 1.0f, 1500.0f);
    }

    @Override
    public final AnimationSpec create(AnimationContext context) {
        Object value = this.value;
        // A non-null value is run through the context's draw modifier and cast to VectorValue;
        // null gives a null target.
        VectorValue target = value == null ? null : (VectorValue) ((DrawModifier) context.drawModifier).draw(value);
        float ratio = this.ratio;
        float rate = this.rate;
        return new SpringAnimation(ratio, rate, target);
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof ScaledSpec) && ((ScaledSpec) obj).ratio == this.ratio && ((ScaledSpec) obj).rate == this.rate && Objects2.areEqual(((ScaledSpec) obj).value, this.value);
    }

    @Override
    public final int hashCode() {
        Object obj = this.value;
        // The value's hash, or 0 when null, is multiplied by 31 and combined with the ratio; the
        // rate's hash is added last.
        return Float.hashCode(this.rate) + HashUtil.combineFloat(this.ratio, (obj != null ? obj.hashCode() : 0) * 31, 31);
    }

    public ScaledSpec(Object obj, float ratio, float rate) {
        this.ratio = ratio;
        this.rate = rate;
        this.value = obj;
    }
}
