/*
 * Starts a coroutine, built in the constructor from a compose lambda and this runner, when onStart
 * runs.
 */
package unnamed;

public final class ContinuationRunner extends BaseContinuation {
    public final StartedContinuation child;

    public ContinuationRunner(CoroutineContextRef coroutineContextRef, ComposeLambda composeLambda) {
        super(coroutineContextRef, false);
        this.child = ClampKt.createContinuation(this, this, composeLambda);
    }

    @Override
    public final void onStart() {
        StartedContinuation continuation = this.child;
        try {
            RadixCheck.startCoroutine(ClampKt.intercepted(continuation), UnitValue.INSTANCE);
            return;
        } catch (Throwable th) {
            resumeWith(new Failure(th));
            throw th;
        }
    }
}
