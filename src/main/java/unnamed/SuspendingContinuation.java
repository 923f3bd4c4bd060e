/*
 * Continuation frame for a pointer-event await: invokeSuspend stores the resumed value, sets the
 * sign bit of labelBits, and re-enters awaitPointerEvent with itself.
 */
package unnamed;

public final class SuspendingContinuation extends ContinuationBase {
    public EventScope state;
    public Object result;
    public int labelBits;

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        labelBits |= Integer.MIN_VALUE;
        return AwaitPointerEventKt.awaitPointerEvent(null, this);
    }

    public SuspendingContinuation(ContinuationFrame continuation) {
        super(continuation);
    }
}
