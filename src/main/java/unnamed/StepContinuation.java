/*
 * Frame that stores StepAnimator.performStep's values across suspension and re-enters performStep
 * with itself when resumed.
 */
package unnamed;

public final class StepContinuation extends ContinuationFrame {
    public float startValue;
    public float endValue;
    public StepTarget target;
    public final StepAnimator owner;
    public int label;
    public Object result;

    public StepContinuation(StepAnimator owner, ContinuationFrame completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks this frame as resumed before performStep is
        // re-entered.
        this.label |= Integer.MIN_VALUE;
        return StepAnimator.performStep(this.owner, null, 0.0f, 0.0f, this);
    }
}
