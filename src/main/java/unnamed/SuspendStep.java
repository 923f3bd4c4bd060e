package unnamed;

public final class SuspendStep extends ContinuationImpl {

    public SuspendStep(Continuation continuation, CoroutineContextRef coroutineContextRef) {
        super(continuation, coroutineContextRef);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        return obj;
    }
}
