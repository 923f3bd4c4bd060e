/*
 * Continuation step that rethrows a failed result and otherwise returns the incoming value
 * unchanged.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendStep extends ContinuationImpl {

    public SuspendStep(Continuation continuation, CoroutineContext coroutineContext) {
        super(continuation, coroutineContext);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Throws the stored exception when obj is a Result failure.
        ResultKt.throwOnFailure(obj);
        return obj;
    }
}
