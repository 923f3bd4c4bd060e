/*
 * Measurable that routes the four intrinsic size queries and measure through its owner's measure
 * policy, passing itself plus the delegate of the owner's wrapped coordinator. Owner fields are
 * read fresh on every call, so changing the policy or wrapped coordinator takes effect on the next
 * query. measure records the incoming constraints on the owner and returns this object as the
 * placeable.
 */
package unnamed;

public final class WrapperMeasurable extends LayoutMeasurable {

    public final LayoutNodeOwner owner;

    public WrapperMeasurable(LayoutNodeOwner layoutNodeOwner) {
        super(layoutNodeOwner);
        this.owner = layoutNodeOwner;
    }

    @Override
    public final int maxIntrinsicHeight(int size) {
        MeasurePolicy measurePolicy = this.owner.measurePolicy;
        NodeCoordinator wrapped = this.owner.wrapped;
        LayoutMeasurable delegate = wrapped.getDelegate();
        return measurePolicy.maxIntrinsicHeight(this, delegate, size);
    }

    @Override
    public final int measureIntrinsic(MeasureScope measureScope) {
        int value = MeasureHelpers.calculate(this, measureScope);
        // The computed value is stored with the scope in the inherited cache before it is
        // returned.
        cache.put(value, measureScope);
        return value;
    }

    @Override
    public final int maxIntrinsicWidth(int size) {
        MeasurePolicy measurePolicy = this.owner.measurePolicy;
        NodeCoordinator wrapped = this.owner.wrapped;
        LayoutMeasurable delegate = wrapped.getDelegate();
        return measurePolicy.maxIntrinsicWidth(this, delegate, size);
    }

    @Override
    public final Placeable measure(long constraints) {
        checkConstraints(constraints);
        // Stored on the owner before the policy runs, after checkConstraints has run.
        this.owner.constraints = new Constraints(constraints);
        MeasurePolicy measurePolicy = this.owner.measurePolicy;
        NodeCoordinator wrapped = this.owner.wrapped;
        LayoutMeasurable delegate = wrapped.getDelegate();
        // The policy's result is recorded on this measurable, which is then returned as the
        // Placeable.
        LayoutMeasurable.setMeasurementResult(this, measurePolicy.measure(this, delegate, constraints));
        return this;
    }

    @Override
    public final int minIntrinsicHeight(int size) {
        MeasurePolicy measurePolicy = this.owner.measurePolicy;
        NodeCoordinator wrapped = this.owner.wrapped;
        LayoutMeasurable delegate = wrapped.getDelegate();
        return measurePolicy.minIntrinsicHeight(this, delegate, size);
    }

    @Override
    public final int minIntrinsicWidth(int size) {
        MeasurePolicy measurePolicy = this.owner.measurePolicy;
        NodeCoordinator wrapped = this.owner.wrapped;
        LayoutMeasurable delegate = wrapped.getDelegate();
        return measurePolicy.minIntrinsicWidth(this, delegate, size);
    }
}
