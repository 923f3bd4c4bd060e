/*
 * A continuation that re-enters ScrollOwner.settle with itself when resumed.
 */
package unnamed;

public final class ResumeContinuation extends ContinuationBase {
    public final ScrollOwner owner;
    public Object result;
    public int label;

    public ResumeContinuation(ScrollOwner scrollOwner, ContinuationBase continuationBase) {
        super(continuationBase);
        this.owner = scrollOwner;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // Sets the top bit of label, then passes null, 0 and null as the other settle arguments.
        this.label |= Integer.MIN_VALUE;
        return this.owner.settle(null, 0f, null, this);
    }
}
