/*
 * Continuation frame for Interactive.resume: the saved fields hold values across suspensions, and
 * each resumption stores the result, sets the top bit of label and calls resume again with this
 * frame.
 */
package unnamed;

public final class StateMachineContinuation extends ContinuationImpl {
    public Interactive savedInteractive;
    public InteractionHandle savedHandle;
    public InteractionState savedState;
    public InteractionEntry savedEntry;
    public Object result;
    public int label;
    public final Interactive interactive;

    public StateMachineContinuation(Interactive interactive, Continuation continuation) {
        super(continuation);
        this.interactive = interactive;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return Interactive.resume(this.interactive, null, this);
    }
}
