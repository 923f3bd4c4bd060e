/*
 * Wraps a continuation so it reports its own coroutine context while every resume goes straight to
 * the delegate; stack walking sees the delegate as the caller frame when it is a CallerFrame,
 * otherwise null.
 */
package unnamed;

public final class DelegatingContinuation implements Continuation, CallerFrame {

    public final Continuation delegate;
    public final CoroutineContextRef context;

    public DelegatingContinuation(Continuation continuation, CoroutineContextRef context) {
        this.delegate = continuation;
        this.context = context;
    }

    @Override
    public final CallerFrame getCallerFrame() {
        Continuation continuation = this.delegate;
        if (continuation instanceof CallerFrame) {
            return (CallerFrame) continuation;
        }
        return null;
    }

    @Override
    public final CoroutineContextRef getContext() {
        return this.context;
    }

    @Override
    public final void resumeWith(Object obj) {
        this.delegate.resumeWith(obj);
    }
}
