/*
 * A two-argument suspend lambda bound to a task scope. When run, it passes two `TransferTask`s
 * over the same source and sink, tagged 1 and 2, to `launchCoroutine` in that scope. It returns
 * the result of the second call.
 */
package unnamed;

public final class DualLaunchContinuation extends SuspendTask implements ComposeLambda {
    public Object scope;
    public final StateSource source;
    public final StateSink target;

    public DualLaunchContinuation(StateSource source, StateSink target, Resumable continuation) {
        super(2, continuation);
        this.source = source;
        this.target = target;
    }

    @Override
    public final Resumable create(Object obj, Resumable continuation) {
        DualLaunchContinuation dualLaunchContinuation = new DualLaunchContinuation(this.source, this.target, continuation);
        dualLaunchContinuation.scope = obj;
        return dualLaunchContinuation;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DualLaunchContinuation) create((TaskScope) obj, (Resumable) obj2)).invokeSuspend(VoidResult.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        TaskScope taskScope = (TaskScope) this.scope;
        TextReader.throwOnFailure(obj);
        ComposeUtils2.launchCoroutine(taskScope, null, new TransferTask(this.source, this.target, null, 1), 1);
        // The first launch's result is dropped; only the second one's is returned.
        return ComposeUtils2.launchCoroutine(taskScope, null, new TransferTask(this.source, this.target, null, 2), 1);
    }
}
