/*
 * Two small callbacks over a MagnifierPositionCalculator, chosen by kind: kind 0 reads the current
 * magnifier offset, and any other kind stores the receiver as the source center.
 */
package unnamed;

public final class ValueSyncLambda implements DrawModifier {
    public final int kind;
    public final MagnifierPositionCalculator state;

    public ValueSyncLambda(MagnifierPositionCalculator obj, int value) {
        this.kind = value;
        this.state = obj;
    }

    @Override
    public final Object invoke(Object receiver) {
        int kind = this.kind;
        MagnifierPositionCalculator value = this.state;
        switch (kind) {
            case 0: {
                final Density density = (Density) receiver;
                density.getClass();
                // The Density is only null-checked. The result is a new OffsetValue built from the
                // state's packed value, read at the time of the call.
                final OffsetValue invoke = (OffsetValue) value.magnifierOffset.getValue();
                return new OffsetValue(invoke.packedValue);
            }
            default: {
                final ValueHolder source = (ValueHolder) receiver;
                value.sourceCenter.setValue(source);
                return Unit.INSTANCE;
            }
        }
    }
}
